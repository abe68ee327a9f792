/*
 * Keeps saved sign-in details and the last sign time in the "sign_helper" NamedStore. The password
 * goes through Secrets.encrypt when written and Secrets.decrypt when read.
 */
package com.ralvovio.demo;

import android.text.TextUtils;

public class SignHelper extends NamedStore {

    private static SignHelper instance;

    /**
     * Lazily creates one instance and reuses it; the constructor is private.
     */
    public static SignHelper getInstance() {
        if (instance == null) {
            instance = new SignHelper();
        }
        return instance;
    }

    private SignHelper() {
        super("sign_helper");
    }

    public String getUsername() {
        return getString("username", "");
    }

    public String getPassword() {
        String stored = getString("password", "");
        if (TextUtils.isEmpty(stored)) {
            return stored;
        }
        // A null decryption result or any exception falls back to the stored text, so a value that
        // cannot be decrypted is returned as stored.
        try {
            String password = Secrets.decrypt(stored);
            return password != null ? password : stored;
        } catch (Exception e) {
            return stored;
        }
    }

    public String getCode() {
        return getString("code", "");
    }

    public void setCode(String code) {
        putString("code", code);
    }

    public void setUsername(String username) {
        putString("username", username);
    }

    public void setPassword(String password) {
        // Empty or null passwords are stored as given, without encryption.
        putString("password", TextUtils.isEmpty(password) ? password : Secrets.encrypt(password));
    }

    public void save(String username, String password, String code) {
        setUsername(username);
        setPassword(password);
        setCode(code);
        updateLastSign();
    }

    public long getLastSign() {
        return getLong("last_sign", 0L);
    }

    public void updateLastSign() {
        putLong("last_sign", System.currentTimeMillis());
    }

    public boolean isSignExpired() {
        long lastSign = getLastSign();
        long now = System.currentTimeMillis();
        // Because this stamps the current time, the check consumes itself: with the last sign at 0
        // the first call returns true, and an immediate second call returns false.
        updateLastSign();
        // 1 小时
        return now - lastSign > 3600000L;
    }

    public boolean hasUsername() {
        return !TextUtils.isEmpty(getUsername());
    }

    public boolean isSupported() {
        return true;
    }

}
