/*
 * Logs the game in through the SDK's sample login dialog or as a guest, then drives FennemexSdk
 * bind, unbind, role submission and the user centre, checking the user kept by UserPluginManager,
 * what GameServer recorded and the callbacks SdkCalls heard. SdkCalls listens to four callback
 * types from before each test until after it, and has() matches one recorded call written as a
 * name and an argument list. The user centre is a fragment found by its class name, its pages are
 * child fragments tagged with the PAGE_ constants, and its buttons are found by text in its
 * dialog's view tree.
 */
package io.fennemex.oversea.distribute;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.elletia.booman.UnityHost;

import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.ui.UserCenterFragment;
import io.fennemex.oversea.distribute.ui.UserCenterMainContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Bind, unbind, role report and the user centre, from the game's FennemexSdk calls after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private GameServer server;
    private Activity activity;
    private final SdkCalls sdk = new SdkCalls();

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        // Reset right after start so this test begins from the server's initial state.
        server.reset();
        sdk.listen(LoginCallback.class).listen(BindCallback.class).listen(UnbindCallback.class)
                .listen(SubmitRoleCallback.class);
    }

    @After
    public void stop() {
        sdk.stop();
    }

    /** Starts the game; logs in through the sample dialog with that openId, or as a guest (null). */
    private void login(String openId) throws Exception {
        activity = UnityHost.startLauncher().get();
        // A null openId skips the sample dialog: login with 0 is called directly and settle waits
        // for it; otherwise the field hinted openId is filled and 成功 is tapped.
        if (openId == null) {
            FennemexSdk.getInstance().login(activity, 0);
            UnityHost.settle();
        } else {
            UnityHost.type("openId", openId);
            UnityHost.tap("成功");
        }
    }

    private FennemexUser user() {
        return UserPluginManager.getInstance().getUser(activity);
    }

    /**
     * Lists the platform of each bound account in the user's bind order; a login through the
     * sample dialog already shows platform 2, so binding 1 gives [2, 1].
     */
    private List<Integer> binds() {
        List<Integer> platforms = new ArrayList<>();
        for (FennemexUser.PlatformBindInfo info : user().getBindInfos()) {
            platforms.add(info.getPlatform());
        }
        return platforms;
    }

    /**
     * Any job other than "bind" unbinds.
     */
    private void call(String job, int platform) throws Exception {
        if (job.equals("bind")) {
            FennemexSdk.getInstance().bind(activity, platform);
        } else {
            FennemexSdk.getInstance().unbind(activity, platform);
        }
        UnityHost.settle();
    }

    @Test
    public void bindThenUnbindOfFacebook() throws Exception {
        login("g1");
        String uid = user().getUserId();
        call("bind", 1);
        UnityHost.type("openId", "fb1");
        UnityHost.tap("成功");
        // Platform 1 is added after the existing 2 and unbind removes it again; both successes are
        // reported with the user's id.
        assertEquals(Arrays.asList(2, 1), binds());
        call("unbind", 1);
        assertEquals(Arrays.asList(2), binds());
        assertTrue(sdk.toString(), sdk.has("onBindSuccess [1, user:" + uid + "]")
                && sdk.has("onUnbindSuccess [1, user:" + uid + "]"));

        // Failure cases: unbinding 1 a second time, tapping 失败 in the bind dialog and cancelling
        // the bind dialog give onUnbindFailure with 404, onBindFailure with 0 and onBindCancel.
        call("unbind", 1);
        call("bind", 1);
        UnityHost.tap("失败");
        call("bind", 1);
        ShadowDialog.getLatestDialog().cancel();
        UnityHost.settle();
        assertTrue(sdk.toString(), sdk.has("onUnbindFailure [1, 404, not bound]")
                && sdk.has("onBindFailure [1, 0, bind failed]") && sdk.has("onBindCancel [1]"));
    }

    @Test
    public void submitRoleInfoThenWithAnUnknownToken() throws Exception {
        login("g2");
        RoleInfo role = new RoleInfo();
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        FennemexSdk.getInstance().submitRoleInfo(activity, role, 1);
        UnityHost.settle();
        // The server files role reports by user id; after reset the client's token is no longer
        // known, so the second submit fails with 401 while the first succeeded.
        Map<String, String> report = server.roles.get(UserPluginManager.getInstance().getUser(activity).getUserId());
        assertEquals("Hero 12", report.get("roleName") + " " + report.get("roleLevel"));
        server.reset();
        FennemexSdk.getInstance().submitRoleInfo(activity, role, 1);
        UnityHost.settle();
        assertTrue(sdk.toString(), sdk.has("onSubmitSuccess []") && sdk.has("onSubmitFailure [401, invalid token]"));
    }

    private UserCenterFragment centre() {
        // Null once the centre has been closed, which the last tests assert.
        return (UserCenterFragment) activity.getFragmentManager().findFragmentByTag(UserCenterFragment.class.getName());
    }

    /** Taps the user centre's button, or the grid cell, with that text. */
    private void click(String text) throws Exception {
        // A grid cell's text may sit in a child that is not clickable, so the click then goes to
        // its parent.
        View view = find(text);
        (view.isClickable() ? view : (View) view.getParent()).performClick();
        UnityHost.settle();
    }

    /** The user centre's view with that text. */
    private View find(String text) {
        return UnityHost.find(centre().getDialog().getWindow().getDecorView(), text);
    }

    private void openCentre() throws Exception {
        // Opens the centre with only a role id extra; settle lets its fragment and dialog appear
        // before views are looked up.
        FennemexSdk.getInstance().showUserCenter(activity, Collections.singletonMap("KEY_ROLE_ID", "r1"));
        UnityHost.settle();
    }

    private Object page(String name) {
        return centre().getChildFragmentManager().findFragmentByTag(name);
    }

    @Test
    public void userCentreLinksAndUnlinksAGuestThroughItsDialogs() throws Exception {
        Map<String, String> notice = new HashMap<>();
        notice.put("title", "News");
        notice.put("content", "<p>Hello</p>");
        // A server notice shows a dialog after the guest login, found by its title and dismissed
        // with OK before the centre is opened.
        server.notices.add(notice);
        login(null);
        UnityHost.find("News");
        UnityHost.tap("OK");
        String uid = user().getUserId();
        openCentre();
        // A guest's header shows (Guest) after the UID; the mark goes while a platform is linked
        // and comes back after the unlink.
        find("UID:" + uid + "(Guest)");

        click("Link account");
        click("Facebook");
        UnityHost.tap("OK");
        UnityHost.type("openId", "fb2");
        UnityHost.tap("成功");
        assertTrue(sdk.toString(), sdk.has("onBindSuccess [1, user:" + uid + "]"));
        find("Linked");
        find("UID:" + uid);
        click("Facebook");
        UnityHost.tap("OK");
        assertTrue(sdk.toString(), sdk.has("onUnbindSuccess [1, user:" + uid + "]"));
        find("UID:" + uid + "(Guest)");

        click("Back");
        assertNull(page(UserCenterFragment.PAGE_LINK));
        click("Switch account");
        assertNotNull(page(UserCenterFragment.PAGE_SWITCH));
        click("Back");
        assertNull(page(UserCenterFragment.PAGE_SWITCH));
        // Pushing the main page's tag again returns to it, shown, and drops the page above it.
        click("Link account");
        centre().push(UserCenterMainContent.class, null, UserCenterFragment.PAGE_MAIN);
        assertFalse(((Fragment) page(UserCenterFragment.PAGE_MAIN)).isHidden());
        assertNull(page(UserCenterFragment.PAGE_LINK));
        click("Back");
        // Back on the main page closes the centre itself.
        assertNull(centre());
    }

    @Test
    public void userCentreNewGameAndSwitch() throws Exception {
        // With startNewGameMode at 0, confirming New game leaves the guest's user id unchanged;
        // after switching to a Google account, New game instead closes the centre and yields a
        // user id other than the Google one.
        server.startNewGameMode = 0;
        login(null);
        String guest = user().getUserId();
        openCentre();
        click("New game");
        UnityHost.tap("OK");
        assertEquals(guest, user().getUserId());

        click("Switch account");
        click("Google");
        UnityHost.tap("OK");
        UnityHost.type("openId", "g3");
        UnityHost.tap("成功");
        assertNull(centre());
        // fxUid gives the id the server assigned to openId g3 on platform 2, which the switch has
        // made the current user.
        String google = server.fxUid(2, "g3");
        assertEquals(google, user().getUserId());

        openCentre();
        click("New game");
        UnityHost.tap("OK");
        assertNull(centre());
        assertNotEquals(google, user().getUserId());
    }
}
