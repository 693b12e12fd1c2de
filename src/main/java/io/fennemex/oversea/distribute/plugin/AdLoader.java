/*
 * Loads and shows ads for one ad unit id by trying, one after another, the ad platforms the server
 * lists for it. loadAd checks the ad plugin and the logged-in user, fetches the unit's config, and
 * sorts its entries by descending sort value. It then starts loadAdSequentially at index 0. Each
 * failure reported to onAdLoadResult during that run moves on to the next entry, while a success
 * or the end of the list is forwarded to the AdCallback taken from AdPluginManager. Each tried
 * entry gets a random id mapped to its plugin in loadedAd. showAd takes that id as fxOrderId,
 * creates an ad order on the server and then asks the plugin to show the ad.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.fennemex.oversea.distribute.AdCallback;
import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.FennemexSdk;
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

public class AdLoader implements AdCallback {
    private static final String TAG = "AdLoader";
    /**
     * Maps the id given to each tried entry to the plugin loading it. showAd removes the entry, so
     * each id can be shown at most once.
     */
    private Map<String, IAd> loadedAd;
    private String fxAdUnitId;
    private Activity activity;
    /**
     * Position of the config entry being tried; reset to 0 on every config response.
     */
    private int loadIndex;
    /**
     * True while an entry is loading, which makes a failed load result try the next entry instead
     * of reaching adCallback.
     */
    private boolean loadAdSequentially;
    /**
     * Latest config from the server, replaced on each loadAd response. Ids assigned to entries of
     * an earlier config are then no longer found by showAd.
     */
    private AdUnitConfigTO adUnitConfigTO;
    private AdCallback adCallback;

    public AdLoader(Activity activity, String fxAdUnitId) {
        loadedAd = new HashMap<>();
        loadIndex = 0;
        loadAdSequentially = false;
        this.activity = activity;
        this.fxAdUnitId = fxAdUnitId;
        // Read once here, so this loader keeps reporting to the callback the manager held when it
        // was created.
        adCallback = AdPluginManager.getInstance().getAdCallback();
    }

    public void loadAd() {
        if (AdPluginManager.getInstance().notImpl()) {
            onAdLoadResult(StatusCode.NOT_IMPL, "not impl", fxAdUnitId, "");
            return;
        }
        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        if (user == null) {
            onAdLoadResult(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, "");
            return;
        }
        ApiEntity adUnitConfig = UriHelper.getAdUnitConfig(activity, user.getToken(), fxAdUnitId);
        Type type = new TypeToken<BaseTO<AdUnitConfigTO>>(){}.getType();
        Response.Listener listener = new Response.Listener<BaseTO<AdUnitConfigTO>>() {

            @Override
            public void onResponse(BaseTO<AdUnitConfigTO> response) {
                if (response == null) {
                    onAdLoadResult(StatusCode.RESPONSE_ERROR, "empty response", fxAdUnitId, "");
                    return;
                }
                if (!response.isSuccess() || response.getData() == null) {
                    onAdLoadResult(StatusCode.RESPONSE_ERROR, "[" + response.getCode() + "]" + response.getMsg(), fxAdUnitId, "");
                    return;
                }

                AdUnitConfigTO unitConfigTO = response.getData();
                // Sorts by descending sort value. For sorts 5 and 10, compare(5, 10) gives
                // signum(10 - 5) = 1, which places 5 after 10, so 10 is tried first.
                Collections.sort(unitConfigTO.getAdUnitConfigs(), new Comparator<AdUnitConfigTO.Config>() {
                    @Override
                    public int compare(AdUnitConfigTO.Config l, AdUnitConfigTO.Config r) {
                        return (int) Math.signum(r.getSort() - l.getSort());
                    }
                });
                adUnitConfigTO = unitConfigTO;
                loadIndex = 0;
                loadAdSequentially(activity, fxAdUnitId, unitConfigTO);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onAdLoadResult(StatusCode.NETWORK_ERROR, "network error", fxAdUnitId, "");
            }
        };

        GsonRequest<BaseTO<AdUnitConfigTO>> request = new GsonRequest<>(Request.Method.POST, adUnitConfig.url,
                listener, errorListener, adUnitConfig.params, type);
        RequestManager.startRequest(activity, request);
    }

    /**
     * load ad fill by fxAdUnitId sequentially
     * remote configTO is sorted by descending sort value
     * @param activity activity
     * @param fxAdUnitId fx ad unit id
     * @param configTO ad unit config
     */
    private void loadAdSequentially(Activity activity, String fxAdUnitId, AdUnitConfigTO configTO) {
        LogUtil.d(TAG, "loadAdSequentially, " + loadIndex);

        // Also ends a run after the last entry: with 3 entries, loadIndex 3 lands here. The flag
        // is cleared first, so onAdLoadResult forwards this failure straight to adCallback instead
        // of retrying.
        if (configTO == null || loadIndex >= configTO.getAdUnitConfigs().size()) {
            // no config or no more candidates left
            loadAdSequentially = false;
            onAdLoadResult(0, "load ad failed", fxAdUnitId, "");
            return;
        }
        AdUnitConfigTO.Config config = configTO.getAdUnitConfigs().get(loadIndex);
        IAd impl = AdPluginManager.getInstance().getImplByPlatform(config.getAdPlatformId());
        // Entries whose platform has no loaded plugin are skipped by recursing on the next index.
        if (impl == null) {
            loadIndex++;
            loadAdSequentially(activity, fxAdUnitId, configTO);
            return;
        }

        // assign uuid to config, which be callback to loadResult, used to match ad instance
        String uuid = UUID.randomUUID().toString().replace("-","");
        config.setFxAdUnitId(fxAdUnitId);
        config.setUuid(uuid);
        loadedAd.put(uuid, impl);

        loadAdSequentially = true;
        impl.loadAd(activity, config);
    }

    public void showAd(final Activity activity, final AdParams params) {
        final FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        final String cpOrderId = params.getCpOrderId();
        final String fxAdUnitId = params.getAdUnitId();

        if (user == null) {
            onAdShowCompleted(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, cpOrderId);
            return;
        }
        String fxOrderId = params.getFxOrderId();
        // The entry is removed before the remaining checks, so a show that fails below still uses
        // up this id.
        final IAd impl = loadedAd.remove(fxOrderId);
        if (impl == null) {
            LogUtil.e(TAG, "showAd() with illegal fxOrderId");
            onAdShowCompleted(0, "illegal fxOrderId", fxAdUnitId, cpOrderId);
            return;
        }
        if (adUnitConfigTO == null) {
            LogUtil.e(TAG, "showAd(), configTO is null");
            onAdShowCompleted(0, "adUnitConfig is null", fxAdUnitId, cpOrderId);
            return;
        }

        int adUnitConfigId = -1;
        // The config that this ad was loaded from (its uuid is the fxOrderId) supplies the order's
        // config id.
        for (AdUnitConfigTO.Config config : adUnitConfigTO.getAdUnitConfigs()) {
            if (fxOrderId.equals(config.getUuid())) {
                adUnitConfigId = config.getAdUnitConfigId();
                break;
            }
        }

        if (adUnitConfigId == -1) {
            onAdShowCompleted(0, "no adUnitConfigId", fxAdUnitId, cpOrderId);
            return;
        }

        // The server order must be created successfully before the plugin is asked to show. On any
        // failure the plugin never sees the call.
        ApiEntity createAdOrderApi = UriHelper.getCreateAdOrderApi(activity, user.getToken(), adUnitConfigId, params);
        Response.Listener<BaseTO> listener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO response) {
                if (response == null) {
                    onAdShowCompleted(0, "empty response", fxAdUnitId, cpOrderId);
                    return;
                }
                if (!response.isSuccess()) {
                    onAdShowCompleted(0, "[" + response.getCode() + "]" + response.getMsg(), fxAdUnitId, cpOrderId);
                    return;
                }
                impl.showAd(activity, params);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onAdShowCompleted(StatusCode.NETWORK_ERROR, "network error", fxAdUnitId, cpOrderId);
            }
        };
        GsonRequest<BaseTO> request = new GsonRequest<>(Request.Method.POST, createAdOrderApi.url,
                listener, errorListener, createAdOrderApi.params, BaseTO.class);
        RequestManager.startRequest(activity, request);
    }

    @Override
    public void onAdLoadResult(int result, String msg, String fxAdUnitId, String fxOrderId) {
        // A failure during a run discards the failed id, advances the index and tries the next
        // entry. It uses the SDK's game activity, not the activity given to loadAd. Results
        // arriving with the flag off, including success, go to adCallback.
        if (loadAdSequentially && result != StatusCode.SUCCESS) {
            LogUtil.e(TAG, "onAdLoadResult " + result + ", " + fxAdUnitId + ", index=" + loadIndex);
            loadedAd.remove(fxOrderId);
            loadIndex++;
            // try load next
            loadAdSequentially(FennemexSdk.getInstance().getGameActivity(), fxAdUnitId, adUnitConfigTO);
            return;
        }
        loadAdSequentially = false;
        if (adCallback != null) {
            adCallback.onAdLoadResult(result, msg, fxAdUnitId, fxOrderId);
        }
    }

    @Override
    public void onAdShowCompleted(int result, String msg, String fxAdUnitId, String fxOrderId) {
        if (adCallback != null) adCallback.onAdShowCompleted(result, msg, fxAdUnitId, fxOrderId);
    }

    public void updateAdStatus(Context context, String fxOrderId, int adStatus) {
        final FennemexUser user = UserPluginManager.getInstance().getUser(context);
        // Without a logged-in user the request is still sent, with an empty token.
        String token = user == null ? "" : user.getToken();
        ApiEntity updateAdStatusApi = UriHelper.getUpdateAdStatusApi(context, token, fxOrderId, adStatus);
        // Both listeners ignore the outcome, so the caller learns nothing about whether the status
        // update succeeded.
        Response.Listener<BaseTO> listener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO response) {

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        GsonRequest<BaseTO> request = new GsonRequest<>(Request.Method.POST, updateAdStatusApi.url,
                listener, errorListener, updateAdStatusApi.params, BaseTO.class);
        RequestManager.startRequest(context, request);
    }
}
