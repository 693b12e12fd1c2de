package io.fennemex.oversea.security;

import io.fennemex.oversea.distribute.util.MD5;

/**
 * The request sign.
 */
public class FennemexCodecUtil {

    private FennemexCodecUtil() {
    }

    /**
     * type 1 (the only one): the lowercase hex MD5 of the values joined with "&", a null value
     * taken as "". UriHelper passes the app key first, then the signed values in order.
     */
    public static String signParam(int type, String[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(values[i] == null ? "" : values[i]);
        }
        return MD5.toMD5(builder.toString()).toLowerCase();
    }
}
