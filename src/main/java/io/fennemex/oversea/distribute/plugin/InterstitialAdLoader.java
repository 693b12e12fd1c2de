/*
 * Loads and shows an interstitial ad for one ad unit id using a waterfall. loadAd fetches the
 * unit's configuration from the server, sorts its entries by priority and asks the matching ad
 * plugin for each entry in turn. When onInterAdLoadResult reports a failure during that run, it
 * moves on to the next entry; a success or an exhausted list is forwarded to the callback taken
 * from AdPluginManager. Each attempt gets a uuid that maps to its plugin in loadedAd, and showAd
 * finds the plugin by that id, so a load must have succeeded first.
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
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.InterstitialAdCallback;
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

public class InterstitialAdLoader implements InterstitialAdCallback {
    private static final String TAG = "InterAdLoader";
    /**
     * Position in the sorted config list of the entry now being tried; reset to 0 for each fetched
     * configuration.
     */
    private int loadIndex = 0;
    private Activity activity;
    private String fxAdUnitId;
    private AdUiConfig adUiConfig;
    private InterstitialAdCallback adCallback;
    private AdUnitConfigTO adUnitConfigTO;
    /**
     * True while a plugin attempt is outstanding. It decides whether a failed load result moves to
     * the next entry or is reported to adCallback.
     */
    private boolean loadAdSequentially = false;
    /**
     * Keyed by per-attempt uuid. onInterAdLoadResult removes entries and showAd looks them up by
     * fxOrderId, so the uuid is what must come back as the order id.
     */
    private Map<String, IAd> loadedAd = new HashMap<>();
    public InterstitialAdLoader(Activity activity, String fxAdUnitId, AdUiConfig adUiConfig){
        this.activity = activity;
        this.fxAdUnitId = fxAdUnitId;
        this.adUiConfig = adUiConfig;
        this.adCallback = AdPluginManager.getInstance().getInterstitialAdCallback();
    }
    public void loadAd(){
        // Early failures go through onInterAdLoadResult; with no waterfall running, they are
        // forwarded straight to adCallback.
        if(AdPluginManager.getInstance().notImpl()){
            onInterAdLoadResult(StatusCode.NOT_IMPL, "not impl", fxAdUnitId, "");
            return;
        }
        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        if(user==null){
            onInterAdLoadResult(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, "");
            return;
        }
        ApiEntity apiEntity = UriHelper.getAdUnitConfig(activity, user.getToken(), fxAdUnitId);
        Type type = new TypeToken<BaseTO<AdUnitConfigTO>>(){}.getType();
        Response.Listener<BaseTO<AdUnitConfigTO>> listener = new Response.Listener<BaseTO<AdUnitConfigTO>>() {
            @Override
            public void onResponse(BaseTO<AdUnitConfigTO> response) {
                if(response == null){
                    onInterAdLoadResult(StatusCode.RESPONSE_ERROR, "empty response", fxAdUnitId, "");
                    return;
                }
                if(response.isSuccess() && response.getData()!=null){
                    AdUnitConfigTO configTO = response.getData();
                    //sort by priority; bigger the sort, more prior it is
                    Collections.sort(configTO.getAdUnitConfigs(), new Comparator<AdUnitConfigTO.Config>() {
                        @Override
                        public int compare(AdUnitConfigTO.Config o1, AdUnitConfigTO.Config o2) {
                            return (int) Math.signum(o2.getSort()-o1.getSort());
                        }
                    });

                    // Stored before the first attempt because onInterAdLoadResult resumes the
                    // waterfall from this field and showAd requires it.
                    adUnitConfigTO = configTO;
                    loadIndex = 0;
                    loadAdSequentially(activity, fxAdUnitId, configTO, "");
                }else{
                    onInterAdLoadResult(StatusCode.RESPONSE_ERROR, "["+response.getCode()+"]"+response.getMsg(), fxAdUnitId, "");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onInterAdLoadResult(StatusCode.NETWORK_ERROR, "network error", fxAdUnitId, "");
            }
        };
        GsonRequest<BaseTO<AdUnitConfigTO>> request = new GsonRequest<>(Request.Method.POST, apiEntity.url, listener, errorListener, apiEntity.params, type);
        RequestManager.startRequest(activity, request);

    }

    private void loadAdSequentially(Activity activity, String fxAdUnitId,AdUnitConfigTO config, String lastError){
        LogUtil.d(TAG, "loadAdSequentially, "+ loadIndex+", config="+config);
        // A null config or an index past the end ends the waterfall as a failure carrying the last
        // error.
        if(config != null && loadIndex <config.getAdUnitConfigs().size()){
            AdUnitConfigTO.Config unitConfig = config.getAdUnitConfigs().get(loadIndex);
            IAd adPlugin = AdPluginManager.getInstance().getImplByPlatform(unitConfig.getAdPlatformId());
            // An entry whose platform has no plugin is skipped at once by recursing with the next
            // index.
            if(adPlugin == null){
                LogUtil.d(TAG, "no impl for platform "+unitConfig.getAdPlatformId());
                loadIndex++;
                loadAdSequentially(activity, fxAdUnitId, config, "no impl for platform "+unitConfig.getAdPlatformId());
                return;
            }
            // A fresh 32-character hex id for each attempt, written into the entry handed to the
            // plugin and recorded in loadedAd.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            unitConfig.setFxAdUnitId(fxAdUnitId);
            unitConfig.setUuid(uuid);
            loadedAd.put(uuid, adPlugin);
            // Set before calling the plugin, so a failure reported back even during
            // loadInterstitialAd still advances the waterfall.
            loadAdSequentially = true;
            LogUtil.d(TAG, "loadAdSequentially with "+adPlugin);
            adPlugin.loadInterstitialAd(activity,unitConfig, adUiConfig);
        }else{
            // Cleared before reporting, so onInterAdLoadResult takes its forwarding branch instead
            // of retrying.
            loadAdSequentially = false;
            onInterAdLoadResult(StatusCode.AD_NOT_LOADED, "load ad failed "+lastError, fxAdUnitId, "");
        }
    }

    public void showAd(Activity activity, AdParams adParams) {
        String cpOrderId = adParams.getCpOrderId();
        String configFxAdUnitId = adParams.getAdUnitId();
        // Checks run in order: unit id match, loaded configuration, known order id, logged-in
        // user. Each failure is reported through onInterAdClosed with the caller's cpOrderId.
        if(!TextUtils.equals(fxAdUnitId, configFxAdUnitId)){
            LogUtil.e(TAG, "showAd(), fxAdUnitId required:"+fxAdUnitId+", but found:"+configFxAdUnitId);
            onInterAdClosed(StatusCode.AD_SHOW_FAILED,"fxAdUnitId is unmatched",configFxAdUnitId, cpOrderId);
            return;
        }
        if(adUnitConfigTO == null){
            LogUtil.e(TAG, "showAd(), configTO is null");
            onInterAdClosed(StatusCode.AD_SHOW_FAILED,"adUnitConfig is null",configFxAdUnitId, cpOrderId);
            return;
        }
        String fxOrderId = adParams.getFxOrderId();
        IAd ad = loadedAd.get(fxOrderId);
        if(ad == null){
            LogUtil.e(TAG, "showAd() with illegal fxOrderId");
            onInterAdClosed(StatusCode.AD_SHOW_FAILED, "illegal fxOrderId", configFxAdUnitId, cpOrderId);
            return;
        }
        FennemexUser user = UserPluginManager.getInstance().getUser(activity);

        if(user == null){
            onInterAdClosed(StatusCode.NOT_LOGIN, "not login", configFxAdUnitId, cpOrderId);
            return;
        }
        ad.showInterstitialAd(activity, adParams);

    }


    @Override
    public void onInterAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
        //load sequentially
        if(loadAdSequentially && code != StatusCode.SUCCESS){
            LogUtil.e(TAG, "onInterAdLoadResult "+code+", "+msg+", "+fxAdUnitId+", index="+loadIndex);
            if(!TextUtils.isEmpty(fxOrderId)){
                loadedAd.remove(fxOrderId);
            }
            loadIndex++;
            // Resumes with the stored configuration and the constructor's activity, not any
            // activity passed later to showAd.
            loadAdSequentially(activity, fxAdUnitId, adUnitConfigTO, code+", "+msg);

        }else{
            loadAdSequentially = false;
            if(adCallback != null){
                adCallback.onInterAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
            }
        }
    }

    @Override
    public void onInterAdShow(String fxOrderId, String fxAdUnitId) {
        if(adCallback != null){
            adCallback.onInterAdShow(fxOrderId, fxAdUnitId);
        }
    }

    @Override
    public void onInterAdClosed(int code, String msg, String fxAdUnitId, String cpOrderId) {
        LogUtil.d(TAG,"onInterAdClosed "+ code+", " +msg+", "+fxAdUnitId+", "+cpOrderId);
        if(adCallback != null){
            adCallback.onInterAdClosed(code, msg, fxAdUnitId, cpOrderId);
        }
    }
}
