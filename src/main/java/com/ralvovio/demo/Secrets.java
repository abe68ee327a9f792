package com.ralvovio.demo;

/**
 * Thin wrappers around SecureStorage.
 */
public class Secrets {

    public static String encrypt(String str) {
        return SecureStorage.getInstance().obfuscate(str);
    }

    public static String decrypt(String str) {
        return SecureStorage.getInstance().deobfuscate(str);
    }

    /**
     * Passes the value on to the nullable variant.
     */
    public static String encryptForUrl(String string) {
        return SecureStorage.getInstance().deobfuscateNullable(string);
    }

}
