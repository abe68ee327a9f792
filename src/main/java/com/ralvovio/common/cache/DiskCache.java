/*
 * Stores objects as JSON in a DiskLruCache directory and reads them back, optionally treating
 * entries older than a chosen Expiry as gone. Every public method first calls getDiskCache, which
 * opens the cache lazily through ensureOpen and yields null if opening failed, so each method then
 * returns null or false instead of throwing. An entry is one value file: an 8-byte write timestamp
 * followed by the JSON text, which openStream skips before readString collects the rest. Keys pass
 * through toKey in put, remove and openStream, and all access is synchronized on the instance.
 */
package com.ralvovio.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.ralvovio.demo.AppKeeper;
import com.ralvovio.demo.AndroidUtils;
import com.ralvovio.demo.DebugLog;
import com.ralvovio.demo.JsonUtils;
import com.ralvovio.demo.KeyHasher;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DiskCache {

    /**
     * When true, toKey replaces every key with KeyHasher.hash(key); when false, keys are used as
     * given, so they must already be valid DiskLruCache keys.
     */
    private boolean hashKeys = false;

    private String cachePath;
    private int version;
    /**
     * Opened lazily by ensureOpen; null before the first access or after a failed open, and
     * reopened if found closed.
     */
    private DiskLruCache diskCache;

    /**
     * The version is handed to DiskLruCache.open, so a cache directory written under a different
     * version is not reused.
     */
    public DiskCache(String cachePath, int version) {
        this.cachePath = cachePath;
        this.version = version;
    }

    public DiskCache() {
        this(AppKeeper.getInstance().getCachePath());
    }

    public DiskCache(Context context) {
        this(AppKeeper.getInstance(context).getCachePath());
    }


    public DiskCache(String cachePath) {
        this(cachePath, AndroidUtils.getVersionCode());
    }

    /**
     * Returns the directory path plus "/" plus the key, or null if the cache could not be opened
     * or writing failed; an existing entry under the same key is replaced.
     */
    public synchronized <T> String put(String key, T object) {

        DiskLruCache diskLruCache = getDiskCache();
        if (diskLruCache == null) {
            return null;
        }
        key = toKey(key);

        DiskLruCache.Editor edit = null;
        try {
            edit = diskLruCache.edit(key);
            DataOutputStream output = new DataOutputStream(edit.newOutputStream(0));
            // entry starts with the time it was written, used for expiry
            output.writeLong(System.currentTimeMillis());
            // The JSON follows the 8-byte timestamp directly; openStream relies on this layout by
            // reading one long before the text.
            JsonUtils.writeJson(output, object);
            output.close();
            edit.commit();
            // Flushing writes the journal at once, so the committed entry is recorded without
            // waiting for a later flush.
            diskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (edit != null) {
                // Aborting releases the edit on this key so later put calls are not blocked; it
                // does nothing if commit already ran.
                edit.abortUnlessCommitted();
            }
            return null;
        }
        return diskLruCache.getDirectory() + "/" + key;
    }

    public synchronized <T> T get(String key, Class<T> clazz) {
        return get(key, clazz, Expiry.Never);
    }

    /**
     * Returns null when the entry is missing, expired, unreadable or empty; otherwise the
     * collected text is parsed into clazz.
     */
    public synchronized <T> T get(String key, Class<T> clazz, Expiry expiry) {
        String json = readString(key, expiry);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DebugLog.dump(json);
        return JsonUtils.fromJson(json, clazz);
    }

    private synchronized String readString(String key, Expiry expiry) {
        InputStream is = openStream(key, expiry);
        if (is == null) {
            return null;
        }
        BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
        StringBuilder content = new StringBuilder();
        String line;
        // readLine drops line breaks, so multi-line JSON comes back joined on one line; closing
        // the reader also closes the snapshot stream.
        try (buffer) {
            while ((line = buffer.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return content.toString();
    }


    /**
     * Returns the value stream positioned just past the timestamp, so the caller sees only the
     * JSON and must close the stream.
     */
    private synchronized InputStream openStream(String key, Expiry expiry) {
        DiskLruCache diskLruCache = getDiskCache();
        if (diskLruCache == null) {
            return null;
        }
        try {
            // The key arrives as the caller gave it and is passed through toKey once, here.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(toKey(key));
            if (snapshot == null) {
                return null;
            }
            DataInputStream stream = new DataInputStream(snapshot.getInputStream(0));
            long writtenAt = stream.readLong();
            // Example: written at 1,000 ms with TenMinute (600,000 ms) and read at 601,001 ms
            // gives 600,000 + 1,000 - 601,001 = -1, so the entry counts as expired.
            if (expiry.isExpired(writtenAt)) {
                snapshot.close();
                // The raw key is passed because remove applies toKey itself; the snapshot is
                // closed first so no stream on the removed entry stays open.
                remove(key);
                return null;
            }
            return stream;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String toKey(String key) {
        if (hashKeys) {
            key = KeyHasher.hash(key);
        }
        return key;
    }

    public synchronized boolean remove(String key) {
        DiskLruCache diskLruCache = getDiskCache();
        if (diskLruCache == null) {
            return false;
        }
        try {
            return diskLruCache.remove(toKey(key));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized boolean ensureOpen() {
        // Runs on first use and again whenever the cache was closed; a failed mkdirs is not
        // reported here, and the open below then fails with an IOException.
        if (diskCache == null || diskCache.isClosed()) {
            File cache = new File(cachePath);
            if (!cache.exists()) {
                if (cache.mkdirs()) {
                    DebugLog.dump("cachePath not exist, create success!!! \n" + cachePath);
                }
            }
            try {
                // One value per entry (index 0) and a 30 MiB limit, beyond which DiskLruCache
                // evicts the least recently used entries.
                diskCache = DiskLruCache.open(cache, version,
                        1, 30 * 1024 * 1024);
                DebugLog.dump("DiskCacheProxy open success!!!  version is " + version);
            } catch (IOException e) {
                e.printStackTrace();
                // Leaving the field null makes getDiskCache return null, which callers treat as no
                // cache; the next call tries to open again.
                diskCache = null;
            }
        }
        return true;
    }

    public synchronized void flush() {
        DiskLruCache diskLruCache = getDiskCache();
        if (diskLruCache == null) {
            return;
        }
        try {
            diskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private DiskLruCache getDiskCache() {
        if (ensureOpen()) {
            return diskCache;
        }
        return null;
    }

    public enum Expiry {
        Never(-1),
        TenMinute(10 * 60 * 1000),
        Hour(60 * 60 * 1000),
        Day(24 * 60 * 60 * 1000),
        Week(7 * 24 * 60 * 60 * 1000),
        /**
         * The 210L literal forces long arithmetic: 210 × 86,400,000 = 18,144,000,000 ms, which is
         * beyond int range.
         */
        Month(210L * 24 * 60 * 60 * 1000);

        long duration;

        Expiry(long duration) {
            this.duration = duration;
        }

        public boolean isExpired(long writtenAt) {
            // Never short-circuits to false; otherwise an entry is expired once its write time
            // plus the duration lies before the current time.
            return this != Never && getDuration() + writtenAt - System.currentTimeMillis() < 0;
        }

        public long getDuration() {
            return duration;
        }
    }
}
