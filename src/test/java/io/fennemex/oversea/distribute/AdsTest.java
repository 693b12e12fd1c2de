package io.fennemex.oversea.distribute;

import android.app.Activity;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's ads after a login, as Unity asks for them and hears of them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String REWARD = "com.elletia.booman.adunitid.10";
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
        Activity activity = UnityHost.startLauncher().get();
        UnityHost.type("openId", "player1");
        UnityHost.tap("成功");
        UnityPlayer.messages.clear();
        return activity;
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

    private int loaded() {
        int n = 0;
        for (String call : sdk.calls) {
            n += call.startsWith("onAdLoadResult [200, ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void rewardAdShowRewardsThenReloads() throws Exception {
        Activity activity = startAndLogin();
        assertEquals(sdk.toString(), 1, loaded());
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        assertEquals(Arrays.asList("0", "2"), rewardCallbacks());
        assertEquals(sdk.toString(), 2, loaded());
        Map<String, String> order = server.adOrders.values().iterator().next();
        assertEquals("1", order.get("status"));
    }

    @Test
    public void rewardShowWhileTheLoadWaitsSendsNotReady() throws Exception {
        server.setAdSort(REWARD, 0, 9);
        Activity activity = startAndLogin();
        UnityHost.find("SampleSDK 广告加载");
        UnityHost.call(activity, "AndroidCall_DoShowRewardAd", "");
        assertEquals(Arrays.asList("1"), rewardCallbacks());
    }

    @Test
    public void failedPlatformFallsBackToTheNext() throws Exception {
        server.setAdSort(REWARD, 0, 9);
        server.setAdSort(REWARD, 1, 0);
        startAndLogin();
        UnityHost.find("SampleSDK 广告加载");
        UnityHost.tap("失败");
        assertTrue(sdk.toString(), sdk.calls.get(sdk.calls.size() - 1).startsWith("onAdLoadResult [200, FacebookAdImpl, " + REWARD));
    }

    @Test
    public void interstitialShowEndsInClosed() throws Exception {
        Activity activity = startAndLogin();
        UnityHost.call(activity, "AndroidCall_DoShowInterstitialAd", "");
        assertEquals(Arrays.asList("4"), rewardCallbacks());
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        Activity activity = startAndLogin();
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
        UnityHost.settle();
        assertTrue(sdk.toString(), sdk.has("onAdLoadResult [197, [404]unknown fxAdUnitId, no.such.unit, ]"));
    }
}
