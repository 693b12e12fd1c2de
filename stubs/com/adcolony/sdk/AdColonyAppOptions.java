// Stand-in for AdColony's app options (the ad service is not rebuilt): keeps the consent and
// screen settings given to it.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String gdprConsentString;
    private boolean gdprRequired;
    private boolean keepScreenOn;

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        this.gdprConsentString = consentString;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        this.gdprRequired = required;
        return this;
    }

    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        return this;
    }
}
