/*
 * Wraps MMKV stores by name and keeps up to 32 of these wrappers in an LRU cache. getInstance
 * initializes MMKV once with the Application, using double-checked locking on the volatile
 * initialized flag. It then returns the cached wrapper, or opens the named store.
 */
package com.velberia.kim.core.util;

import android.content.SharedPreferences;
import android.util.LruCache;

import com.tencent.mmkv.MMKV;

final public class PrefsCache {

  public static final LruCache<String, PrefsCache> cache = new LruCache<>(32);

  public static PrefsCache getInstance(String name) {
    if (!initialized) {
      synchronized (PrefsCache.class) {
        if (!initialized) {
          MMKV.initialize(AppRuntime.getApplication());
          initialized = true;
        }
      }
    }
    PrefsCache cacheInstance = cache.get(name);
    if (cacheInstance == null) {
      // A name evicted from the LRU cache is reopened with mmkvWithID on its next request.
      cacheInstance = new PrefsCache(MMKV.mmkvWithID(name));
      cache.put(name, cacheInstance);
    }
    return cacheInstance;
  }

  public final MMKV store;

  public static volatile boolean initialized;

  public PrefsCache(MMKV store) {
    this.store = store;
  }

  public SharedPreferences.Editor edit() {
    return store.edit();
  }

  public String getString(String key, String def) {
    return store.getString(key, def);
  }
}
