// Stand-in for Facebook Audience Network's InterstitialAdListener (the ad service is not
// rebuilt): an interstitial's events.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
