// Stand-in for the Weex runtime (com.taobao.weex): the table of modules JS can require by name.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    static final Map<String, Class<? extends WXModule>> modules = new ConcurrentHashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            return false;
        }
        modules.put(moduleName, moduleClass);
        return true;
    }
}
