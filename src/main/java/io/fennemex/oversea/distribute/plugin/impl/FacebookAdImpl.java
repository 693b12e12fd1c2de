/*
 * Loads and shows Facebook Audience Network rewarded video, interstitial and banner ads for the
 * plugin framework, and reports load results, shows, closes and clicks back through
 * AdPluginManager. Each ad type is loaded first and shown later. A load call creates the platform
 * ad and stores it in a map keyed by the config's uuid. The matching show call looks it up by the
 * params' fxOrderId, so show must be given the uuid from load as its id. showingAd links that id
 * to the caller's cpOrderId so the asynchronous SDK callbacks can report against it; banners are
 * destroyed when detached from the window, rewarded and interstitial ads in onActivityDestroy.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.AdUiConfig;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.data.AdTestDeviceConfig;
import io.fennemex.oversea.distribute.data.AdUnitConfigTO;
import io.fennemex.oversea.distribute.data.StatusCode;
import io.fennemex.oversea.distribute.plugin.AdPluginManager;
import io.fennemex.oversea.distribute.plugin.IAd;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FacebookAdImpl implements IAd {
    private static final String TAG = "FacebookAdImpl";
    private static final boolean DEBUG = false;
    /**
     * Holds the most recently constructed instance, assigned in the constructor; it stays null
     * until one is created.
     */
    static FacebookAdImpl INSTANCE;

    private boolean inited = false;
    private Map<String, RewardedVideoAd> loadedAd = new HashMap<>();//fxorderid, ad
    /**
     * Each show method writes here, and the listener callbacks read with the load-time uuid; only
     * the rewarded close callback removes its entry, so interstitial and banner entries stay until
     * a later show with the same id overwrites them.
     */
    private Map<String, String> showingAd = new HashMap<>(); // fxorderid, order
    private Map<String, AdView> loadedBannerAd = new HashMap<>(); // fxorderid, ad
    /**
     * Banner UI configs, saved next to loadedBannerAd on a successful banner load so showBannerAd
     * can find the container; this class never removes entries.
     */
    private Map<String, AdUiConfig> uiConfigs = new HashMap<>();
    /**
     * Interstitials keyed by uuid; an entry is added only from onAdLoaded, so a show issued before
     * loading finishes finds nothing.
     */
    private Map<String, InterstitialAd> loadedInterAd = new HashMap<>();

    public FacebookAdImpl(){
        INSTANCE = this;
    }
    @Override
    public void init(Context context){
        // Skips all setup, including test-device registration, when the SDK reports it is already
        // initialized.
        if(AudienceNetworkAds.isInitialized(context)){
            return;
        }
        AdTestDeviceConfig config = AdPluginManager.getInstance().getTestDevice(context);
        // Test devices are added before initialize is called; a missing config or an empty
        // facebook list adds none.
        if(config != null && config.getFacebook() != null && !config.getFacebook().isEmpty()){
            AdSettings.addTestDevices(config.getFacebook());
        }

        AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                        // The init result is only logged; none of the load methods check it.
                        LogUtil.d(TAG, "facebookAdImpl onInitialized " + initResult.isSuccess() + ", " + initResult.getMessage());
                    }
                })
                .initialize();
    }
    @Override
    public void loadInterstitialAd(final Activity activity, AdUnitConfigTO.Config config, AdUiConfig uiConfig) {
        final String fxAdUnitId = config.getFxAdUnitId();
        final String adId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();

        // Interstitial loads require a logged-in user; without one the load fails with NOT_LOGIN
        // and no ad is created.
        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        if(user == null){
            AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, uuid);
            return;
        }

        final InterstitialAd interstitialAd = new InterstitialAd(
                activity,
                adId);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Reads with the uuid captured at load, so the cpOrderId is found only if
                // showInterstitialAd was called with that uuid as fxOrderId; otherwise the manager
                // receives null.
                String cpOrderId = showingAd.get(uuid);
                AdPluginManager.getInstance().onInterAdShow(fxAdUnitId, cpOrderId);
                // Event category 3 is passed for every interstitial event in this class, as 1 is
                // for rewarded and 2 for banner events.
                AdPluginManager.getInstance().logAdEvent(3, "dg_ad_show", fxAdUnitId, uuid);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                String cpOrderId = showingAd.get(uuid);
                AdPluginManager.getInstance().onInterAdClosed(StatusCode.SUCCESS, "FacebookAdImpl", fxAdUnitId, cpOrderId);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Load failures go through the load-result path with AD_NOT_LOADED; the error code
                // and message are joined without a separator, and a null error adds nothing.
                AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.AD_NOT_LOADED, "facebook ad error " + (adError != null ? adError.getErrorCode() + adError.getErrorMessage() : ""), fxAdUnitId, uuid);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Stored before success is reported, so a show triggered from the success callback
                // can already find it.
                loadedInterAd.put(uuid, interstitialAd);
                AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.SUCCESS, "FacebookAdImpl", fxAdUnitId, uuid);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.d(TAG, "facebook interAd onAdClicked");
                AdPluginManager.getInstance().logAdEvent(3, "dg_ad_click", fxAdUnitId, uuid);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.d(TAG, "facebook interAd onLoggingImpression");
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitialAd(final Activity activity, AdParams params) {
        final String fxOrderId = params.getFxOrderId();
        final String adUnitId = params.getAdUnitId();
        final String cpOrderId = params.getCpOrderId();

        InterstitialAd interstitialAd = loadedInterAd.get(fxOrderId);
        if(interstitialAd == null){
            // A missing entry means the load never succeeded or the activity was destroyed; the
            // failure is reported as a close, not as a load result.
            AdPluginManager.getInstance().onInterAdClosed(StatusCode.AD_NOT_LOADED, "FacebookAdImpl" + "illegal fxOrderId", adUnitId, cpOrderId);
            return;
        }
        // A stored ad can still report not loaded; that case also goes out as a close with
        // AD_NOT_LOADED, and nothing is shown.
        if(!interstitialAd.isAdLoaded()){
            AdPluginManager.getInstance().onInterAdClosed(StatusCode.AD_NOT_LOADED, "FacebookAdImpl" + "ad not load", adUnitId, cpOrderId);
        }else{
            // The cpOrderId is recorded before show() so the displayed and dismissed callbacks can
            // read it.
            showingAd.put(fxOrderId, cpOrderId);
            interstitialAd.show();
        }
    }

    @Override
    public void loadBannerAd(final Activity activity, AdUnitConfigTO.Config config, AdUiConfig uiConfig) {
        final String fxAdUnitId = config.getFxAdUnitId();
        String adId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();

        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        // Banners also need a logged-in user and fail with NOT_LOGIN otherwise.
        if(user == null){
            AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, uuid);
            return;
        }

        // The size comes straight from uiConfig's width and height, so uiConfig must be non-null
        // here even though it is only saved after loading.
        final AdView adView = new AdView(activity, adId, new AdSize(uiConfig.getWidth(), uiConfig.getHeight()));
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.AD_NOT_LOADED, "facebook bannerAd error " + (adError != null ? adError.getErrorCode() + adError.getErrorMessage() : ""), fxAdUnitId, uuid);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The view and its uiConfig are saved under the uuid only on success; showBannerAd
                // needs both and fails with AD_SHOW_FAILED if either is missing.
                loadedBannerAd.put(uuid, adView);
                uiConfigs.put(uuid, uiConfig);
                // Added only after a successful load; its detach handler is the only place in this
                // class where banners are released, since onActivityDestroy does not touch them.
                adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Leaving the window destroys the banner, so it is no longer shown.
                        loadedBannerAd.remove(uuid);
                        try{
                            // Wrapped so a failure during teardown is only printed and does not
                            // escape the detach callback.
                            adView.destroy();
                        } catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
                AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.SUCCESS, "FacebookAdImpl", fxAdUnitId, uuid);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.d(TAG, "facebook bannerAd onAdClicked");
                AdPluginManager.getInstance().logAdEvent(2, "dg_ad_click", fxAdUnitId, uuid);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.d(TAG, "facebook bannerAd onLoggingImpression");
                // For banners the impression callback logs the show event, while interstitials log
                // it on display.
                AdPluginManager.getInstance().logAdEvent(2, "dg_ad_show", fxAdUnitId, uuid);

            }
        });

        adView.loadAd();
    }

    @Override
    public void showBannerAd(final Activity activity, AdParams params) {
        final String fxOrderId = params.getFxOrderId();
        final String adUnitId = params.getAdUnitId();
        final String cpOrderId = params.getCpOrderId();

        final AdView adView = loadedBannerAd.get(fxOrderId);
        if(adView == null){
            AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "illegal fxOrderId", adUnitId, cpOrderId);
            return;
        }
        AdUiConfig uiConfig = uiConfigs.get(fxOrderId);
        if(uiConfig == null){
            AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "adUiConfig not found", adUnitId, cpOrderId);
            return;
        }
        // Recorded before the container check, so the entry stays in showingAd even when the show
        // then fails for a missing container.
        showingAd.put(fxOrderId, cpOrderId);
        ViewGroup viewGroup = uiConfig.getContainer();
        if(viewGroup != null){
            // Any previous banner is removed first, so the container holds exactly one ad view. A
            // banner already in it stays, since leaving the window destroys it.
            if(adView.getParent() != viewGroup){
                viewGroup.removeAllViews();
                viewGroup.addView(adView);
            }
        } else {
            AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "container or position not set", adUnitId, cpOrderId);
        }

    }

    @Override
    public void loadAd(Activity activity, final AdUnitConfigTO.Config config){
        FennemexUser user = UserPluginManager.getInstance().getUser(activity);
        // Unlike the other loads, rewarded loads proceed without a user; the reward data then
        // carries an empty user id.
        final String userId = user != null ? user.getUserId() : "";
        final String fxAdUnitId = config.getFxAdUnitId();
        final String adId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();

        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(activity, adId);

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            // The flag belongs to this listener instance, so each load tracks its own completion,
            // starting from false.
            boolean rewardedOrCompleted = false;
            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.d(TAG, "onRewardedVideoCompleted");
                rewardedOrCompleted = true;
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.d(TAG, "onLoggingImpression");
            }

            @Override
            public void onRewardedVideoClosed() {
                LogUtil.d(TAG, "onAdClosed "+rewardedOrCompleted+", "+uuid);
                //cpOrderId可能为空
                String cpOrderId = showingAd.remove(uuid);
                // Status 2 is sent when the video completed and 3 when it closed early, after 1
                // was sent at show time; the result code is SUCCESS or 0 to match.
                AdPluginManager.getInstance().updateAdStatus(activity, uuid, rewardedOrCompleted ? 2 : 3, fxAdUnitId);
                if(rewardedOrCompleted){
                    AdPluginManager.getInstance().onAdShowCompleted(StatusCode.SUCCESS, "FacebookAdImpl", fxAdUnitId, cpOrderId);
                } else {
                    AdPluginManager.getInstance().onAdShowCompleted(0, "FacebookAdImpl"+"not rewarded", fxAdUnitId, cpOrderId);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.d(TAG, "onError " + ad.getPlacementId() + ", "+adError.getErrorCode()+", "+adError.getErrorMessage());
                // A load failure is reported with code 0, but the ad stays in loadedAd, so a later
                // show reaches the isAdLoaded check rather than the illegal-id case.
                AdPluginManager.getInstance().onAdLoadResult(0, "FacebookAdImpl" + adError.getErrorCode() + "," + adError.getErrorMessage(), fxAdUnitId, uuid);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.d(TAG, "onAdLoaded " + uuid);
                AdPluginManager.getInstance().onAdLoadResult(StatusCode.SUCCESS, "FacebookAdImpl", fxAdUnitId, uuid);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.d(TAG, "onAdLoaded " + uuid);
                AdPluginManager.getInstance().logAdEvent(1, "dg_ad_click", fxAdUnitId, uuid);
            }
        };

        rewardedVideoAd.setAdListener(rewardedVideoAdListener);


        rewardedVideoAd.setRewardData(new RewardData(userId, uuid));

        // Unlike interstitials and banners, the rewarded ad is stored before loading starts, so
        // showAd can find it while loading is still pending and reports "ad not loaded".
        loadedAd.put(uuid, rewardedVideoAd);

        rewardedVideoAd.loadAd();
    }
    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method name as unsupported.
        return false;
    }

    @Override
    public int getPlatform(){
        return 2;
    }

    @Override
    public void showAd(Activity activity, AdParams adParams){
        String fxOrderId = adParams.getFxOrderId();
        String fxAdUnitId = adParams.getAdUnitId();
        String cpOrderId = adParams.getCpOrderId();

        // Checks run in order: unknown id, not yet loaded, then invalidated; each failure is
        // reported as a completed show with code 0 and nothing is shown.
        RewardedVideoAd rewardedVideoAd = loadedAd.get(fxOrderId);
        if(rewardedVideoAd == null){
            AdPluginManager.getInstance().onAdShowCompleted(0, "FacebookAdImpl"+"illegal fxOrderId", fxAdUnitId, cpOrderId);
            return;
        }

        if(!rewardedVideoAd.isAdLoaded()){
            AdPluginManager.getInstance().onAdShowCompleted(0, "FacebookAdImpl"+"ad not loaded", fxAdUnitId, cpOrderId);
            return;
        }
        if(rewardedVideoAd.isAdInvalidated()){
            AdPluginManager.getInstance().onAdShowCompleted(0, "FacebookAdImpl"+"ad out-of-date", fxAdUnitId, cpOrderId);
            return;
        }
        // The order link is saved before show() so the close callback can remove it; status 1 and
        // the show event are sent right after show() returns, not from an SDK callback.
        showingAd.put(fxOrderId, cpOrderId);
        rewardedVideoAd.show();
        AdPluginManager.getInstance().updateAdStatus(activity, fxOrderId, 1, fxAdUnitId);
        AdPluginManager.getInstance().logAdEvent(1, "dg_ad_show", fxAdUnitId, fxOrderId);
    }

    /**
     * Rewarded and interstitial ads are destroyed here. After the maps are cleared, showAd and
     * showInterstitialAd report "illegal fxOrderId" for those ids.
     */
    void onActivityDestroy(Activity activity) {
        LogUtil.d(TAG, "onActivityDestroy");
        // Each stored ad is destroyed before its map is cleared; banners are not handled here
        // because their detach listener destroys them.
        Set<Map.Entry<String, RewardedVideoAd>> entries = loadedAd.entrySet();
        for (Map.Entry<String, RewardedVideoAd> entry : entries) {
            entry.getValue().destroy();
        }
        loadedAd.clear();
        for (InterstitialAd interstitialAd : loadedInterAd.values()) {
            interstitialAd.destroy();
        }
        loadedInterAd.clear();
    }
}
