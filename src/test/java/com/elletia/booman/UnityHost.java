package com.elletia.booman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part, and no more: starts the stand-in game server and the manifest's launcher
 * activity, then reads a call script (one line each: an AndroidCall_* method name and its string
 * argument, or none) and calls each method by name on the activity, as Unity does, printing what
 * each call returns. The player's part in the SDK's own dialogs is a line "type <hint> <text>" or
 * "tap <button text>", done in the dialog shown last.
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=examples/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** Starts the activity that the manifest names as the launcher, as the device does. */
    public static ActivityController<? extends Activity> startLauncher() throws Exception {
        GameServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper and waits for background work (network threads) to post back: until
     * half a second passes with no main-looper work and no server answer (30 s at most).
     */
    public static void settle() throws Exception {
        int answered = -1;
        for (int quiet = 0, i = 0; quiet < 20 && i < 1200; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || GameServer.start().answered.get() != answered;
            answered = GameServer.start().answered.get();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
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

    /** The view in the dialog shown last whose text or hint is the given one. */
    public static TextView find(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The view under root whose text or hint is the given one. */
    public static TextView find(View root, String text) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                    || text.equals(String.valueOf(((TextView) view).getHint())))) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no view " + text);
    }

    /** Taps the button with that text in the dialog shown last, as the player does. */
    public static void tap(String text) throws Exception {
        find(text).performClick();
        settle();
    }

    /** Types into the field with that hint in the dialog shown last, as the player does. */
    public static void type(String hint, String text) {
        find(hint).setText(text);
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
            if (line.startsWith("tap ")) {
                System.out.println(line);
                tap(line.substring(4));
                continue;
            }
            if (line.startsWith("type ")) {
                System.out.println(line);
                String[] words = line.split("\\s+", 3);
                type(words[1], words[2]);
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("AndroidCall_DoKillApp") || parts[0].equals("AndroidCall_DoRestartApp")) {
                System.out.println("skipped " + line + " (it ends the process, here the test JVM)");
                continue;
            }
            System.out.println("call " + line);
            System.out.println("  returns " + call(activity, parts[0], arg));
        }
    }
}
