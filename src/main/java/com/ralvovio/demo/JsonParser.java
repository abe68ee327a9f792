/*
 * A single shared Gson instance serves every call; Gson can be shared across threads.
 */
package com.ralvovio.demo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON through Gson; empty or malformed text reads as null.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
