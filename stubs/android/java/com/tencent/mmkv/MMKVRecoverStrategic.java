package com.tencent.mmkv;

/** Stand-in for MMKV's answer to a damaged store (only named by the app's log handler). */
public enum MMKVRecoverStrategic {
    OnErrorDiscard, OnErrorRecover
}
