/*
 * Loads the service manifest that WpsServiceEntry reads, and holds callers back until it is ready.
 * When a privatization URL is set, init starts a thread that fills config from a cache file or the
 * bundled asset, then runs queued ready callbacks and, if nothing loaded, queued error callbacks.
 * Without a URL, callbacks run at once and requireConfig reads the file or asset each time it is
 * accessed. init must run before requireConfig because appContext is lateinit.
 */
package com.norvavio.woa.sdk.entry

import android.content.Context
import app.discovery.ServiceManifest
import util.AppContext
import util.Md5Utils
import java.io.File
import java.io.InputStreamReader
import kotlin.concurrent.thread

object Syncer {
  private lateinit var appContext: Context

  @Volatile
  private var config: ServiceManifest? = null

  /**
   * Throws NullPointerException when neither the cache file nor the asset yields a manifest.
   */
  val requireConfig: ServiceManifest
    get() = getOrLoadConfig!!

  @Volatile
  private var downloading: Boolean = false

  fun init(context: Context): WpsServiceEntry {
    appContext = context
    if (hasPrivatizationUrl) {
      downloadConfig(context)
    }
    return WpsServiceEntry
  }

  private val hasPrivatizationUrl: Boolean
    get() = privatizationConfigUrl.isNotEmpty()

  /**
   * Cache files are keyed by version name, so each app version looks for its own file.
   */
  private fun getConfigKey() = AppContext.getVersionName()

  /**
   * Lazy, so the URL seen on first access fixes the file name for the rest of the process.
   */
  private val configFileName by lazy {
    if (hasPrivatizationUrl) "entry.json" else "entry.pub.json"
  }

  private val privatizationConfigUrl by lazy {
    WpsServiceEntry.privatizationConfigUrl
  }

  /**
   * Order is loaded config, then cache file, then asset; fallback results are not stored in
   * config.
   */
  private val getOrLoadConfig: ServiceManifest?
    get() {
      var resolvedConfig = config
      if (resolvedConfig == null) {
        resolvedConfig = readCachedConfig(appContext)
      }
      if (resolvedConfig == null) {
        resolvedConfig = readAssetConfig(appContext)
      }
      return resolvedConfig
    }

  private val configReadyCallbacks by lazy { mutableListOf<Runnable>() }
  private val configErrorCallbacks by lazy { mutableListOf<Runnable>() }

  /**
   * A runnable is queued only while loading is in progress and config is still null. Otherwise,
   * including when no URL is set, it runs at once on the caller's thread. The check happens under
   * the lock the loader uses to drain the list, so nothing is added after draining.
   */
  fun runWhenReady(runnable: Runnable) {
    if (hasPrivatizationUrl) {
      val readyCallbacks = configReadyCallbacks
      synchronized(readyCallbacks) {
        if (config == null && downloading) {
          readyCallbacks.add(runnable)
        } else {
          runnable.run()
        }
      }
    } else
      runnable.run()
  }

  /**
   * Registers only while config is null. If loading has already ended, it runs immediately instead.
   */
  fun runOnConfigError(runnable: Runnable) {
    // Once a config exists, or when no URL is set, the runnable is dropped without running.
    if (hasPrivatizationUrl) {
      val errorCallbacks = configErrorCallbacks
      synchronized(errorCallbacks) {
        if (config == null) {
          if (downloading) {
            errorCallbacks.add(runnable)
          } else {
            runnable.run()
          }
        }
      }
    }
  }

  private fun downloadConfig(context: Context) {
    // Set before the thread starts, so callers that register right after init are queued rather
    // than run early.
    downloading = true
    thread {
      val file = getConfigFile(context)
      // A read or parse failure is printed and leaves config null, which sends the thread down the
      // error path below.
      try {
        if (config == null) {
          if (file.exists()) {
            config = readCachedConfig(context)
          } else {
            config = readAssetConfig(context)
          }
        }
      } catch (e: Throwable) {
        e.printStackTrace()
      }
      // Cleared before the lock is taken, so a caller already holding it either queues before the
      // drain or sees loading as finished and runs directly.
      downloading = false
      val loaded = config
      // Pending callbacks are run once loading has finished
      synchronized(configReadyCallbacks) {
        configReadyCallbacks.forEach { it.run() }
        configReadyCallbacks.clear()
      }
      if (loaded == null) {
        synchronized(configErrorCallbacks) {
          configErrorCallbacks.forEach {
            it.run()
          }
          configErrorCallbacks.clear()
        }
      }
    }

  }

  private fun getConfigFile(context: Context): File {
    val dir = File(context.filesDir, "config")
    if (!dir.isDirectory) {
      dir.mkdirs()
    }
    // Produces a path like filesDir/config/<versionName>-<md5 of URL>, so each pairing of version
    // and URL has its own file.
    return File(dir, "${getConfigKey()}-${Md5Utils.md5(privatizationConfigUrl)}")
  }

  private fun readAssetConfig(context: Context): ServiceManifest? {
    // Any failure opening or parsing the asset gives null instead of throwing.
    return kotlin.runCatching {
      InputStreamReader(context.assets.open(configFileName)).use { reader ->
        util.GsonUtils2.fromJson(reader.readText(), ServiceManifest::class.java)
      }
    }.getOrNull()
  }

  private fun readConfigFile(file: File): ServiceManifest {
    return util.GsonUtils2.fromJson(file.readText(), ServiceManifest::class.java)
  }

  private fun readCachedConfig(context: Context): ServiceManifest? {
    val file = getConfigFile(context)
    if (file.exists()) {
      return readConfigFile(file)
    } else {
      return null
    }
  }
}
