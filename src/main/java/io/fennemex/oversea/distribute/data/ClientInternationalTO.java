/*
 * Gson bean holding the server's key/value string table as a list of Pair entries, in reply order.
 */
package io.fennemex.oversea.distribute.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's string table (init reply), read by StringResUtil.
 */
public class ClientInternationalTO {
    /**
     * No SerializedName, so Gson reads the key "pairs"; null if absent.
     */
    private List<Pair> pairs;

    public List<Pair> getPairs() {
        return pairs;
    }

    public void setPairs(List<Pair> pairs) {
        this.pairs = pairs;
    }

    /**
     * One entry of the table; a key given twice shows up as two Pair entries.
     */
    public static class Pair {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
