/*
 * Drives the launcher activity under Robolectric through UnityHost and checks three of its bridge
 * behaviours: the battery level it reports, the single message UnityCall forwards through
 * UnityPlayer, and the joining and splitting of parameter strings on the separator &_&.
 */
package com.elletia.booman;

import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import java.util.Collections;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void batteryLevelComesFromTheStickyBroadcast() throws Exception {
        // Before any battery broadcast is sent the level reads "0"; the call goes through
        // UnityHost.call, the same by-name path the call script uses.
        MainActivity before = (MainActivity) UnityHost.startLauncher().get();
        assertEquals("0", UnityHost.call(before, "AndroidCall_DoGetBatteryLevel", null));

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100);
        // The broadcast is sticky, so it reaches the activity already running (before) and is
        // still delivered to one started afterwards (after); settle runs the main looper so the
        // receiver has run before the asserts.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        UnityHost.settle();
        assertEquals("45", before.AndroidCall_DoGetBatteryLevel());

        MainActivity after = (MainActivity) UnityHost.startLauncher().get();
        assertEquals("45", after.AndroidCall_DoGetBatteryLevel());
    }

    @Test
    public void unityCallSendsOneMessageToTheNamedObject() throws Exception {
        MainActivity activity = (MainActivity) UnityHost.startLauncher().get();
        // messages is shared and start-up may already have posted to it, so it is cleared to make
        // the count of exactly one meaningful.
        UnityPlayer.messages.clear();
        activity.UnityCall("GameRoot", "UnityCall_Test", "hello");
        UnityHost.settle();
        assertEquals(1, Collections.frequency(UnityPlayer.messages, "UnitySendMessage GameRoot UnityCall_Test hello"));
    }

    @Test
    public void paramsJoinAndSplitOnTheSeparator() throws Exception {
        MainActivity activity = (MainActivity) UnityHost.startLauncher().get();
        assertEquals("a&_&b&_&c", activity.FormatParams(new String[] {"a", "b", "c"}));
        assertEquals("", activity.FormatParams(new String[0]));
        assertArrayEquals(new String[] {"a", "b"}, activity.ParseParams("a&_&b"));
        // A trailing separator adds no empty element, and an empty string parses to null rather
        // than to an empty array.
        assertArrayEquals(new String[] {"a"}, activity.ParseParams("a&_&"));
        assertNull(activity.ParseParams(""));
    }
}
