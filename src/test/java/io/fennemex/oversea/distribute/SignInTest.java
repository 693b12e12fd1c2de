package io.fennemex.oversea.distribute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elletia.booman.UnityHost;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.plugin.impl.FacebookUserImpl;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook, Google and Play Games sign-in through their stand-ins, the result delivered as the service would. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private GameServer server;
    private final SdkCalls sdk = new SdkCalls();
    /**
     * Banned states in plugin list order; stop restores them by index, so the list must keep its
     * order between start and stop.
     */
    private final List<Integer> shipped = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        server.reset();
        sdk.listen(LoginCallback.class).listen(BindCallback.class);
        for (FennemexConfig.PluginItemConfig item : userPlugins()) {
            shipped.add(item.getBanned());
        }
    }

    @After
    public void stop() {
        sdk.stop();
        for (int i = 0; i < shipped.size(); i++) {
            userPlugins().get(i).setBanned(shipped.get(i));
        }
    }

    private static List<FennemexConfig.PluginItemConfig> userPlugins() {
        return PluginFactory.getInstance().getConfig(RuntimeEnvironment.getApplication()).getPlugins().getUser();
    }

    /** Enables the named impls in place of their sample twins, then starts the game. */
    private static Activity startWith(String... impls) throws Exception {
        for (String impl : impls) {
            for (FennemexConfig.PluginItemConfig item : userPlugins()) {
                if (item.getName().equals(impl)) {
                    item.setBanned(0);
                } else if (item.getName().equals("sample." + impl)) {
                    // The sample twin of each named impl is disabled so the real one handles
                    // sign-in.
                    item.setBanned(1);
                }
            }
        }
        return UnityHost.startLauncher().get();
    }

    /** The sign-in screen answers the request the impl started last. */
    private static void answer(Activity activity, int resultCode, Intent data) throws Exception {
        // Takes the next activity started for a result, which is the sign-in screen the impl
        // launched last.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        UnityHost.settle();
    }

    private static Intent identity(String id, String name) {
        return new Intent().putExtra("id", id).putExtra("email", id + "@mail.test").putExtra("name", name);
    }

    private static FacebookUserImpl facebook() throws Exception {
        // Reads the plugin's static INSTANCE through reflection.
        Field instance = FacebookUserImpl.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        return (FacebookUserImpl) instance.get(null);
    }

    /** Facebook tells the SDK's profile tracker of the new profile, as it does after a sign-in. */
    private static void profileChanged() throws Exception {
        // Calls the tracker's callback directly with no old profile and a new one.
        Method changed = ProfileTracker.class.getDeclaredMethod("onCurrentProfileChanged", Profile.class, Profile.class);
        changed.setAccessible(true);
        changed.invoke(facebook().profileTracker, null, new Profile());
        UnityHost.settle();
    }

    /** The Graph "me" request of a Facebook bind fails, so its callback gets no object. */
    private static void meRequestFails(Activity activity) throws Exception {
        Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(JSONObject.class);
        response.setAccessible(true);
        // Walks the numbered anonymous classes ($1, $2, ...) for the first Graph object callback;
        // if none exists, Class.forName throws ClassNotFoundException.
        for (int n = 1; ; n++) {
            Class<?> type = Class.forName(FacebookUserImpl.class.getName() + "$" + n);
            if (GraphRequest.GraphJSONObjectCallback.class.isAssignableFrom(type)) {
                Constructor<?> callback = type.getDeclaredConstructors()[0];
                callback.setAccessible(true);
                ((GraphRequest.GraphJSONObjectCallback) callback.newInstance(facebook(), activity))
                        .onCompleted(null, response.newInstance((JSONObject) null));
                UnityHost.settle();
                return;
            }
        }
    }

    @Test
    public void facebookLoginAndCancel() throws Exception {
        Activity activity = startWith("FacebookUserImpl");
        FennemexSdk.getInstance().login(activity, 1);
        answer(activity, Activity.RESULT_OK, identity("fb-1", "Fb One"));
        String success = "onLoginSuccess [user:" + server.fxUid(1, "fb-1") + "]";
        profileChanged();
        // Exactly one success: the profile change after sign-in must not deliver a second one.
        assertEquals(sdk.toString(), 1, Collections.frequency(sdk.calls, success));

        FennemexSdk.getInstance().login(activity, 1);
        answer(activity, Activity.RESULT_CANCELED, null);
        assertTrue(sdk.toString(), sdk.has("onLoginCancel []"));
    }

    @Test
    public void googleLoginAndCancel() throws Exception {
        Activity activity = startWith("GoogleUserImpl");
        FennemexSdk.getInstance().login(activity, 2);
        answer(activity, Activity.RESULT_OK, identity("g-1", "G One"));
        assertTrue(sdk.toString(), sdk.has("onLoginSuccess [user:" + server.fxUid(2, "g-1") + "]"));

        FennemexSdk.getInstance().login(activity, 2);
        answer(activity, Activity.RESULT_CANCELED, null);
        assertTrue(sdk.toString(), sdk.has("onLoginCancel []"));
    }

    @Test
    public void playGamesLoginAfterFailedSilentSignIn() throws Exception {
        Activity activity = startWith("GoogleGameUserImpl");
        // Signing out first makes the silent sign-in fail, so login(4) falls back to the sign-in
        // screen answered below.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        FennemexSdk.getInstance().login(activity, 4);
        UnityHost.settle();
        answer(activity, Activity.RESULT_OK, identity("pg-1", "Pg One"));
        assertTrue(sdk.toString(), sdk.has("onLoginSuccess [user:" + server.fxUid(4, "pg-1") + "]"));

        // offline, the signed-in account's player lookup fails: one failure reaches the game
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FennemexSdk.getInstance().login(activity, 4);
        UnityHost.settle();
        // Exactly one failure, whose text combines the status code and message.
        assertEquals(sdk.toString(), 1, Collections.frequency(sdk.calls, "onLoginFailure [0, 7: network error]"));
    }

    @Test
    public void guestBindsGoogleThenFacebook() throws Exception {
        Activity activity = startWith("GoogleUserImpl", "FacebookUserImpl");
        FennemexSdk.getInstance().login(activity, 0);
        UnityHost.settle();
        // The guest's uid, which both binds below must keep.
        String fxUid = UserPluginManager.getInstance().getUser(activity).getUserId();

        FennemexSdk.getInstance().bind(activity, 2);
        answer(activity, Activity.RESULT_OK, identity("g-2", "G Two"));
        assertTrue(sdk.toString(), sdk.has("onBindSuccess [2, user:" + fxUid + "]"));

        FennemexSdk.getInstance().bind(activity, 1);
        answer(activity, Activity.RESULT_OK, identity("fb-2", "Fb Two"));
        assertTrue(sdk.toString(), sdk.has("onBindSuccess [1, user:" + fxUid + "]"));
        List<String> binds = new ArrayList<>();
        for (FennemexUser.PlatformBindInfo info : UserPluginManager.getInstance().getUser(activity).getBindInfos()) {
            binds.add(info.getPlatform() + " " + info.getNickName());
        }
        assertTrue(binds.toString(), binds.contains("2 G Two") && binds.contains("1 Fb Two"));
        // The server maps the bound Google account to the guest's uid.
        assertEquals(fxUid, server.fxUid(2, "g-2"));

        meRequestFails(activity);
        // The failed "me" request ends the Facebook bind with platform 1, code 0 and the
        // response's text as the message.
        assertTrue(sdk.toString(), sdk.has("onBindFailure [1, 0, {GraphResponse: null}]"));
    }
}
