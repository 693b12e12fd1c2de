/*
 * Drives the sample login plugin through the launcher activity, then checks the exit dialog, the
 * test log of required SDK calls, and the float button with its menu. Each test logs in first by
 * filling the sample login screen, and the float button does not exist until then. SdkCalls
 * records what the login, logout and exit callbacks receive, and it is stopped after each test.
 * Before each test GameServer is reset and external storage is marked mounted, since the test log
 * is written there.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.elletia.booman.UnityHost;

import io.fennemex.oversea.distribute.ExitCallback;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.LoginCallback;
import io.fennemex.oversea.distribute.LogoutCallback;
import io.fennemex.oversea.distribute.SdkCalls;
import io.fennemex.oversea.distribute.plugin.TestLogPluginManager;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.test.TestConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleSdkTest {
    /**
     * Records each callback call as its name and arguments, e.g. "onExitCancel []", which has()
     * looks for; its toString serves as the assertion message.
     */
    private final SdkCalls sdk = new SdkCalls();
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The float button is one a process, bound to the first activity that init meets; the
        // sandbox keeps statics between tests, so each test starts it as a new process would.
        Field instance = FloatManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameServer.start().reset();
        // The test log test reads its file from external storage, so the storage must report
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdk.listen(LoginCallback.class).listen(LogoutCallback.class).listen(ExitCallback.class);
        activity = UnityHost.startLauncher().get();
    }

    @After
    public void stop() {
        sdk.stop();
    }

    /**
     * Types the openId field and taps the success button of the sample login screen; the float
     * button check shows that the button is absent until this runs.
     */
    private void login() throws Exception {
        UnityHost.type("openId", "player12");
        UnityHost.tap("成功");
    }

    /**
     * Scans every window view for a TextView whose text is exactly "SDK"; null means that no float
     * button is showing, which the logout test checks for.
     */
    private static View floatButton() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof TextView && "SDK".contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    /** Taps the float button, then the menu item whose text holds the given words. */
    private void menu(String item) throws Exception {
        floatButton().performClick();
        UnityHost.settle();
        // The menu is the latest dialog, and its list is taken as the second child of the
        // content's first child, so this lookup depends on the menu's layout.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().contains(item)) {
                // Every item whose text contains the words is clicked, not just the first.
                list.performItemClick(null, i, i);
            }
        }
        UnityHost.settle();
    }

    @Test
    public void exitDialogCancelsThenConfirms() throws Exception {
        login();
        assertTrue(FennemexSdk.getInstance().hasExitDialog(activity));
        FennemexSdk.getInstance().exit(activity);
        UnityHost.settle();
        UnityHost.tap("取消");
        // Cancelling reports onExitCancel and leaves the activity running.
        assertTrue(sdk.toString(), sdk.has("onExitCancel []"));
        assertFalse(activity.isFinishing());

        FennemexSdk.getInstance().exit(activity);
        UnityHost.settle();
        // The game's own onExitSuccess ends the process: here the game's callback is one that stays.
        FennemexSdk.getInstance().setExitCallback(new ExitCallback() {
            public void onExitSuccess() { }

            public void onExitFailure(int code, String msg) { }

            public void onExitCancel() { }
        });
        UnityHost.tap("确定");
        assertTrue(sdk.toString(), sdk.has("onExitSuccess []"));
    }

    @Test
    public void testLogKeepsAndWritesCallsAndNamesTheRequiredOnesNotMadeYet() throws Exception {
        login();
        menu("测试记录");
        // The dialog message is split at the ========== line, and its second part is the check
        // that names required calls not made yet.
        String check = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().split("==========\n")[1];
        // After login, pay, exit and onPause must be named as missing, while init, guest login,
        // onResume and ad loading must not be.
        assertTrue(check, check.startsWith("以下接口没有被调用:") && check.contains(TestConstants.PAY)
                && check.contains(TestConstants.EXIT) && check.contains(TestConstants.ON_PAUSE));
        for (String made : new String[] {TestConstants.INIT, TestConstants.LOGIN_GUEST, TestConstants.ON_RESUME, TestConstants.LOAD_AD}) {
            assertFalse(check, check.contains(made));
        }
        // Putting every public constant of TestConstants marks all required calls as made, so
        // checkLog then returns its message for nothing missing.
        for (Field name : TestConstants.class.getFields()) {
            TestLogPluginManager.getInstance().put((String) name.get(null), "");
        }
        assertEquals("必接的接口都已调用", TestLogPluginManager.getInstance().checkLog(activity));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The file name carries today's date in yyyyMMdd form; finding the guest login line with
        // params [-1] shows that calls are written to the file as well as kept.
        File log = new File(Environment.getExternalStorageDirectory(), ".fennemex/testLogs/sdk-" + day + ".log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("name:游客登录login,params:[-1]\n"));
    }

    @Test
    public void floatButtonShowsAfterLoginAndItsLogoutItemLogsOut() throws Exception {
        assertNull(floatButton());
        login();
        assertNotNull(floatButton());
        Dialog shown = ShadowDialog.getLatestDialog();
        long down = SystemClock.uptimeMillis();
        // Down at x 40, then move and up at x 100 (a 60-pixel move at y 60), makes a drag, which
        // must not count as a click.
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 40}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            floatButton().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), touch[0], touch[1], 60, 0));
        }
        UnityHost.settle();
        // The same latest dialog proves that no menu dialog opened.
        assertTrue("a drag opens no menu", shown == ShadowDialog.getLatestDialog());
        menu("退出账号");
        // The logout item reports onLogoutSuccess, clears the user and removes the float button.
        assertTrue(sdk.toString(), sdk.has("onLogoutSuccess []"));
        assertNull(UserPluginManager.getInstance().getUser(activity));
        assertNull(floatButton());
    }
}
