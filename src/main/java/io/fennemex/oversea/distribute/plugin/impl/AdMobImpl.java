/*
 * Connects the ad plugin layer to Google Mobile Ads for three formats: rewarded video,
 * interstitial and banner. Each load takes a config whose uuid becomes the key in a per-format
 * map, and the later show looks the ad up by the params' fxOrderId, so the caller must pass that
 * uuid back as the order id. SDK listeners report results and events to AdPluginManager, while
 * showingAd links each order id to the cpOrderId that the show and close callbacks pass on.
 * Rewarded instances go into a pool after close and the next load reuses them, and the activity
 * hooks pause, resume or destroy the tracked rewarded instances.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.internal.ads.zzabe;
import com.google.android.gms.internal.ads.zzabe$_CC;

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

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdMobImpl implements IAd {

    private static final String TAG = "AdMobImpl";
    /**
     * Rewarded instances keyed by load uuid. An entry is added before the SDK load starts, so it
     * exists even when the load fails, and it stays after close until the instance is reused or
     * the activity is destroyed.
     */
    private Map<String, RewardedVideoAd> loadedAd = new HashMap<>();
    /**
     * Banners keyed by uuid, added only on a successful load and removed when the view leaves its
     * window.
     */
    private Map<String, AdView> loadedBannerAd = new HashMap<>();

    /**
     * UI configs for interstitial and banner loads, keyed by uuid and written only in onAdLoaded.
     */
    private Map<String, AdUiConfig> uiConfigs = new HashMap<>();

    /**
     * Interstitials keyed by uuid, added only once the SDK reports them loaded.
     */
    private Map<String, InterstitialAd> loadedInterAd = new HashMap<>();
    /**
     * Set by the constructor, so it holds the most recently constructed object.
     */
    static AdMobImpl INSTANCE;

    public AdMobImpl() {
        AdMobImpl.INSTANCE = this;
    }

    /**
     * Forwards the pause to every rewarded instance still keyed in loadedAd, including closed ones
     * waiting in the pool.
     */
    void onActivityPause(Activity context) {
        for (Map.Entry<String, RewardedVideoAd> entry : loadedAd.entrySet()) {
            entry.getValue().pause(context);
        }
    }

    /**
     * Walks the same entries as onActivityPause, so each instance paused there is resumed here.
     */
    void onActivityResume(Activity context) {
        for (Map.Entry<String, RewardedVideoAd> entry : loadedAd.entrySet()) {
            entry.getValue().resume(context);
        }
    }

    /**
     * Destroying every instance and clearing the maps means any later showAd for these ids reports
     * "illegal fxOrderId". The pool is cleared too: its instances, still keyed in loadedAd, were
     * destroyed above, so a later load makes a new one. The interstitials go, so none keeps the
     * activity.
     */
    void onActivityDestroy(Activity context) {
        for (Map.Entry<String, RewardedVideoAd> entry : loadedAd.entrySet()) {
            entry.getValue().destroy(context);
        }
        loadedAd.clear();
        reusableAdInstance.clear();
        loadedInterAd.clear();
    }

    /**
     * Rewarded instances whose ad has closed and that a later load may take. Each entry is also
     * still a value in loadedAd until it is reused.
     */
    private Set<RewardedVideoAd> reusableAdInstance = new HashSet<>();

    // Resets the SDK's cached rewarded video singleton so that a new instance is created.
    private void clearRewardedVideoAdInstance() {
        // Only the two reflection exceptions are caught. Each is printed and the method returns,
        // so the SDK call that follows still runs.
        try {
            Field field = zzabe.class.getDeclaredField("zzcjq");
            field.setAccessible(true);
            Object object = zzabe$_CC.zzqf();
            field.set(object, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a pooled instance when one exists, otherwise asks the SDK for one. Example: load
     * uuid A, show and close it, so its instance enters the pool; a load for uuid B then takes
     * that instance and drops the A entry from loadedAd, and loadAd stores it under B, so a show
     * for A reports illegal fxOrderId.
     */
    private RewardedVideoAd getRewardedVideoAd(Activity context) {
        if (reusableAdInstance.isEmpty()) {
            clearRewardedVideoAdInstance();
            return MobileAds.getRewardedVideoAdInstance(context);
        } else {
            // A HashSet has no order, so which pooled instance comes back is unspecified.
            RewardedVideoAd adInst = reusableAdInstance.iterator().next();
            reusableAdInstance.remove(adInst);
            // The uuid that the instance served before no longer reaches it, so a show with that
            // uuid cannot show this load's ad.
            loadedAd.values().remove(adInst);
            LogUtil.d(TAG, "reuse adInst " + adInst);

            return adInst;
        }
    }

    /**
     * Reuses or gets a rewarded instance, gives it a fresh listener bound to this config, and
     * starts the load. The outcome arrives later through onAdLoadResult.
     */
    @Override
    public void loadAd(Activity context, AdUnitConfigTO.Config config) {
        FennemexUser user = UserPluginManager.getInstance().getUser(context);
        // Without a logged-in user the load still goes ahead with an empty user id, unlike the
        // interstitial and banner loads, which stop with NOT_LOGIN.
        String userId = user != null ? user.getUserId() : "";

        final String fxAdUnitId = config.getFxAdUnitId();
        final String platformAdUnitId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();
        final RewardedVideoAd rewardedVideoAd = getRewardedVideoAd(context);
        // Replacing the listener on a reused instance drops the previous load's callbacks, so its
        // events now report this uuid and fxAdUnitId.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // Set by either onRewarded or onRewardedVideoCompleted. Because it is a field of this
            // listener, it starts false for every load, even on a reused instance.
            private boolean rewardedOrCompleted = false;

            @Override
            public void onRewardedVideoAdLoaded() {
                LogUtil.d(TAG, "onAdLoaded " + rewardedVideoAd.getMediationAdapterClassName() + ", " + uuid);
                AdPluginManager.getInstance().onAdLoadResult(StatusCode.SUCCESS, "", fxAdUnitId, uuid);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                LogUtil.d(TAG, "onRewardedVideoAdOpened " + uuid);
                AdPluginManager.getInstance().updateAdStatus(context, uuid, 1, fxAdUnitId);
                AdPluginManager.getInstance().logAdEvent(1, "dg_ad_show", fxAdUnitId, uuid);
            }

            @Override
            public void onRewardedVideoStarted() {
                LogUtil.d(TAG, "onRewardedVideoStarted " + uuid);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                LogUtil.d(TAG, "onAdShowCompleted " + rewardedOrCompleted + ", " + uuid);
                // The uuid here is the key under which showAd stored the cpOrderId, using its
                // fxOrderId. Because the entry is removed, a second close would pass a null
                // cpOrderId.
                String cpOrderId = showingAd.remove(uuid);
                // A close without reward or completion first records status 3 and then reports
                // code 0. A rewarded close reports SUCCESS only.
                if (!rewardedOrCompleted) {
                    AdPluginManager.getInstance().updateAdStatus(context, uuid, 3, fxAdUnitId);
                }
                if (this.rewardedOrCompleted) {
                    AdPluginManager.getInstance().onAdShowCompleted(StatusCode.SUCCESS, "", fxAdUnitId, cpOrderId);
                } else {
                    AdPluginManager.getInstance().onAdShowCompleted(0, "close without rewarded", fxAdUnitId, cpOrderId);
                }
                // The instance goes back to the pool only after a close, so an instance from a
                // failed or never-shown load is not reused.
                reusableAdInstance.add(rewardedVideoAd);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                LogUtil.d(TAG, "onRewarded " + rewardedVideoAd.getMediationAdapterClassName() + ", " + uuid);
                rewardedOrCompleted = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                LogUtil.d(TAG, "onRewardedVideoAdLeftApplication " + uuid);
                AdPluginManager.getInstance().logAdEvent(1, "dg_ad_click", fxAdUnitId, uuid);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                LogUtil.d(TAG, "onAdFailedToLoad " + errorCode + ", " + uuid);
                AdPluginManager.getInstance().onAdLoadResult(0, String.valueOf(errorCode), fxAdUnitId, uuid);
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.d(TAG, "onRewardedVideoCompleted " + uuid);
                rewardedOrCompleted = true;
            }
        });
//        创建广告请求。
        AdRequest.Builder builder = new AdRequest.Builder();

        // A non-null test config makes this a test request: one fixed id plus the listed AdMob
        // ids. The Facebook ids go to the static AdSettings call, so they are not tied to this
        // request.
        AdTestDeviceConfig adTestDeviceConfig = AdPluginManager.getInstance().getTestDevice(context);
        if (adTestDeviceConfig != null) {
//            测试手机的广告Id
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            List<String> admobTestDevices = adTestDeviceConfig.getAdmob();
            if (admobTestDevices != null && !admobTestDevices.isEmpty()) {
                for (String h : admobTestDevices) {
                    builder.addTestDevice(h);
                }
            }

            List<String> facebookConfigs = adTestDeviceConfig.getFacebook();
            if (facebookConfigs != null && !facebookConfigs.isEmpty()) {
                AdSettings.addTestDevices(facebookConfigs);
            }
        }

        String version = AdColony.getSDKVersion();
        LogUtil.d(TAG, "adcolony version=" + version);
        AdRequest request = builder.build();
        // Set on the instance before loadAd, so this load carries the user id and the uuid as
        // custom data.
        rewardedVideoAd.setUserId(userId);
        rewardedVideoAd.setCustomData(uuid);
        // Stored before the load finishes, so showAd can find a still-loading or failed ad and
        // report ad not load instead of illegal fxOrderId.
        loadedAd.put(uuid, rewardedVideoAd);

        LogUtil.d(TAG, "loadAd " + uuid + " --> " + rewardedVideoAd);

        rewardedVideoAd.loadAd(platformAdUnitId, request);
    }

    private Map<String, String> showingAd = new HashMap<>();

    /**
     * The params' fxOrderId must be the uuid from the load config. On success only show is called,
     * and onRewardedVideoAdClosed reports the outcome later.
     */
    @Override
    public void showAd(Activity context, AdParams params) {
        String fxOrderId = params.getFxOrderId();
        String adUnitId = params.getAdUnitId();
        String cpOrderId = params.getCpOrderId();
        // A fxOrderId that was never loaded, or whose instance was reused or destroyed, finds
        // nothing here.
        RewardedVideoAd rewardedVideoAd = loadedAd.get(fxOrderId);
        if (rewardedVideoAd == null) {
            AdPluginManager.getInstance().onAdShowCompleted(0, "illegal fxOrderId", adUnitId, cpOrderId);
            return;
        }
        if (!rewardedVideoAd.isLoaded()) {
            AdPluginManager.getInstance().onAdShowCompleted(0, "ad not load", adUnitId, cpOrderId);
        } else {
            // Recorded before show so that the close callback can find the cpOrderId.
            showingAd.put(fxOrderId, cpOrderId);
            rewardedVideoAd.show();
        }
    }

    @Override
    public int getPlatform() {
        return 1;
    }

    /**
     * Returns at once. On the new thread the AdColony mediation options are set before
     * MobileAds.initialize runs.
     */
    @Override
    public void init(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                AdColonyAppOptions adColonyAppOptions = AdColonyMediationAdapter.getAppOptions();
                adColonyAppOptions.setGDPRConsentString("1");
                adColonyAppOptions.setGDPRRequired(true);
                adColonyAppOptions.setKeepScreenOn(true);
                MobileAds.initialize(context);
            }
        }).start();
    }

    /**
     * Fails at once with NOT_LOGIN when no user is logged in. The interstitial is stored only in
     * onAdLoaded, so a show before the load finishes reports illegal fxOrderId.
     */
    @Override
    public void loadInterstitialAd(Activity context, AdUnitConfigTO.Config config, AdUiConfig adUiConfig) {
        final String fxAdUnitId = config.getFxAdUnitId();
        final String platformAdUnitId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();
        FennemexUser user = UserPluginManager.getInstance().getUser(context);
        if (user == null) {
            AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, uuid);
            return;
        }
        final InterstitialAd interAd = new InterstitialAd(context);
        interAd.setAdUnitId(platformAdUnitId);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdTestDeviceConfig adTestDeviceConfig = AdPluginManager.getInstance().getTestDevice(context);
        if (adTestDeviceConfig != null) {
//            测试手机的广告Id
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            List<String> admobTestDevices = adTestDeviceConfig.getAdmob();
            if (admobTestDevices != null && !admobTestDevices.isEmpty()) {
                for (String h : admobTestDevices) {
                    builder.addTestDevice(h);
                }
            }

            List<String> facebookConfigs = adTestDeviceConfig.getFacebook();
            if (facebookConfigs != null && !facebookConfigs.isEmpty()) {
                AdSettings.addTestDevices(facebookConfigs);
            }
        }
        AdRequest request = builder.build();

        interAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadedInterAd.put(uuid, interAd);
                uiConfigs.put(uuid, adUiConfig);
                AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.SUCCESS, "", fxAdUnitId, uuid);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil.d(TAG, "loadInterAd error " + errorCode);
                AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.AD_NOT_LOADED, "errorCode=" + errorCode, fxAdUnitId, uuid);
            }

            @Override
            public void onAdOpened() {
                LogUtil.d(TAG, "interAd onAdOpened");
                // For interstitials showingAd is read, not removed, so the entry stays after
                // close.
                String cpOrderId = showingAd.get(uuid);
                AdPluginManager.getInstance().onInterAdShow(fxAdUnitId, cpOrderId);
                AdPluginManager.getInstance().logAdEvent(3, "dg_ad_show", fxAdUnitId, uuid);
            }

            @Override
            public void onAdClosed() {
                String cpOrderId = showingAd.get(uuid);
                AdPluginManager.getInstance().onInterAdClosed(StatusCode.SUCCESS, "", fxAdUnitId, cpOrderId);
            }

            @Override
            public void onAdClicked() {
                LogUtil.d(TAG, "interAd onAdClicked");
                AdPluginManager.getInstance().logAdEvent(3, "dg_ad_click", fxAdUnitId, uuid);
            }

            @Override
            public void onAdImpression() {
                LogUtil.d(TAG, "interAd onAdImpression");
            }
        });
        interAd.loadAd(request);
    }

    /**
     * Both failure paths report through onInterAdClosed with AD_NOT_LOADED. On success the open
     * and close callbacks report later.
     */
    @Override
    public void showInterstitialAd(Activity activity, AdParams adParams) {
        String fxOrderId = adParams.getFxOrderId();
        String adUnitId = adParams.getAdUnitId();
        String cpOrderId = adParams.getCpOrderId();
        InterstitialAd interAd = loadedInterAd.get(fxOrderId);
        if (interAd == null) {
            AdPluginManager.getInstance().onInterAdClosed(StatusCode.AD_NOT_LOADED, "illegal fxOrderId", adUnitId, cpOrderId);
            return;
        }
        if (!interAd.isLoaded()) {
            AdPluginManager.getInstance().onInterAdClosed(StatusCode.AD_NOT_LOADED, "ad not load", adUnitId, cpOrderId);
        } else {
            showingAd.put(fxOrderId, cpOrderId);
            interAd.show();
        }
    }

    /**
     * Needs a logged-in user and a container in adUiConfig. If either is missing, the load ends
     * with a failure result before any view is made.
     */
    @Override
    public void loadBannerAd(Activity context, final AdUnitConfigTO.Config config, final AdUiConfig adUiConfig) {
        final String fxAdUnitId = config.getFxAdUnitId();
        final String platformAdUnitId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();
        FennemexUser user = UserPluginManager.getInstance().getUser(context);
        if (user == null) {
            AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.NOT_LOGIN, "not login", fxAdUnitId, uuid);
            return;
        }
        if (adUiConfig == null || adUiConfig.getContainer() == null) {
            AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.AD_NOT_LOADED, "adUiConfig or container not set", fxAdUnitId, uuid);
            return;
        }
        final AdView adView = new AdView(context);
        // Width and height come straight from adUiConfig and are passed to AdSize, which takes
        // them in dp.
        AdSize adSize = new AdSize(adUiConfig.getWidth(), adUiConfig.getHeight());
        adView.setAdSize(adSize);
        adView.setAdUnitId(platformAdUnitId);
        AdRequest.Builder builder = new AdRequest.Builder();

        AdTestDeviceConfig adTestDeviceConfig = AdPluginManager.getInstance().getTestDevice(context);
        if (adTestDeviceConfig != null) {
//            测试手机的广告Id
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            List<String> admobTestDevices = adTestDeviceConfig.getAdmob();
            if (admobTestDevices != null && !admobTestDevices.isEmpty()) {
                for (String h : admobTestDevices) {
                    builder.addTestDevice(h);
                }
            }

            List<String> facebookConfigs = adTestDeviceConfig.getFacebook();
            if (facebookConfigs != null && !facebookConfigs.isEmpty()) {
                AdSettings.addTestDevices(facebookConfigs);
            }
        }
        AdRequest request = builder.build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An auto-refresh fires this again for a banner already stored, watched and
                // reported.
                if (loadedBannerAd.put(uuid, adView) == adView) {
                    return;
                }
                uiConfigs.put(uuid, adUiConfig);
                // Added only once for each stored banner, because the put check above returns
                // early on a refresh.
                adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        String cpOrderId = showingAd.get(uuid);
                        AdPluginManager.getInstance().onBannerAdShow(fxAdUnitId, cpOrderId);
                        AdPluginManager.getInstance().logAdEvent(2, "dg_ad_show", fxAdUnitId, uuid);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // The banner is destroyed as soon as it leaves the window, for example
                        // when a container's removeAllViews drops it, and is no longer shown.
                        loadedBannerAd.remove(uuid);
                        try {
                            adView.destroy();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // SUCCESS is reported only on the first load of this view, not on refreshes.
                AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.SUCCESS, "", fxAdUnitId, uuid);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil.d(TAG, "loadBannerAd error " + errorCode);
                AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.AD_NOT_LOADED, "errorCode=" + errorCode, fxAdUnitId, uuid);
            }

            @Override
            public void onAdOpened() {
                LogUtil.d(TAG, "bannerAd onAdOpened");
                // The click that opens the banner is logged once, by onAdClicked.
            }

            @Override
            public void onAdClosed() {
                // The cpOrderId comes from the last showBannerAd for this uuid, or is null if the
                // banner was never shown.
                String cpOrderId = showingAd.get(uuid);
                AdPluginManager.getInstance().onBannerAdClosed(StatusCode.SUCCESS, "", fxAdUnitId, cpOrderId);
            }

            @Override
            public void onAdClicked() {
                LogUtil.d(TAG, "bannerAd onAdClicked");
                AdPluginManager.getInstance().logAdEvent(2, "dg_ad_click", fxAdUnitId, uuid);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.d(TAG, "bannerAd onAdImpression");
            }
        });

        adView.loadAd(request);
    }

    /**
     * Looks up the banner and its UI config by fxOrderId and places the banner in the container.
     * The attach listener then reports the show.
     */
    @Override
    public void showBannerAd(Activity activity, AdParams adParams) {
        String fxOrderId = adParams.getFxOrderId();
        String adUnitId = adParams.getAdUnitId();
        String cpOrderId = adParams.getCpOrderId();

        AdView adView = loadedBannerAd.get(fxOrderId);
        if (adView == null) {
            AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_NOT_LOADED, "illegal fxOrderId", adUnitId, cpOrderId);
        } else {
            AdUiConfig adUiConfig = uiConfigs.get(fxOrderId);
            if (adUiConfig == null) {
                AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "adUiConfig not found", adUnitId, cpOrderId);
            } else {
                // The order is recorded before the container check, so a missing container still
                // leaves the entry in showingAd.
                showingAd.put(fxOrderId, cpOrderId);
                ViewGroup container = adUiConfig.getContainer();
                if (container == null) {
                    AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "container or position not set", adUnitId, cpOrderId);
                    return;
                }
                // Clearing the container leaves it holding only this banner. A banner already in
                // it stays, since leaving the window destroys it.
                if (adView.getParent() != container) {
                    container.removeAllViews();
                    container.addView(adView);
                }
            }
        }
    }

    /**
     * Reports false for any method name.
     */
    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }
}
