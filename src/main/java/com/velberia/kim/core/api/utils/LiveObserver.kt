package com.velberia.kim.core.api.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A listener set. A listener added with an owner is dropped when that owner is destroyed; one
 * added without an owner stays until removeObserver.
 */
class LiveObserver<T : Any> {
    val observers: MutableSet<T> = CopyOnWriteArraySet()

    fun addObserver(listener: T) {
        observers.add(listener)
    }

    fun addObserver(owner: LifecycleOwner, listener: T) {
        observers.add(listener)
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                observers.remove(listener)
            }
        })
    }

    fun removeObserver(listener: T) {
        observers.remove(listener)
    }
}
