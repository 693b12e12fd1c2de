/*
 * Routes ad requests from the game to one loader per ad unit, and routes result events back to
 * those loaders, as a process-wide singleton. init() loads the ad plugins, watches login results
 * and initialises each plugin; loaders later pick a plugin through getImplByPlatform(). Three maps
 * keyed by ad unit id hold the rewarded, interstitial and banner loaders. The manager also
 * implements the three callback interfaces and passes each event to the loader registered for that
 * unit id. The set*Callback methods wrap the game's callbacks so that a failed load or a finished
 * ad also drops the loader from its map, letting the next load for that unit start fresh.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.fennemex.oversea.distribute.AdCallback;
import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.AdUiConfig;
import io.fennemex.oversea.distribute.BannerAdCallback;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.InterstitialAdCallback;
import io.fennemex.oversea.distribute.LoginCallback;
import io.fennemex.oversea.distribute.data.AdTestDeviceConfig;
import io.fennemex.oversea.distribute.data.StatusCode;
import io.fennemex.oversea.distribute.util.IoUtil;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPluginManager implements AdCallback, InterstitialAdCallback, BannerAdCallback {
    private static final String TAG = "AdPluginManager";
    /**
     * Ad plugins returned by PluginFactory in init(); stays null until init() runs, and notImpl()
     * treats null and empty alike.
     */
    private List<IAd> adImpls;
    /**
     * Rewarded-ad loaders by ad unit id; an entry marks a unit as loading or loaded, and loadAd()
     * refuses a unit that already has one.
     */
    private Map<String, AdLoader> adLoaderMap = new HashMap<>();
    /**
     * Interstitial loaders by ad unit id; unlike the rewarded map, an existing entry is reused by
     * loadInterstitialAd() rather than refused.
     */
    private Map<String, InterstitialAdLoader> interAdLoaderMap = new HashMap<>();
    private Map<String, BannerAdLoader> bannerAdLoaderMap = new HashMap<>();
    /**
     * Last user seen by the login listener, compared by user id to detect an account switch.
     */
    private FennemexUser preUser = null;

    private AdPluginManager() {
    }

    /**
     * Must run before any load, since it fills adImpls and registers the login listener. If no
     * plugin is found it returns early, so no listener is registered and BannerAdLoader then
     * reports NOT_IMPL for every load.
     */
    public void init(Context context) {
        adImpls = PluginFactory.getInstance().initPlugin(context,
                IPlugin.PLUGIN_TYPE_AD, IAd.class);
        if (notImpl()) {
            LogUtil.e(TAG, "no ad impl initialized");
            return;
        }

        InternalCallbacks.register(LoginCallback.class, new LoginCallback() {
            @Override
            public void onLoginSuccess(FennemexUser user) {
                // The first successful login only records the user; the maps are cleared only when
                // a later login carries a different user id.
                if (preUser != null) {
                    if (!preUser.getUserId().equals(user.getUserId())) {
                        // 使用不同账号登陆时清除已经加载的广告，避免影响激励逻辑
                        adLoaderMap.clear();
                        interAdLoaderMap.clear();
                    }
                }
                preUser = user;
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginFailure(int code, String msg) {

            }
        });

        for (IAd impl : adImpls) {
            impl.init(context);
        }
    }

    /**
     * Package-private check used by the loaders; true before init() or when no ad plugin was
     * found.
     */
    boolean notImpl() {
        return adImpls == null || adImpls.isEmpty();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static AdPluginManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Only one rewarded loader per unit: a second call while an entry exists is logged and
     * ignored. The entry goes away through the wrapped callback when a load fails or a show
     * completes, which is what lets the next loadAd() for that unit proceed.
     */
    public void loadAd(Activity activity, String fxAdUnitId) {
        if (adLoaderMap.containsKey(fxAdUnitId)) {
            Log.e(TAG, "previous ad " + fxAdUnitId + " is still loading");
            return;
        }

        AdLoader adLoader = new AdLoader(activity, fxAdUnitId);
        adLoaderMap.put(fxAdUnitId, adLoader);
        adLoader.loadAd();
    }

    /**
     * With no loader for the unit, the failure is reported as AD_NOT_LOADED through the wrapped
     * callback, with an empty message and the game's cpOrderId in the order id slot.
     */
    public void showAd(Activity activity, AdParams params) {
        String cpOrderId = params.getCpOrderId();
        String fxAdUnitId = params.getAdUnitId();
        AdLoader adLoader = adLoaderMap.get(fxAdUnitId);
        if (adLoader == null) {
            Log.e(TAG, "cannot find adLoader for unitId:" + fxAdUnitId);
            if (adCallback != null) {
                adCallback.onAdShowCompleted(StatusCode.AD_NOT_LOADED, "", fxAdUnitId, cpOrderId);
            }
            return;
        }

        adLoader.showAd(activity, params);
    }

    /**
     * Returns the first plugin whose platform id matches, or null when none does; BannerAdLoader
     * treats null as a signal to skip that platform.
     */
    IAd getImplByPlatform(int platform) {
        for (IAd ad : adImpls) {
            if (ad.getPlatform() == platform) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Event dispatch by ad unit id: an event for a unit with no loader, for example after an
     * account switch cleared the map, is logged and dropped.
     */
    @Override
    public void onAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onAdLoadResult " + code + ", " + msg + ", " + fxAdUnitId + ", " + fxOrderId);
        AdLoader adLoader = adLoaderMap.get(fxAdUnitId);
        if (null != adLoader) {
            adLoader.onAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
        }
    }

    @Override
    public void onAdShowCompleted(int code, String msg, String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onAdShowCompleted " + code + ", " + msg + ", " + fxAdUnitId + ", " + fxOrderId);
        AdLoader adLoader = adLoaderMap.get(fxAdUnitId);
        if (null != adLoader) {
            adLoader.onAdShowCompleted(code, msg, fxAdUnitId, fxOrderId);
        }
    }

    /**
     * Returns the parsed test device config, or null when the file is absent, its text is empty,
     * or reading or parsing throws.
     */
    public AdTestDeviceConfig getTestDevice(Context context) {
        try {
            File configFile = getTestDeviceFile(context);
            if (!configFile.exists()) {
                return null;
            }
            InputStream ins = new FileInputStream(configFile);
            String text = IoUtil.readTextStream(ins, "UTF-8");
            if (!TextUtils.isEmpty(text)) {
                return new Gson().fromJson(text, AdTestDeviceConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * testdevices.json in the app-specific external files directory; getTestDevice() and
     * setTestDevice() share this path.
     */
    private File getTestDeviceFile(Context context) {
        return new File(context.getExternalFilesDir(null), "testdevices.json");
    }

    /**
     * Writes the config as UTF-8 JSON, creating the directory first; any exception is printed and
     * swallowed, so the caller gets no sign of failure.
     */
    public void setTestDevice(Context context, AdTestDeviceConfig config) {
        try {
            File configFile = getTestDeviceFile(context);
            if (!configFile.getParentFile().exists()) {
                configFile.getParentFile().mkdirs();
            }
            IoUtil.saveFile(configFile, new Gson().toJson(config), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwarded only while a rewarded loader for the unit still exists; the context is passed
     * through to it.
     */
    public void updateAdStatus(Context context, String fxOrderId, int status, String fxAdUnitId) {
        LogUtil.d(TAG, "updateAdStatus " + fxOrderId + ", " + status);
        AdLoader adLoader = adLoaderMap.get(fxAdUnitId);
        if (null != adLoader) {
            adLoader.updateAdStatus(context, fxOrderId, status);
        }
    }

    private AdCallback adCallback;

    /**
     * Wraps the game's callback: a non-SUCCESS load result removes the loader so the unit can be
     * loaded again, while a successful one keeps it so showAd() can find it.
     */
    public void setAdCallback(final AdCallback callback) {
        this.adCallback = new AdCallback() {
            @Override
            public void onAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
                if (code != StatusCode.SUCCESS) {
                    removeAdLoader(fxAdUnitId);
                }
                callback.onAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
            }

            @Override
            public void onAdShowCompleted(int code, String msg, String fxAdUnitId, String fxOrderId) {
                // Removal precedes forwarding, so a loadAd() for this unit made from inside
                // onAdShowCompleted is not refused by the still-loading check.
                removeAdLoader(fxAdUnitId);
                callback.onAdShowCompleted(code, msg, fxAdUnitId, fxOrderId);
            }
        };
    }

    public AdCallback getAdCallback() {
        return this.adCallback;
    }

    private void removeAdLoader(String fxAdUnitId) {
        LogUtil.d(TAG, "removeAdLoader " + fxAdUnitId);
        adLoaderMap.remove(fxAdUnitId);
    }

    private InterstitialAdCallback interstitialAdCallback;

    /**
     * Same wrapping as setAdCallback: removal comes before the close is forwarded, so the game
     * may call loadInterstitialAd() for the same unit from inside onInterAdClosed.
     */
    public void setInterstitialAdCallback(final InterstitialAdCallback callback) {
        this.interstitialAdCallback = new InterstitialAdCallback() {
            @Override
            public void onInterAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
                // A successful load keeps the loader in interAdLoaderMap so showInterstitialAd()
                // can find it later.
                if (code != StatusCode.SUCCESS) {//failure result
                    removeInterAdLoader(fxAdUnitId);
                }
                callback.onInterAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
            }

            // Show events pass straight through; the loader stays until the close event removes
            // it.
            @Override
            public void onInterAdShow(String fxAdUnitId, String fxOrderId) {
                callback.onInterAdShow(fxAdUnitId, fxOrderId);
            }

            @Override
            public void onInterAdClosed(int code, String msg, String fxAdUnitId, String fxOrderId) {
                removeInterAdLoader(fxAdUnitId);
                callback.onInterAdClosed(code, msg, fxAdUnitId, fxOrderId);
            }
        };
    }

    public InterstitialAdCallback getInterstitialAdCallback() {
        return this.interstitialAdCallback;
    }

    /**
     * Repeated calls for one unit run loadAd() again on the same loader object rather than
     * creating a new one.
     */
    public void loadInterstitialAd(Activity activity, String fxAdUnitId, AdUiConfig config) {
        InterstitialAdLoader loader = interAdLoaderMap.get(fxAdUnitId);
        if (loader != null) {
            Log.d(TAG, "load " + fxAdUnitId + " with previous loader");
        } else {
            loader = new InterstitialAdLoader(activity, fxAdUnitId, config);
            interAdLoaderMap.put(fxAdUnitId, loader);
        }
        loader.loadAd();
    }

    /**
     * A missing loader is reported as a close with AD_SHOW_FAILED through the wrapper, so the game
     * receives the same closing event it gets after a real show.
     */
    public void showInterstitialAd(Activity activity, AdParams params) {
        String cpOrderId = params.getCpOrderId();
        String fxAdUnitId = params.getAdUnitId();
        InterstitialAdLoader loader = interAdLoaderMap.get(fxAdUnitId);
        if (loader == null) {
            String error = "cannot find adLoader for unitId:" + fxAdUnitId;
            Log.e(TAG, error);
            if (interstitialAdCallback != null) {
                interstitialAdCallback.onInterAdClosed(StatusCode.AD_SHOW_FAILED, error, fxAdUnitId, cpOrderId);
            }
            return;
        }

        loader.showAd(activity, params);
    }

    private void removeInterAdLoader(String fxAdUnitId) {
        LogUtil.d(TAG, "removeInterAdLoader " + fxAdUnitId);
        interAdLoaderMap.remove(fxAdUnitId);
    }

    @Override
    public void onInterAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onInterAdLoadResult " + code + ", " + msg + ", " + fxAdUnitId + ", " + fxOrderId);
        InterstitialAdLoader loader = interAdLoaderMap.get(fxAdUnitId);
        if (null != loader) {
            loader.onInterAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
        }
    }

    @Override
    public void onInterAdShow(String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onInterAdShow " + fxAdUnitId + ", " + fxOrderId);
        InterstitialAdLoader loader = interAdLoaderMap.get(fxAdUnitId);
        if (null != loader) {
            loader.onInterAdShow(fxAdUnitId, fxOrderId);
        }
    }

    @Override
    public void onInterAdClosed(int code, String msg, String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onInterAdClosed " + code + ", " + msg + ", " + fxAdUnitId + ", " + fxOrderId);
        InterstitialAdLoader loader = interAdLoaderMap.get(fxAdUnitId);
        if (null != loader) {
            loader.onInterAdClosed(code, msg, fxAdUnitId, fxOrderId);
        }
    }

    /**
     * Banner events are dispatched by ad unit id in the same way; a unit with no loader drops the
     * event after logging it.
     */
    @Override
    public void onBannerAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onBannerAdLoadResult " + code + ", " + msg + ", " + fxAdUnitId + ", " + fxOrderId);
        BannerAdLoader loader = bannerAdLoaderMap.get(fxAdUnitId);
        if (null != loader) {
            loader.onBannerAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
        }
    }

    @Override
    public void onBannerAdShow(String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onBannerAdShow " + fxAdUnitId + ", " + fxOrderId);
        BannerAdLoader loader = bannerAdLoaderMap.get(fxAdUnitId);
        if (null != loader) {
            loader.onBannerAdShow(fxAdUnitId, fxOrderId);
        }
    }

    @Override
    public void onBannerAdClosed(int code, String msg, String fxAdUnitId, String fxOrderId) {
        LogUtil.d(TAG, "onBannerAdClosed " + code + ", " + msg + ", " + fxAdUnitId + ", " + fxOrderId);
        BannerAdLoader loader = bannerAdLoaderMap.get(fxAdUnitId);
        if (null != loader) {
            loader.onBannerAdClosed(code, msg, fxAdUnitId, fxOrderId);
        }
    }

    private void removeBannerAdLoader(String fxAdUnitId) {
        LogUtil.d(TAG, "removeBannerAdLoader " + fxAdUnitId);
        bannerAdLoaderMap.remove(fxAdUnitId);
    }

    private BannerAdCallback bannerAdCallback;

    /**
     * BannerAdLoader copies the current banner wrapper in its constructor, so this must be set
     * before loadBannerAd() creates a loader; a loader built earlier keeps a null callback and
     * reports nothing to the game.
     */
    public void setBannerAdCallback(final BannerAdCallback callback) {
        this.bannerAdCallback = new BannerAdCallback() {
            @Override
            public void onBannerAdLoadResult(int code, String msg, String fxAdUnitId, String fxOrderId) {
                if (code != StatusCode.SUCCESS) {//failure result
                    removeBannerAdLoader(fxAdUnitId);
                }
                callback.onBannerAdLoadResult(code, msg, fxAdUnitId, fxOrderId);
            }

            @Override
            public void onBannerAdShow(String fxAdUnitId, String fxOrderId) {
                callback.onBannerAdShow(fxAdUnitId, fxOrderId);
            }

            @Override
            public void onBannerAdClosed(int code, String msg, String fxAdUnitId, String fxOrderId) {
                // Removal comes before forwarding, so the game may call loadBannerAd() for the
                // same unit from inside this callback.
                removeBannerAdLoader(fxAdUnitId);
                callback.onBannerAdClosed(code, msg, fxAdUnitId, fxOrderId);
            }
        };
    }

    public BannerAdCallback getBannerAdCallback() {
        return this.bannerAdCallback;
    }

    /**
     * An existing loader is reused, and BannerAdLoader.loadAd() resets its waterfall index, so a
     * repeated call restarts from the highest-priority platform.
     */
    public void loadBannerAd(Activity activity, String fxAdUnitId, AdUiConfig config) {
        BannerAdLoader loader = bannerAdLoaderMap.get(fxAdUnitId);
        if (loader != null) {
            Log.d(TAG, "load banner" + fxAdUnitId + " with previous loader");
        } else {
            loader = new BannerAdLoader(activity, fxAdUnitId, config);
            bannerAdLoaderMap.put(fxAdUnitId, loader);
        }
        loader.loadAd();
    }

    /**
     * A missing loader becomes an AD_SHOW_FAILED close through the wrapper, whose removal step
     * then finds nothing to remove.
     */
    public void showBannerAd(Activity activity, AdParams params) {
        String cpOrderId = params.getCpOrderId();
        String fxAdUnitId = params.getAdUnitId();
        BannerAdLoader loader = bannerAdLoaderMap.get(fxAdUnitId);
        if (loader == null) {
            String error = "cannot find bannerAdLoader for unitId:" + fxAdUnitId;
            Log.e(TAG, error);
            if (bannerAdCallback != null) {
                bannerAdCallback.onBannerAdClosed(StatusCode.AD_SHOW_FAILED, error, fxAdUnitId, cpOrderId);
            }
            return;
        }

        loader.showAd(activity, params);
    }

    /**
     * Maps adType 1, 2 and 3 to rewarded_video, banner and interstitial; any other value keeps the
     * rewarded_video default. For example, adType 2 with order id abc logs eventName with
     * dg_content_type=banner and dg_order_id=abc, against the game activity held by FennemexSdk.
     */
    public void logAdEvent(int adType, String eventName, String fxAdUnitId, String fxOrderId) {
        String adTypeStr = "rewarded_video";
        switch (adType) {
            case 1:
                adTypeStr = "rewarded_video";
                break;
            case 2:
                adTypeStr = "banner";
                break;
            case 3:
                adTypeStr = "interstitial";
                break;
        }

        Map<String, String> params = new HashMap<>();
        params.put("dg_content_type", adTypeStr);
        params.put("dg_order_id", fxOrderId);
        EventLoggerPluginManager.getInstance().logEvent(FennemexSdk.getInstance().getGameActivity(), eventName, params);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static final AdPluginManager INSTANCE = new AdPluginManager();
    }
}
