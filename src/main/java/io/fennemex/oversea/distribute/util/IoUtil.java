/*
 * Whole-text helpers: read a stream into one string, and overwrite a file with a string's bytes.
 */
package io.fennemex.oversea.distribute.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtil {

    private IoUtil() {
    }

    /**
     * Reads to the end; the caller closes the stream.
     */
    public static String readTextStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoded once at the end, so a multi-byte character split across two reads still decodes
        // correctly.
        return out.toString(charset);
    }

    /**
     * Replaces the file's content.
     */
    public static void saveFile(File file, String text, String charset) throws IOException {
        // Truncates an existing file. The parent directory must already exist; CrashHandler
        // creates it first.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(charset));
        } finally {
            // Closed even when the write throws.
            out.close();
        }
    }
}
