package com.elletia.booman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part, and no more: starts the manifest's launcher activity, then reads a call
 * script (one line each: an AndroidCall_* method name and its string argument, or none) and calls
 * each method by name on the activity, as Unity does, printing what each call returns.
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=examples/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** Starts the activity that the manifest names as the launcher, as the device does. */
    public static ActivityController<? extends Activity> startLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main looper and waits for background work (network threads) to post back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Calls one AndroidCall_* method by name, with its argument or none, as Unity does. */
    public static Object call(Activity activity, String name, String arg) throws Exception {
        for (Method m : activity.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                Object result = m.getParameterTypes().length == 0 ? m.invoke(activity) : m.invoke(activity, arg);
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void runCalls() throws Exception {
        Activity activity = startLauncher().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/unity-calls.txt")),
                StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            System.out.println("call " + line);
            System.out.println("  returns " + call(activity, parts[0], arg));
        }
    }
}
