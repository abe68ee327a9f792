package com.ralvovio.demo;

public final class KeyHasher {

    private KeyHasher() {
    }

    /**
     * A fixed-length lower-case hex name for the key, usable as a cache or store key.
     */
    public static String hash(String key) {
        // The same key always gives the same name, so stored entries are found again on later
        // runs.
        return Md5Util.md5(key);
    }
}
