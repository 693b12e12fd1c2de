package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Test device ids per ad platform, kept by AdPluginManager in a JSON file.
 */
public class AdTestDeviceConfig {
    @SerializedName("admob")
    private List<String> admob;
    @SerializedName("facebook")
    private List<String> facebook;

    public List<String> getAdmob() {
        return admob;
    }

    public List<String> getFacebook() {
        return facebook;
    }
}
