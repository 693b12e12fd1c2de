// Stand-in for Facebook Audience Network's RewardData (the ad service is not rebuilt): the user
// and currency that a server-side reward names.
package com.facebook.ads;

public class RewardData {
    private final String userId;
    private final String currency;

    public RewardData(String userId, String currency) {
        this.userId = userId;
        this.currency = currency;
    }
}
