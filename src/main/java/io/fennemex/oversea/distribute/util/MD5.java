/*
 * Hashes text with MD5 and returns uppercase hex through Util.bytesToHex.
 */
package io.fennemex.oversea.distribute.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MD5() {
    }

    /**
     * Uppercase hex of the MD5 of the text's UTF-8 bytes.
     */
    public static String toMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Util.bytesToHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
