package com.ralvovio.demo;

import java.nio.charset.StandardCharsets;

/**
 * Text sent as hex digits of its UTF-8 bytes masked with a repeating key.
 */
public final class XorHexCodec {

    private static final byte[] KEY = "ralvovio".getBytes(StandardCharsets.UTF_8);

    private XorHexCodec() {
    }

    public static String decryptHexToString(String hex) {
        String s = hex.trim();
        // An odd trailing digit is dropped; for example, 5 digits give 2 bytes.
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A pair that is not hex throws NumberFormatException, and nothing here catches it.
            int b = Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
            out[i] = (byte) (b ^ KEY[i % KEY.length]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }
}
