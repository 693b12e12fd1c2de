package io.fennemex.oversea.distribute;

import android.app.Activity;

import com.elletia.booman.UnityHost;

import io.fennemex.oversea.distribute.plugin.UserPluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
    private GameServer server;
    private final SdkCalls sdk = new SdkCalls();

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        server.reset();
        // listen returns the same SdkCalls, so the three registrations chain; stop removes all
        // three.
        sdk.listen(InitCallback.class).listen(LoginCallback.class).listen(LogoutCallback.class);
    }

    @After
    public void stop() {
        sdk.stop();
    }

    /** Starts the game and logs in through the sample login dialog that login(-1) opens. */
    private Activity startAndLogin(String openId) throws Exception {
        Activity activity = UnityHost.startLauncher().get();
        assertTrue(sdk.toString(), sdk.has("onInitSuccess []"));
        UnityHost.type("openId", openId);
        UnityHost.tap("成功");
        return activity;
    }

    @Test
    public void startInitsAndLogsInWithTheDefaultPlatform() throws Exception {
        startAndLogin("player1");
        // The default platform is 2, so the expected uid is the server's one for platform 2 and
        // this openId.
        assertTrue(sdk.toString(), sdk.has("onLoginSuccess [user:" + server.fxUid(2, "player1") + "]"));
    }

    @Test
    public void initFailsWithTheServersMessage() throws Exception {
        // Init fails with code 0 and the server's message as its text.
        server.initCode = 500;
        server.initMsg = "under maintenance";
        UnityHost.startLauncher();
        assertTrue(sdk.toString(), sdk.has("onInitFailure [0, under maintenance]"));
    }

    @Test
    public void bannedOpenIdFailsToLogIn() throws Exception {
        // Bans the openId on platform 0; login fails with code 310 and the server's reason.
        server.banOnPlatform("cheater", 0);
        startAndLogin("cheater");
        assertTrue(sdk.toString(), sdk.has("onLoginFailure [310, account banned]"));
    }

    @Test
    public void newAccountThenLogout() throws Exception {
        Activity activity = startAndLogin("player2");
        String first = UserPluginManager.getInstance().getUser(activity).getUserId();
        // Logging in a new account replaces the signed-in user, so its uid must differ from the
        // first.
        FennemexSdk.getInstance().loginNewAccount(activity, false);
        UnityHost.settle();
        String second = UserPluginManager.getInstance().getUser(activity).getUserId();
        assertNotEquals(first, second);
        assertTrue(sdk.toString(), sdk.has("onLoginSuccess [user:" + second + "]"));

        FennemexSdk.getInstance().logout(activity);
        UnityHost.settle();
        assertTrue(sdk.toString(), sdk.has("onLogoutSuccess []"));
        // After logout, the plugin manager holds no user.
        assertNull(UserPluginManager.getInstance().getUser(activity));
    }
}
