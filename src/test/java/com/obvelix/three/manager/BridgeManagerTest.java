/*
 * Exercises BridgeManager against GameServer: visitor login at start, the upgrade, ban, select,
 * login and register dialogs, and the plain JSON messages the game hands the launcher's own
 * bridge. Each test builds an extra manager for the launched activity whose callback decodes each
 * JSON result into a NetResultBean and appends it to results. RxJava's computation scheduler is
 * replaced by a TestScheduler, so throttles and timers move only when the test fires or advances
 * it, while network replies arrive on other threads and are waited for through UnityHost.settle.
 * Dialogs are picked from Robolectric's shown dialogs by type, taking the latest one still
 * showing.
 */
package com.obvelix.three.manager;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elletia.booman.UnityHost;
import com.obvelix.three.R;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.dialog.BanDialog;
import com.obvelix.three.dialog.BaseDialog;
import com.obvelix.three.dialog.IngDialog;
import com.obvelix.three.dialog.LoginDialog;
import com.obvelix.three.dialog.RegisterDialog;
import com.obvelix.three.dialog.SelectDialog;
import com.obvelix.three.dialog.UpgradeDialog;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.utils.GsonUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.unity3d.player.UnityPlayer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeManagerTest {
    // The click throttles, the login delay and the heartbeat timer run on this clock.
    private final TestScheduler clock = new TestScheduler();
    /**
     * Results delivered to the callback set in bridge(), in arrival order; tests treat an empty
     * list as no login reported.
     */
    private final List<NetResultBean> results = new ArrayList<>();
    private GameServer server;
    private Activity activity;
    private BridgeManager manager;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity starts, so computation-scheduler work scheduled during
        // start-up also lands on clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server = GameServer.start();
        UnityPlayer.messages.clear();
        activity = UnityHost.startLauncher().get();
        manager = bridge();
    }

    @After
    public void tearDown() {
        // Each line undoes one piece of setUp, so the next test starts without this manager, with
        // the server's per-test settings reset and without the test clock.
        manager.destroy();
        server.reset();
        RxJavaPlugins.reset();
    }

    /**
     * Makes an extra manager for the launched activity with the app's product code; its callback
     * parses each JSON string into a NetResultBean and adds it to results.
     */
    private BridgeManager bridge() {
        BridgeManager bridge = new BridgeManager(activity, activity.getString(R.string.product_code));
        bridge.setCallback(json -> results.add(GsonUtil.getInstance().jsonToBean(json, NetResultBean.class)));
        return bridge;
    }

    /**
     * Alternates firing scheduler actions already due (triggerActions does not move the clock) and
     * settling the looper and server, for at most 10 rounds, then fails if the condition still
     * does not hold.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            clock.triggerActions();
            UnityHost.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the most recently shown dialog of that type that is still showing, or null; the
     * reduce keeps the last element of the stream.
     */
    private <T extends BaseDialog> T shown(Class<T> type) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing())
                .map(type::cast).reduce((a, b) -> b).orElse(null);
    }

    private void click(BaseDialog dialog, int id) {
        // Advancing three seconds before each click gets past the click throttle, so successive
        // clicks on the same view within one test each register.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        dialog.getContentView().findViewById(id).performClick();
    }

    private void type(BaseDialog dialog, int id, String text) {
        ((EditText) dialog.getContentView().findViewById(id)).setText(text);
    }

    /**
     * Replaces the device id stored in preferences with one the server has banned, so
     * manager.login() brings up the ban dialog; its confirm button closes it and opens the select
     * dialog, which is returned.
     */
    private SelectDialog banThenSelect() throws Exception {
        PreferenceUtil.putString(activity, Constant.DEVICE, "banned-device");
        server.ban(server.visitor("banned-device"));
        manager.login();
        await(() -> shown(BanDialog.class) != null);
        click(shown(BanDialog.class), R.id.tv_sure);
        return shown(SelectDialog.class);
    }

    @Test
    public void visitorLoginAtStartReportsTheAccountAndALoginPoint() throws Exception {
        // There is no explicit login here: the launcher's own bridge logs the visitor in during
        // start-up with the device id stored in preferences, and server.visitor gives the account
        // for that id.
        String account = server.visitor(PreferenceUtil.getString(activity, Constant.DEVICE));
        await(() -> UnityPlayer.messages.contains("UnitySendMessage AppStart UnityCall_LoginCallback " + account));
        await(() -> new ArrayList<>(server.points).stream()
                .anyMatch(p -> account.equals(p.get("openid")) && "login".equals(p.get("behaviour"))));
    }

    @Test
    public void newerVersionOpensTheUpgradeDialogWithoutCancelWhenForced() throws Exception {
        // A forced upgrade hides the cancel button; the second manager's login, with the upgrade
        // not forced, shows a new dialog whose cancel closes only that one, leaving the forced
        // dialog as the latest still showing.
        server.setUpgrade(100, true);
        manager.login();
        await(() -> shown(UpgradeDialog.class) != null);
        UpgradeDialog forced = shown(UpgradeDialog.class);
        assertEquals(View.GONE, forced.getContentView().findViewById(R.id.tv_cancel).getVisibility());

        server.setUpgrade(100, false);
        BridgeManager other = bridge();
        other.login();
        await(() -> shown(UpgradeDialog.class) != forced);
        click(shown(UpgradeDialog.class), R.id.tv_cancel);
        assertEquals(forced, shown(UpgradeDialog.class));
        other.destroy();
    }

    @Test
    public void bannedAccountGetsTheBanDialogWhoseButtonOpensSelect() throws Exception {
        assertNotNull(banThenSelect());
        assertNull(shown(BanDialog.class));
        // The ban path reports no login result through the callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginDialogChecksEmailAndPasswordThenLogsIn() throws Exception {
        // Input is checked before any request: an address without a domain gets check_email, an
        // empty password gets password_empty, and only the valid pair logs in.
        server.addAccount("ann@example.com", "secret");
        click(banThenSelect(), R.id.ll_user);
        LoginDialog login = shown(LoginDialog.class);
        type(login, R.id.et_account, "ann@");
        type(login, R.id.et_password, "secret");
        click(login, R.id.tv_login);
        assertEquals(activity.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_password, "");
        click(login, R.id.tv_login);
        assertEquals(activity.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "secret");
        click(login, R.id.tv_login);
        await(() -> !results.isEmpty());
        // A successful login yields one result of type 7 carrying the typed account, and the login
        // dialog closes.
        assertEquals(7, results.get(0).getType());
        assertEquals("ann@example.com", results.get(0).getAccount());
        assertFalse(login.isShowing());
    }

    @Test
    public void registerDialogChecksThePasswordsThenRegistersAndLogsIn() throws Exception {
        // Register is reached from select, then login; mismatching passwords give disaccord before
        // any request, and after registering the server already has the account, so addAccount
        // returns false.
        click(banThenSelect(), R.id.ll_user);
        click(shown(LoginDialog.class), R.id.ll_register);
        RegisterDialog register = shown(RegisterDialog.class);
        type(register, R.id.et_register_account, "bob@example.com");
        type(register, R.id.et_register_password, "pw1");
        type(register, R.id.et_register_confirm, "pw2");
        click(register, R.id.tv_register);
        assertEquals(activity.getString(R.string.disaccord), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_confirm, "pw1");
        click(register, R.id.tv_register);
        await(() -> !results.isEmpty());
        assertEquals(7, results.get(0).getType());
        assertEquals("bob@example.com", results.get(0).getAccount());
        assertFalse(register.isShowing());
        assertFalse(server.addAccount("bob@example.com", "other"));
    }

    @Test
    public void hostMessagesToTheLaunchersBridgeLogOutSwitchAccountAndOpenTheStore() throws Exception {
        // The game reaches the launcher's own bridge, as Unity does, and hands it plain messages.
        Field field = activity.getClass().getDeclaredField("manager");
        // manager is a private field of the launcher activity, read by reflection to get the
        // bridge it created at start-up.
        field.setAccessible(true);
        BridgeManager own = (BridgeManager) field.get(activity);
        String account = server.visitor(PreferenceUtil.getString(activity, Constant.DEVICE));
        await(() -> UnityPlayer.messages.contains("UnitySendMessage AppStart UnityCall_LoginCallback " + account));

        // Type 1 logs out: the select dialog opens and the server records a logout point for the
        // account.
        own.receiveParam("{\"type\":1}");
        assertNotNull(shown(SelectDialog.class));
        await(() -> new ArrayList<>(server.points).stream()
                .anyMatch(p -> account.equals(p.get("openid")) && "logout".equals(p.get("behaviour"))));

        UnityPlayer.messages.clear();
        // Type 12 shows the logging-in dialog with the given name; the login callback, with an
        // empty account after its trailing space, is sent only once two seconds of delayed
        // main-looper work have run, and the dialog then closes.
        own.receiveParam("{\"type\":12,\"data\":{\"name\":\"ann\"}}");
        IngDialog ing = shown(IngDialog.class);
        assertEquals("ann" + activity.getString(R.string.logging),
                ((TextView) ing.getContentView().findViewById(R.id.tv_logging)).getText().toString());
        assertTrue(UnityPlayer.messages.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(UnityPlayer.messages.contains("UnitySendMessage AppStart UnityCall_LoginCallback "));
        assertFalse(ing.isShowing());

        // Type 32 opens this package's store page through a market URI.
        own.receiveParam("{\"type\":32}");
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
