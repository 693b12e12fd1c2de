/*
 * Checks the SDK's reward, interstitial and banner ads after a login through the sample dialog,
 * from the game's AndroidCall_Do* calls and from direct FennemexSdk calls. Results reaching Unity
 * are read from UnityPlayer.messages, SDK listener calls from SdkCalls, view events from
 * AppsFlyerLib.events, and ad orders and per-unit platform order from GameServer. Because network
 * replies come on other threads, await polls the main looper; because AdPluginManager keeps its
 * loaders for the process, setUp clears its three loader maps by reflection. Interstitial and
 * banner loads are seen only as param fields the game activity holds, also read by reflection.
 */
package io.fennemex.oversea.distribute;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.elletia.booman.UnityHost;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import io.fennemex.oversea.distribute.plugin.AdPluginManager;
import io.fennemex.oversea.distribute.plugin.IAd;
import io.fennemex.oversea.distribute.plugin.impl.AdMobImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's ads after a login, as Unity asks for them and hears of them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Ad unit ids for the reward, interstitial and banner placements, used to set the server's
     * per-unit sort and to build AdParams by hand.
     */
    private static final String REWARD = "com.elletia.booman.adunitid.10";
    private static final String INTERSTITIAL = "com.elletia.booman.adunitid.21";
    private static final String BANNER = "com.elletia.booman.adunitid.22";
    /**
     * Prefix of a load success as SdkCalls records it; tests count the recorded calls starting
     * with it.
     */
    private static final String LOADED = "onAdLoadResult [200, ";
    private GameServer server;
    private final SdkCalls sdk = new SdkCalls();

    @Before
    public void start() throws Exception {
        server = GameServer.start();
        server.reset();
        // The manager keeps its loaders (and the activity each was made for) for the process.
        for (String name : new String[] {"adLoaderMap", "interAdLoaderMap", "bannerAdLoaderMap"}) {
            Field field = AdPluginManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(AdPluginManager.getInstance())).clear();
        }
        sdk.listen(AdCallback.class);
        // events is shared, so it is cleared to have adViews count only this test's events.
        AppsFlyerLib.events.clear();
    }

    @After
    public void stop() {
        sdk.stop();
    }

    private Activity startAndLogin() throws Exception {
        return startAndLogin(UnityHost.startLauncher());
    }

    /**
     * Fills the sample login dialog with openId player1 and taps 成功; messages from start-up and
     * login are then cleared so reward callbacks count from zero.
     */
    private Activity startAndLogin(ActivityController<? extends Activity> controller) throws Exception {
        UnityHost.type("openId", "player1");
        UnityHost.tap("成功");
        UnityPlayer.messages.clear();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Unlike UnityHost.settle it does not wait for the server to go quiet, and after 400
        // rounds of 25 ms, about ten seconds, it returns silently even if the condition never
        // held, so callers assert afterwards.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** What UnityCall_RewardAdCallback got, in order. */
    private static List<String> rewardCallbacks() {
        // The callback's argument is the text after a message's last space, so codes come out as
        // strings such as "0" and "2".
        List<String> results = new ArrayList<>();
        for (String line : UnityPlayer.messages) {
            if (line.contains(" UnityCall_RewardAdCallback ")) {
                results.add(line.substring(line.lastIndexOf(' ') + 1));
            }
        }
        return results;
    }

    private int count(String callStart) {
        int n = 0;
        // Iterates a snapshot array, so calls recorded meanwhile do not disturb the loop.
        for (String call : sdk.calls.toArray(new String[0])) {
            n += call.startsWith(callStart) ? 1 : 0;
        }
        return n;
    }

    /** Whether the game holds the params of a loaded ad in that field (the SDK's listeners don't
     * hear interstitial and banner results). */
    private static boolean holds(Activity activity, String name) {
        // A non-null value in the named field of the game activity means an ad was loaded and its
        // params are held.
        return field(activity.getClass(), activity, name) != null;
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many ads of that type the SDK logged as viewed. */
    private static int adViews(String type) {
        int n = 0;
        for (String event : AppsFlyerLib.events.toArray(new String[0])) {
            // The trailing comma after the type stops one type name from matching as a prefix of
            // another.
            n += event.contains("af_ad_view {af_adrev_ad_type=" + type + ",") ? 1 : 0;
        }
        return n;
    }

    /** The status of the one ad order that the server keeps (opened: 1). */
    private String orderStatus() {
        // Locks adOrders while reading its first order's status; null when the server holds no
        // order.
        synchronized (server.adOrders) {
            return server.adOrders.isEmpty() ? null : server.adOrders.values().iterator().next().get("status");
        }
    }

    private static boolean sampleLoadDialogShown() {
        try {
            // False when there is no latest dialog (null pointer) or no view with that text
            // (assertion error).
            return UnityHost.find("SampleSDK 广告加载").isShown();
        } catch (AssertionError | NullPointerException e) {
            return false;
        }
    }

    @Test
    public void rewardAdShowRewardsThenReloads() throws Exception {
        Activity activity = startAndLogin();
        // The login brings one load success, and the loaded ad's order id is the last word of that
        // call's arguments.
        await(() -> count(LOADED) == 1);
        String shownId = sdk.calls.get(0).replaceAll(".* (\\w+)]$", "$1");
        // Showing the reward ad sends callbacks 0 then 2, the server's order reaches status 1, and
        // a reload gives the second load success.
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        await(() -> count(LOADED) == 2 && "1".equals(orderStatus()));
        assertEquals(Arrays.asList("0", "2"), rewardCallbacks());
        assertEquals(sdk.toString(), 2, count(LOADED));
        assertEquals("1", orderStatus());
        // the shown ad's id no longer reaches its AdMob instance, which now holds the reload
        AdParams stale = new AdParams();
        // The stale params reuse the shown ad's order id and are handed straight to the AdMob
        // instance, read from its static INSTANCE field with a null owner.
        stale.setAdUnitId(REWARD);
        stale.setFxOrderId(shownId);
        stale.setCpOrderId("cp-stale");
        ((IAd) field(AdMobImpl.class, null, "INSTANCE")).showAd(activity, stale);
        await(() -> count("onAdShowCompleted") == 2);
        // That show is refused: it completes with code 0 and illegal fxOrderId, echoing the unit
        // and cp order.
        assertTrue(sdk.toString(), sdk.has("onAdShowCompleted [0, illegal fxOrderId, " + REWARD + ", cp-stale]"));
    }

    @Test
    public void destroyedActivityDropsItsAds() throws Exception {
        // After both ads load, destroying the activity drops them: the reward show sends 1 then 2,
        // the interstitial show sends 4, and no interstitial view is logged.
        server.setAdSort(INTERSTITIAL, 2, 4);
        ActivityController<? extends Activity> controller = UnityHost.startLauncher();
        Activity activity = startAndLogin(controller);
        await(() -> count(LOADED) == 1 && holds(activity, "interAdParam"));
        controller.pause().stop().destroy();
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        await(() -> rewardCallbacks().size() == 2);
        assertEquals(Arrays.asList("1", "2"), rewardCallbacks());
        // the Facebook interstitial went with the activity too
        UnityHost.call(activity, "AndroidCall_DoShowInterstitialAd", "");
        await(() -> rewardCallbacks().size() == 3);
        assertEquals(Arrays.asList("1", "2", "4"), rewardCallbacks());
        assertEquals(0, adViews("interstitial"));
    }

    @Test
    public void rewardLoadAfterTheActivityIsDestroyedGetsANewAdMobAd() throws Exception {
        ActivityController<? extends Activity> controller = UnityHost.startLauncher();
        Activity activity = startAndLogin(controller);
        await(() -> count(LOADED) == 1);
        // the reload after the show goes to Facebook, so the shown AdMob ad waits to be reused
        server.setAdSort(REWARD, 2, 4);
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        await(() -> count(LOADED) == 2);
        // The activity is destroyed between the reload and the next show, so the next load must
        // create its AdMob ad anew; the assert counts two successes whose recorded fields continue
        // with the reward unit.
        controller.pause().stop().destroy();
        server.setAdSort(REWARD, 2, 2);
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        await(() -> count(LOADED) == 3);
        assertEquals(sdk.toString(), 2, count(LOADED + ", " + REWARD));
    }

    @Test
    public void rewardShowWhileTheLoadWaitsSendsNotReady() throws Exception {
        // With setAdSort(REWARD, 0, 9) the load stays in the sample SDK's load dialog, so a show
        // at once sends only callback 1.
        server.setAdSort(REWARD, 0, 9);
        Activity activity = startAndLogin();
        await(AdsTest::sampleLoadDialogShown);
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        assertEquals(Arrays.asList("1"), rewardCallbacks());
    }

    @Test
    public void failedPlatformFallsBackToTheNext() throws Exception {
        server.setAdSort(REWARD, 0, 9);
        // Tapping 失败 in the sample load dialog moves the load on, and the single load result then
        // comes from FacebookAdImpl.
        server.setAdSort(REWARD, 1, 0);
        startAndLogin();
        await(AdsTest::sampleLoadDialogShown);
        UnityHost.tap("失败");
        await(() -> count("onAdLoadResult") == 1);
        assertTrue(sdk.toString(), sdk.calls.get(0).startsWith(LOADED + "FacebookAdImpl, " + REWARD));
    }

    @Test
    public void interstitialShowsTwiceEachEndingInClosed() throws Exception {
        Activity activity = startAndLogin();
        // Each of two rounds waits for the interstitial params, shows the ad and waits for one
        // more callback; both closes report 4.
        for (int shown = 1; shown <= 2; shown++) {
            await(() -> holds(activity, "interAdParam"));
            UnityHost.call(activity, "AndroidCall_DoShowInterstitialAd", "");
            final int closes = shown;
            await(() -> rewardCallbacks().size() == closes);
        }
        assertEquals(Arrays.asList("4", "4"), rewardCallbacks());
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        Activity activity = startAndLogin();
        await(() -> holds(activity, "bannerAdParam"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the banner refreshes once
        UnityHost.call(activity, "AndroidCall_DoShowBannerAd", "");
        // The first AdView found depth-first under the decor view is the banner.
        View banner = find(activity.getWindow().getDecorView());
        assertTrue(banner.isShown());
        // Showing the banner logs exactly one banner view event.
        assertEquals(1, adViews("banner"));
        UnityHost.call(activity, "AndroidCall_DoHideBannerAd", "");
        assertFalse(banner.isShown());
    }

    @Test
    public void bannerShownAgainStaysAndOneDroppedClosesForAReload() throws Exception {
        ActivityController<? extends Activity> controller = UnityHost.startLauncher();
        List<String> heard = new ArrayList<>();
        // in place of the game's banner callback, one that loads the banner again on a close
        FennemexSdk.getInstance().setBannerAdCallback(new BannerAdCallback() {
            @Override
            public void onBannerAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
                heard.add(code + " " + fxOrderId);
            }

            @Override
            public void onBannerAdShow(String fxAdUnitId, String cpOrderId) {
            }

            @Override
            public void onBannerAdClosed(int code, String msg, String fxAdUnitId, String cpOrderId) {
                heard.add(code + " " + msg + " " + cpOrderId);
                Activity game = controller.get();
                FennemexSdk.getInstance().loadBannerAd(game, fxAdUnitId,
                        (AdUiConfig) field(game.getClass(), game, "bannerAdUiConfig"));
            }
        });
        Activity activity = startAndLogin(controller);
        await(() -> heard.size() == 1);
        AdParams params = new AdParams();
        params.setAdUnitId(BANNER);
        // The first heard entry is the load's code, a space and its order id, so with a
        // three-digit code dropping four characters leaves the order id.
        params.setFxOrderId(heard.get(0).substring(4));
        params.setCpOrderId("cp-1");
        FennemexSdk.getInstance().showBannerAd(activity, params);
        // Showing twice with the same params keeps the one banner, which has a background.
        FennemexSdk.getInstance().showBannerAd(activity, params);
        View banner = find(activity.getWindow().getDecorView());
        assertNotNull(banner.getBackground());
        // a new login's banner layout drops it: a show then closes, and the close reloads
        ((ViewGroup) banner.getParent()).removeAllViews();
        FennemexSdk.getInstance().showBannerAd(activity, params);
        // Three entries are expected: the first load, a close with 455 and illegal fxOrderId for
        // cp-1, and the reload's result starting with 200.
        await(() -> heard.size() == 3);
        assertEquals(heard.toString(), 3, heard.size());
        assertEquals(heard.toString(), "455 illegal fxOrderId cp-1", heard.get(1));
        assertTrue(heard.toString(), heard.get(2).startsWith("200 "));
    }

    /**
     * Depth-first search returning the first AdView under view, or null when there is none.
     */
    private static View find(View view) {
        if (view instanceof AdView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void unknownAdUnitFailsToLoad() throws Exception {
        Activity activity = startAndLogin();
        FennemexSdk.getInstance().loadAd(activity, "no.such.unit");
        // An unknown unit is reported through onAdLoadResult with code 197 and the server's 404 in
        // the message.
        String failed = "onAdLoadResult [197, [404]unknown fxAdUnitId, no.such.unit, ]";
        await(() -> sdk.has(failed));
        assertTrue(sdk.toString(), sdk.has(failed));
    }
}
