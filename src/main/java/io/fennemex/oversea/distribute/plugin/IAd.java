/*
 * Contract for an ad plugin. Each ad kind (plain, interstitial, banner) has a load step that takes
 * the server's ad unit config and a show step that takes AdParams. The interstitial and banner
 * loads also take an AdUiConfig.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.AdUiConfig;
import io.fennemex.oversea.distribute.data.AdUnitConfigTO;

public interface IAd extends IPlugin {

    void loadAd(Activity activity, AdUnitConfigTO.Config config);

    void showAd(Activity activity, AdParams adParams);

    void loadInterstitialAd(Activity activity, AdUnitConfigTO.Config config, AdUiConfig adUiConfig);

    void showInterstitialAd(Activity activity, AdParams adParams);

    void loadBannerAd(Activity activity, AdUnitConfigTO.Config config, AdUiConfig adUiConfig);

    void showBannerAd(Activity activity, AdParams adParams);

    /**
     * 0 sample, 1 AdMob, 2 Facebook; matched against AdUnitConfigTO.Config.getAdPlatformId().
     */
    int getPlatform();
}
