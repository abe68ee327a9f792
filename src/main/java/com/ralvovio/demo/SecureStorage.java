package com.ralvovio.demo;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Obfuscates values before they are stored: UTF-8 bytes masked with a rolling key, then Base64
 * behind a version prefix. Text not in this form does not decode and reads as null.
 */
public final class SecureStorage {

    private static final String PREFIX = "ss1:";
    private static final byte[] MASK = "com.ralvovio.demo.SecureStorage".getBytes(StandardCharsets.UTF_8);
    private static final SecureStorage INSTANCE = new SecureStorage();

    public static SecureStorage getInstance() {
        return INSTANCE;
    }

    private SecureStorage() {
    }

    /**
     * XOR is its own inverse, so this one method both masks and unmasks. The index term changes
     * the key byte at each position; at i = 2 it is 62.
     */
    private static byte[] mask(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ MASK[i % MASK.length] ^ (i * 31));
        }
        return out;
    }

    public String obfuscate(String plain) {
        if (plain == null) {
            return null;
        }
        return PREFIX + Base64.encodeToString(mask(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String deobfuscate(String stored) {
        // Text without the prefix reads as null, never as itself.
        if (stored == null || !stored.startsWith(PREFIX)) {
            return null;
        }
        try {
            return new String(mask(Base64.decode(stored.substring(PREFIX.length()), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String deobfuscateNullable(String stored) {
        return stored == null ? null : deobfuscate(stored);
    }
}
