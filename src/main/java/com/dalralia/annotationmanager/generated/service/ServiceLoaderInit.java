package com.dalralia.annotationmanager.generated.service;

import android.util.Log;

import com.dalralia.annotationmanager.service.MServiceLoader;

/**
 * Written by hand in place of the generated registrar (PoetLazyInitHelper calls init() by
 * reflection). Registers the implementations that the code looks up by key. Classes are named,
 * not referenced, so a class that is not in the build is skipped.
 */
public final class ServiceLoaderInit {
    private static final String TAG = "ServiceLoaderInit";

    public static void init() {
        put("cn.norvavio.yun.meeting.common.data.interfaces.ApplySpeakPluginInterface", "ApplySpeakPlugin",
                "cn.norvavio.yun.meeting.common.data.plugin.imp.MeetingApplySpeakPlugin");
        put("cn.norvavio.yun.meeting.common.data.interfaces.MultiDevicePluginInterface", "MultiDevicePlugin",
                "cn.norvavio.yun.meeting.common.data.plugin.imp.MultiDevicesPlugin");
    }

    private static void put(String interfaceName, String key, String implName) {
        try {
            MServiceLoader.put(Class.forName(interfaceName), key, Class.forName(implName), true);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "not registered: " + key + " (" + e.getMessage() + ")");
        }
    }
}
