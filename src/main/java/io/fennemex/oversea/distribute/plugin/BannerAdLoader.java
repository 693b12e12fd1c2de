/*
 * Loads one banner ad unit by fetching its list of platforms from the server and trying each
 * platform in priority order until one loads. loadAd() posts the config request, and the response
 * is sorted and handed to loadAdSequentially(), which asks the matching plugin to load under a
 * fresh order id. Each failed result comes back through onBannerAdLoadResult(), which advances
 * loadIndex to the next platform. The first success, or running out of platforms, is forwarded to
 * the game callback. showAd() then shows the ad through whichever plugin loaded the order id the
 * game passes in.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.AdUiConfig;
import io.fennemex.oversea.distribute.BannerAdCallback;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.data.AdUnitConfigTO;
import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.StatusCode;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BannerAdLoader implements BannerAdCallback {
    private static final String TAG = "BannerAdLoader";
    private String fxAdUnitId;
    private AdUnitConfigTO adUnitConfigTO;
    /**
     * Position in the sorted platform list; reset to 0 on each successful config response.
     */
    private int loadIndex = 0;
    /**
     * True only while a platform load attempt is in flight; it decides whether a failure moves on
     * to the next platform or goes to the game.
     */
    private boolean loadAdSequentially = false;
    /**
     * Plugin asked to load, keyed by the order id generated for that attempt; showAd() looks up
     * the game's fxOrderId here.
     */
    private Map<String, IAd> loadedAd = new HashMap<>();
    private AdUiConfig adUiConfig;
    private Activity activity;
    private BannerAdCallback adCallback;

    public BannerAdLoader(Activity activity, String fxAdUnitId, AdUiConfig config) {
        this.activity = activity;
        this.fxAdUnitId = fxAdUnitId;
        this.adUiConfig = config;
        // Captured once, so a banner callback set on the manager after this loader exists is never
        // seen by it.
        adCallback = AdPluginManager.getInstance().getBannerAdCallback();
    }

    /**
     * These early failures go through onBannerAdLoadResult with no attempt in flight, so they
     * reach the game directly instead of advancing a waterfall.
     */
    public void loadAd() {
        if (AdPluginManager.getInstance().notImpl()) {
            onBannerAdLoadResult(StatusCode.NOT_IMPL, "not impl", fxAdUnitId, "");
            return;
        }

        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        if (user == null) {
            onBannerAdLoadResult(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, "");
            return;
        }

        ApiEntity entity = UriHelper.getAdUnitConfig(activity, user.getToken(), fxAdUnitId);
        Type type = new TypeToken<BaseTO<AdUnitConfigTO>>() {
        }.getType();
        Response.Listener<BaseTO<AdUnitConfigTO>> listener = new Response.Listener<BaseTO<AdUnitConfigTO>>() {
            @Override
            public void onResponse(BaseTO<AdUnitConfigTO> response) {
                if (response == null) {
                    onBannerAdLoadResult(StatusCode.RESPONSE_ERROR, "empty response", fxAdUnitId, "");
                    return;
                }

                if (response.isSuccess() && response.getData() != null) {
                    AdUnitConfigTO config = response.getData();
                    // Sorted with the highest sort value first: comparing a config with sort 3 to
                    // one with sort 10 gives signum(10 - 3) = 1, so the config with sort 10 is
                    // placed first.
                    Collections.sort(config.getAdUnitConfigs(), new Comparator<AdUnitConfigTO.Config>() {
                        @Override
                        public int compare(AdUnitConfigTO.Config o1, AdUnitConfigTO.Config o2) {
                            return (int) (Math.signum(o2.getSort() - o1.getSort()));
                        }
                    });

                    adUnitConfigTO = config;

                    // Restarting at 0 lets a reused loader run the waterfall again from the top.
                    loadIndex = 0;
                    loadAdSequentially(activity, fxAdUnitId, config, "");
                } else {
                    onBannerAdLoadResult(StatusCode.RESPONSE_ERROR, "[" + response.getCode() + "]" + response.getMsg(), fxAdUnitId, "");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onBannerAdLoadResult(StatusCode.NETWORK_ERROR, "network error", fxAdUnitId, "");
            }
        };
        GsonRequest<BaseTO<AdUnitConfigTO>> request = new GsonRequest<>(Request.Method.POST, entity.url, listener, errorListener, entity.params, type);
        RequestManager.startRequest(activity, request);
    }

    private void loadAdSequentially(Activity activity, String fxAdUnitId, AdUnitConfigTO config, String lastMsg) {
        LogUtil.d(TAG, "loadAdSequentially, " + loadIndex + ", config=" + config);
        // Exhausting the list clears the flag first, so the AD_NOT_LOADED result is forwarded to
        // the game instead of triggering another step; lastMsg carries the reason from the last
        // platform tried.
        if (config == null || loadIndex >= config.getAdUnitConfigs().size()) {
            loadAdSequentially = false;
            onBannerAdLoadResult(StatusCode.AD_NOT_LOADED, "load ad failed " + lastMsg, fxAdUnitId, "");
            return;
        }

        AdUnitConfigTO.Config unitConfig = config.getAdUnitConfigs().get(loadIndex);
        IAd curAd = AdPluginManager.getInstance().getImplByPlatform(unitConfig.getAdPlatformId());
        // A platform with no plugin is skipped at once by recursion. For example, two configs for
        // platforms with no plugin move loadIndex from 0 to 1 to 2 and end with "load ad failed no
        // impl for platform" plus the second platform id.
        if (curAd == null) {
            LogUtil.d(TAG, "no impl for platform " + unitConfig.getAdPlatformId());
            ++loadIndex;
            loadAdSequentially(activity, fxAdUnitId, config, "no impl for platform " + unitConfig.getAdPlatformId());
            return;
        }

        // The order id is a random UUID with its dashes removed (32 hex characters); it is set on
        // the config handed to the plugin and used as the loadedAd key.
        String fxOrderId = UUID.randomUUID().toString().replace("-", "");
        unitConfig.setFxAdUnitId(fxAdUnitId);
        unitConfig.setUuid(fxOrderId);
        loadedAd.put(fxOrderId, curAd);

        // Set before the plugin call, so a failure reported synchronously from inside
        // loadBannerAd() is still treated as one step of the waterfall.
        loadAdSequentially = true;
        LogUtil.d(TAG, "loadAdSequentially with " + curAd);
        curAd.loadBannerAd(activity, unitConfig, adUiConfig);
    }

    public void showAd(Activity activity, AdParams params) {
        String cpOrderId = params.getCpOrderId();
        String fxAdUnitId = params.getAdUnitId();
        // Each check below fails as an AD_SHOW_FAILED or NOT_LOGIN close, which the manager's
        // wrapper turns into removal of this loader.
        if (!TextUtils.equals(this.fxAdUnitId, fxAdUnitId)) {
            LogUtil.e(TAG, "showAd(), fxAdUnitId required:" + this.fxAdUnitId + ", but found:" + fxAdUnitId);
            onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "fxAdUnitId is unmatched", fxAdUnitId, cpOrderId);
            return;
        }

        if (adUnitConfigTO == null) {
            LogUtil.e(TAG, "showAd(), configTO is null");
            onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "adUnitConfig is null", fxAdUnitId, cpOrderId);
            return;
        }

        // Only order ids from this loader's own load attempts are accepted; failed attempts were
        // removed, so an id from a failed platform is rejected.
        String fxOrderId = params.getFxOrderId();
        IAd curAd = loadedAd.get(fxOrderId);
        if (curAd == null) {
            LogUtil.e(TAG, "showAd() with illegal fxOrderId");
            onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "illegal fxOrderId", fxAdUnitId, cpOrderId);
            return;
        }

        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        if (user == null) {
            onBannerAdClosed(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, cpOrderId);
            return;
        }

        curAd.showBannerAd(activity, params);
    }

    @Override
    public void onBannerAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
        // A failure during the waterfall drops that attempt's plugin and moves to the next index;
        // anything else, including the first success, ends the waterfall and goes to the game.
        if (loadAdSequentially && code != StatusCode.SUCCESS) {
            LogUtil.e(TAG, "onBannerAdLoadResult " + code + ", " + msg + ", " + fxAdUnitId + ", index=" + loadIndex);
            // Empty order ids come from the loader's own failures, which never had a loadedAd
            // entry.
            if (!TextUtils.isEmpty(fxOrderId)) {
                loadedAd.remove(fxOrderId);
            }
            ++loadIndex;
            loadAdSequentially(activity, fxAdUnitId, adUnitConfigTO, (code + ", " + msg));
        } else {
            loadAdSequentially = false;
            if (adCallback != null) {
                adCallback.onBannerAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
            }
        }
    }

    @Override
    public void onBannerAdShow(String fxAdUnitId, String fxOrderId) {
        if (adCallback != null) {
            adCallback.onBannerAdShow(fxAdUnitId, fxOrderId);
        }
    }

    @Override
    public void onBannerAdClosed(int code, String msg, String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onBannerAdClosed " + code + ", " + msg + ", " + fxAdUnitId + ", " + fxOrderId);
        if (adCallback != null) {
            adCallback.onBannerAdClosed(code, msg, fxAdUnitId, fxOrderId);
        }
    }
}
