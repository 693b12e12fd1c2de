/*
 * Gson bean for the ad unit reply: a list of Config entries, each naming one ad platform and its
 * own unit id, with a sort order. Gson fills the server fields through their SerializedName keys;
 * the client fills the remaining two through their setters after parsing.
 */
package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of api/ad/getAdUnitConfig: the platform ad units behind one fxAdUnitId.
 */
public class AdUnitConfigTO {
    /**
     * Null when the reply has no adUnitConfigs key, so callers must check before iterating.
     */
    @SerializedName("adUnitConfigs")
    private List<Config> adUnitConfigs;

    /**
     * Returns Gson's parsed list as it is, in reply order; any sorting by sort is up to the
     * caller.
     */
    public List<Config> getAdUnitConfigs() {
        return adUnitConfigs;
    }

    public static class Config {
        /**
         * As IAd.getPlatform.
         */
        @SerializedName("adPlatformId")
        private int adPlatformId;
        /**
         * Server id of this config entry; stays 0 if absent.
         */
        @SerializedName("adUnitConfigId")
        private int adUnitConfigId;
        /**
         * The unit id as the ad platform itself knows it.
         */
        @SerializedName("platformAdUnitId")
        private String platformAdUnitId;
        /**
         * Higher loads first.
         */
        @SerializedName("sort")
        private int sort;
        /**
         * fxAdUnitId and uuid are set by the client, not the server.
         */
        private String fxAdUnitId;
        /**
         * Both client-set fields lack SerializedName, so default Gson maps them by their field
         * names.
         */
        private String uuid;

        public int getAdPlatformId() {
            return adPlatformId;
        }

        public int getAdUnitConfigId() {
            return adUnitConfigId;
        }

        public String getPlatformAdUnitId() {
            return platformAdUnitId;
        }

        public int getSort() {
            return sort;
        }

        public String getFxAdUnitId() {
            return fxAdUnitId;
        }

        /**
         * Written by the client after parsing, to tie this entry back to its fxAdUnitId.
         */
        public void setFxAdUnitId(String fxAdUnitId) {
            this.fxAdUnitId = fxAdUnitId;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
