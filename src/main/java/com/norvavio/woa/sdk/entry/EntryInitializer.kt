/*
 * Lets androidx.startup build the service entry at app start by passing the context to
 * Syncer.init, with no initializer dependencies.
 */
package com.norvavio.woa.sdk.entry

import android.content.Context
import androidx.startup.Initializer

class EntryInitializer : Initializer<WpsServiceEntry> {
  override fun dependencies(): MutableList<Class<out Initializer<*>>> = ArrayList()

  override fun create(context: Context): WpsServiceEntry {
    return Syncer.init(context)
  }
}
