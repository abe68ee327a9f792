/*
 * Stores a token together with the app version and time it was saved under, encoded as a JSON
 * string. encode produces that string and parse reverses it, also accepting a bare token string
 * that is not JSON. isStale decides whether the record should be replaced.
 */
package com.google.firebase.iid;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenRecord {
    /**
     * Records older than seven days count as stale.
     */
    private static final long EXPIRY_MILLIS = TimeUnit.DAYS.toMillis(7L);
    final String token;
    private final String appVersion;
    private final long timestamp;

    private TokenRecord(String token, String appVersion, long timestamp) {
        this.token = token;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    static TokenRecord parse(String recordString) {
        // A null or empty string yields null.
        if (TextUtils.isEmpty(recordString)) {
            return null;
        }
        // Only input starting with a brace is treated as JSON; a missing key or malformed JSON is
        // logged and yields null.
        if (recordString.startsWith("{")) {
            try {
                JSONObject recordJSONObject = new JSONObject(recordString);
                return new TokenRecord(recordJSONObject.getString("token"), recordJSONObject.getString("appVersion"), recordJSONObject.getLong("timestamp"));
            } catch (JSONException e) {
                String valueOf = String.valueOf(e);
                Log.w("FirebaseInstanceId", new StringBuilder(valueOf.length() + 23).append("Failed to parse token: ").append(valueOf).toString());
                return null;
            }
        }
        // Any other string is kept whole as the token, with a null app version and timestamp 0, so
        // isStale always reports it stale.
        return new TokenRecord(recordString, null, 0);
    }

    static String encode(String token, String appVersion, long timestamp) {
        try {
            JSONObject recordJSONObject = new JSONObject();
            recordJSONObject.put("token", token);
            recordJSONObject.put("appVersion", appVersion);
            recordJSONObject.put("timestamp", timestamp);
            return recordJSONObject.toString();
        } catch (JSONException e) {
            String valueOf = String.valueOf(e);
            Log.w("FirebaseInstanceId", new StringBuilder(valueOf.length() + 24).append("Failed to encode token: ").append(valueOf).toString());
            return null;
        }
    }

    final boolean isStale(String currentAppVersion) {
        // For example, a record stamped at 1,000 ms stays fresh until the clock passes 1,000 +
        // 604,800,000 ms, provided the app version still matches exactly. currentAppVersion must
        // not be null.
        return System.currentTimeMillis() > this.timestamp + EXPIRY_MILLIS || !currentAppVersion.equals(this.appVersion);
    }
}
