// Stands in for Tencent MMKV's MMKVLogLevel (the real library needs a native library a JVM cannot load).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
