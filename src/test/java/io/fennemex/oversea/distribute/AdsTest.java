package io.fennemex.oversea.distribute;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elletia.booman.UnityHost;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import io.fennemex.oversea.distribute.plugin.AdPluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's ads after a login, as Unity asks for them and hears of them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String REWARD = "com.elletia.booman.adunitid.10";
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
    }

    @After
    public void stop() {
        sdk.stop();
    }

    private Activity startAndLogin() throws Exception {
        return startAndLogin(UnityHost.startLauncher());
    }

    private Activity startAndLogin(ActivityController<? extends Activity> controller) throws Exception {
        UnityHost.type("openId", "player1");
        UnityHost.tap("成功");
        UnityPlayer.messages.clear();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** What UnityCall_RewardAdCallback got, in order. */
    private static List<String> rewardCallbacks() {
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
        for (String call : sdk.calls.toArray(new String[0])) {
            n += call.startsWith(callStart) ? 1 : 0;
        }
        return n;
    }

    /** Whether the game holds the params of a loaded ad in that field (the SDK's listeners don't
     * hear interstitial and banner results). */
    private static boolean holds(Activity activity, String name) {
        try {
            Field field = activity.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The status of the one ad order that the server keeps (opened: 1). */
    private String orderStatus() {
        synchronized (server.adOrders) {
            return server.adOrders.isEmpty() ? null : server.adOrders.values().iterator().next().get("status");
        }
    }

    private static boolean sampleLoadDialogShown() {
        try {
            return UnityHost.find("SampleSDK 广告加载").isShown();
        } catch (AssertionError | NullPointerException e) {
            return false;
        }
    }

    @Test
    public void rewardAdShowRewardsThenReloads() throws Exception {
        Activity activity = startAndLogin();
        await(() -> count(LOADED) == 1);
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        await(() -> count(LOADED) == 2 && "1".equals(orderStatus()));
        assertEquals(Arrays.asList("0", "2"), rewardCallbacks());
        assertEquals(sdk.toString(), 2, count(LOADED));
        assertEquals("1", orderStatus());
    }

    @Test
    public void destroyedActivityDropsTheAdMobRewardAds() throws Exception {
        ActivityController<? extends Activity> controller = UnityHost.startLauncher();
        Activity activity = startAndLogin(controller);
        await(() -> count(LOADED) == 1);
        controller.pause().stop().destroy();
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        await(() -> rewardCallbacks().size() == 2);
        assertEquals(Arrays.asList("1", "2"), rewardCallbacks());
    }

    @Test
    public void rewardShowWhileTheLoadWaitsSendsNotReady() throws Exception {
        server.setAdSort(REWARD, 0, 9);
        Activity activity = startAndLogin();
        await(AdsTest::sampleLoadDialogShown);
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        assertEquals(Arrays.asList("1"), rewardCallbacks());
    }

    @Test
    public void failedPlatformFallsBackToTheNext() throws Exception {
        server.setAdSort(REWARD, 0, 9);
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
        UnityHost.call(activity, "AndroidCall_DoShowBannerAd", "");
        View banner = find(activity.getWindow().getDecorView());
        assertTrue(banner.isShown());
        UnityHost.call(activity, "AndroidCall_DoHideBannerAd", "");
        assertFalse(banner.isShown());
    }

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
        String failed = "onAdLoadResult [197, [404]unknown fxAdUnitId, no.such.unit, ]";
        await(() -> sdk.has(failed));
        assertTrue(sdk.toString(), sdk.has(failed));
    }
}
