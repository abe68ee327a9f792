/*
 * fastjson helpers. parseObject is another name for fromJson, and both parse methods log and
 * swallow any exception.
 */
package com.ralvovio.demo;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * JSON through fastjson; text that is empty or does not parse reads as null.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            DebugLog.error("JsonUtils", String.valueOf(e));
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // Expects a JSON array whose elements map to clazz.
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            DebugLog.error("JsonUtils", String.valueOf(e));
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static void writeJson(OutputStream output, Object object) throws IOException {
        // Writes UTF-8 bytes without flushing or closing the stream, which stays with the caller.
        output.write(toJson(object).getBytes(StandardCharsets.UTF_8));
    }
}
