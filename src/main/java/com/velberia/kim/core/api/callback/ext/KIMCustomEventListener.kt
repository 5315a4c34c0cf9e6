/*
 * Single-method listener that processes a KIMCustomEventResult.
 */
package com.velberia.kim.core.api.callback.ext

interface KIMCustomEventListener {
    fun process(result: KIMCustomEventResult)
}
