// Stand-in for Facebook Audience Network's Ad (the ad service is not rebuilt): an ad of one
// placement.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
