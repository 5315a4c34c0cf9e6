/*
 * Looks up the manifest's services and applications by name. It resolves the manifest once through
 * Syncer.requireConfig on first use and builds two lazy maps from it. It also supplies the
 * privatization URL that decides whether Syncer loads in the background, and it passes callback
 * registration through to Syncer.
 */
package com.norvavio.woa.sdk.entry

import app.discovery.ServiceManifest
import util.StringResources

object WpsServiceEntry {
    /**
     * Lazy, so the first access blocks on reading the file or asset, and later accesses keep that
     * manifest.
     */
    private val entries by lazy {
        Syncer.requireConfig
    }

    private val serviceCache by lazy { // 定义服务缓存
        // When two services share a name, toMap keeps the last one.
        entries.services.map { it.name to it }.toMap()
    }

    private val uriCache by lazy {
        entries.services.map { it.host to it.name }.toMap()
    }

    val woaSubService get() = getService("woa-sub")

    val accountService: ServiceManifest.ServiceEntry get() = getService("account")

    /**
     * Throws IndexOutOfBoundsException when the manifest lists no applications.
     */
    val defaultService: ServiceManifest.AppEntry get() = entries.applications[0]

    private var _privatizationUrl: String? = null

    // Read from the "privatization_config_url" string unless already set
    val privatizationConfigUrl: String by lazy {
        if (_privatizationUrl == null)
            _privatizationUrl =
                StringResources.getString3(
                    "privatization_config_url"
                )
        // A null resource lookup leaves the URL as "", which Syncer treats as having no URL.
        _privatizationUrl ?: ""
    }

    val woaService: ServiceManifest.ServiceEntry?
        get() = getService("woa")

    fun getService(name: String): ServiceManifest.ServiceEntry {
        // An unknown name throws instead of returning null, so each service getter above throws
        // when its service is missing.
        return serviceCache[name] ?: throw RuntimeException("$name service not in this Application.")
    }

    fun runOnConfigError(runnable: Runnable) {
        Syncer.runOnConfigError(runnable)
    }

    fun runWhenReady(runnable: Runnable) {
        Syncer.runWhenReady(runnable)
    }
}
