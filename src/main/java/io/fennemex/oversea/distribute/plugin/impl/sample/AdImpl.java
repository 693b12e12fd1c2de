/*
 * Simulates an ad network for testing: each load or show opens a SampleAdDialog, and its fail or
 * success button decides the outcome, which is reported to AdPluginManager. Rewarded, interstitial
 * and banner ads share the loadedAd set, which holds the uuid of each successful load. A later
 * show must pass that uuid as its fxOrderId or it is rejected at once. Banners also keep their
 * built view and UI config per uuid, and showBannerAd records the cpOrderId so the banner's close
 * button can report it.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.AdUiConfig;
import io.fennemex.oversea.distribute.data.AdUnitConfigTO;
import io.fennemex.oversea.distribute.data.StatusCode;
import io.fennemex.oversea.distribute.plugin.AdPluginManager;
import io.fennemex.oversea.distribute.plugin.IAd;
import io.fennemex.oversea.distribute.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdImpl implements IAd {

    /**
     * Filled only by the success buttons of the three load methods. An entry survives a show, so
     * the same uuid can be shown again until init clears the set.
     */
    private Set<String> loadedAd = new HashSet<>();
    private Map<String, AdUiConfig> bannerUiConfigs = new HashMap<>();
    private Map<String, View> loadedBannerAd = new HashMap<>();
    /**
     * Maps a banner uuid to the cpOrderId of its latest showBannerAd call; the close button reads
     * it.
     */
    private Map<String, String> showingBannerAd = new HashMap<>();

    @Override
    public void loadAd(final Activity activity, AdUnitConfigTO.Config adUnitConfig) {
        final String adUnitId = adUnitConfig.getFxAdUnitId();
        final String uuid = adUnitConfig.getUuid();

        final SampleAdDialog dialog = new SampleAdDialog(activity, SampleAdDialog.STEP_LOAD, adUnitId, uuid);
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load failure reports code 0 with an empty uuid and adds nothing to loadedAd.
                AdPluginManager.getInstance().onAdLoadResult(0, "test adload error", adUnitId, "");
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadedAd.add(uuid);
                AdPluginManager.getInstance().onAdLoadResult(StatusCode.SUCCESS, "", adUnitId, uuid);
            }
        });
        dialog.show();
    }

    @Override
    public void showAd(final Activity activity, AdParams params) {
        final String uuid = params.getFxOrderId();
        final String adUnitId = params.getAdUnitId();
        final String cpOrderId = params.getCpOrderId();

        // A uuid that never passed a load dialog's success button is refused before any dialog
        // appears.
        if (!loadedAd.contains(uuid)) {
            AdPluginManager.getInstance().onAdShowCompleted(0, "illegal fxOrderId", adUnitId, cpOrderId);
            return;
        }
        SampleAdDialog dialog = new SampleAdDialog(activity, SampleAdDialog.STEP_SHOW, adUnitId, uuid);
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPluginManager.getInstance().updateAdStatus(activity, uuid, 3, adUnitId);
                AdPluginManager.getInstance().onAdShowCompleted(0, " test adshow error", adUnitId, cpOrderId);
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPluginManager.getInstance().updateAdStatus(activity, uuid, 2, adUnitId);
                AdPluginManager.getInstance().onAdShowCompleted(StatusCode.SUCCESS, "", adUnitId, cpOrderId);
            }
        });
        dialog.show();
        // Sent right after show() returns, before either button handler can run, so the status
        // values go 1, then 2 on success or 3 on failure, each before the completion callback.
        AdPluginManager.getInstance().updateAdStatus(activity, uuid, 1, adUnitId);
    }

    @Override
    public void init(Context context) {
        // Only loadedAd is cleared; cached banner views and configs stay, but showBannerAd rejects
        // them because their uuid is gone from loadedAd.
        loadedAd.clear();
    }

    @Override
    public void loadInterstitialAd(final Activity activity, AdUnitConfigTO.Config adUnitConfig, AdUiConfig adUiConfig) {
        final String adUnitId = adUnitConfig.getFxAdUnitId();
        final String uuid = adUnitConfig.getUuid();

        final SampleAdDialog dialog = new SampleAdDialog(activity, SampleAdDialog.STEP_LOAD, adUnitId, uuid);
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.AD_NOT_LOADED, "test adload error", adUnitId, "");
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadedAd.add(uuid);
                AdPluginManager.getInstance().onInterAdLoadResult(StatusCode.SUCCESS, "", adUnitId, uuid);
            }
        });
        dialog.show();
    }

    @Override
    public void showInterstitialAd(final Activity activity, AdParams params) {
        final String fxOrderId = params.getFxOrderId();
        final String adUnitId = params.getAdUnitId();
        final String cpOrderId = params.getCpOrderId();

        if (!loadedAd.contains(fxOrderId)) {
            AdPluginManager.getInstance().onInterAdClosed(StatusCode.AD_SHOW_FAILED, "illegal fxOrderId", adUnitId, cpOrderId);
            return;
        }
        final SampleAdDialog dialog = new SampleAdDialog(activity, SampleAdDialog.STEP_SHOW, adUnitId, fxOrderId);
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPluginManager.getInstance().onInterAdClosed(0, " test adshow error", adUnitId, cpOrderId);
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPluginManager.getInstance().onInterAdClosed(StatusCode.SUCCESS, "", adUnitId, cpOrderId);
            }
        });
        dialog.show();
    }


    @Override
    public void loadBannerAd(final Activity activity, final AdUnitConfigTO.Config adUnitConfig, final AdUiConfig adUiConfig) {
        final String adUnitId = adUnitConfig.getFxAdUnitId();
        final String uuid     = adUnitConfig.getUuid();

        // Checked before any dialog opens, so a banner without a container fails at once; this
        // early failure reports the uuid, unlike the dialog's fail button, which reports an empty
        // one.
        if (adUiConfig == null || adUiConfig.getContainer() == null) {
            AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.AD_NOT_LOADED, "adUiConfig or container not set", adUnitId, uuid);
            return;
        }
        SampleAdDialog dialog = new SampleAdDialog(activity, SampleAdDialog.STEP_LOAD, adUnitId, uuid);
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.AD_NOT_LOADED, "test adload error", adUnitId, "");
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is built once here and reused by every showBannerAd call for this uuid.
                View bannerView = createBannerAdView(activity, adUnitConfig, adUiConfig);
                bannerUiConfigs.put(uuid, adUiConfig);
                loadedBannerAd.put(uuid, bannerView);
                loadedAd.add(uuid);
                AdPluginManager.getInstance().onBannerAdLoadResult(StatusCode.SUCCESS, "", adUnitId, uuid);
            }
        });
        dialog.show();
    }

    private View createBannerAdView(final Activity activity, final AdUnitConfigTO.Config config, AdUiConfig adUiConfig) {
        final FrameLayout root = new FrameLayout(activity);
        // The colors are ARGB with alpha 0xDE, so the green background and red text are slightly
        // translucent.
        root.setBackgroundColor(0xDE00FF00);
        TextView textView = new TextView(activity);
        textView.setText("Sample Banner Ad");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        textView.setTextColor(0xDEFF0000);
        textView.setGravity(Gravity.CENTER);
        // Width is capped at the screen width. For example, a configured width that converts to
        // 1200 px on a 1080 px-wide screen gives 1080. Height is not capped.
        int width = Math.min(Util.getScreenWidth(activity), Util.dip2px(activity, adUiConfig.getWidth()));
        int height= Util.dip2px(activity, adUiConfig.getHeight());
        root.addView(textView, new FrameLayout.LayoutParams(width, height));

        TextView btnClose = new TextView(activity);
        btnClose.setText("X");
        btnClose.setTextColor(Color.BLACK);
        btnClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        btnClose.setGravity(Gravity.CENTER);
        int sz = Util.dip2px(activity, 32f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sz, sz);
        // Places a 32 dp square close label in the top-right corner, over the text.
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String adUnitId = config.getFxAdUnitId();
                String uuid     = config.getUuid();
                // Read at click time, so it carries the cpOrderId of the most recent showBannerAd
                // call for this uuid.
                String cpOrderId = showingBannerAd.get(uuid);

                // Detaching from whatever parent holds the view lets a later showBannerAd add the
                // same view again.
                if (root.getParent() != null) {
                    ((ViewGroup)root.getParent()).removeView(root);
                }
                AdPluginManager.getInstance().onBannerAdClosed(StatusCode.SUCCESS, "", adUnitId, cpOrderId);
            }
        });
        root.addView(btnClose, lp);
        return root;
    }

    @Override
    public void showBannerAd(final Activity activity, AdParams params) {

        final String fxOrderId = params.getFxOrderId();
        final String adUnitId   = params.getAdUnitId();
        final String cpOrderId  = params.getCpOrderId();

        if (!loadedAd.contains(fxOrderId)) {
            AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "illegal fxOrderId", adUnitId, cpOrderId);
            return;
        }

        View bannerView = loadedBannerAd.get(fxOrderId);
        if (bannerView == null) {
            AdPluginManager.getInstance().onBannerAdClosed(StatusCode.AD_SHOW_FAILED, "bannerView not found", adUnitId, cpOrderId);
            return;
        }
        // Stored before attaching the view, so the close button reports this call's cpOrderId.
        showingBannerAd.put(fxOrderId, cpOrderId);

        AdUiConfig adUiConfig = bannerUiConfigs.get(fxOrderId);
        // Clears the container first, so only this banner sits in it. A successful show sends no
        // callback; only the close button later reports success.
        adUiConfig.getContainer().removeAllViews();
        adUiConfig.getContainer().addView(bannerView);
    }

    @Override
    public int getPlatform() {
        return 0;
    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }
}
