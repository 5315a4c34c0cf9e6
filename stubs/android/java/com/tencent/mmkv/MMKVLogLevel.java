package com.tencent.mmkv;

/** Stand-in for MMKV's log level type (only named by the app's log handler). */
public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
