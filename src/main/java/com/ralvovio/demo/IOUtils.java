/*
 * Reads a stream to a string; toString is another name for readString.
 */
package com.ralvovio.demo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads the whole stream in the given charset and closes it.
     */
    public static String readString(InputStream input, String charsetName) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return out.toString(charsetName);
        } finally {
            // The stream is closed even when reading or decoding throws.
            input.close();
        }
    }

    public static String toString(InputStream input, String charsetName) throws IOException {
        return readString(input, charsetName);
    }
}
