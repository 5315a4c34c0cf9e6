package cn.norvavio.yun.meeting.common.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData of the meeting state. A sticky one (the default) hands its current value to each new
 * observer; a non-sticky one gives an observer only the values set after it started observing.
 */
open class MeetingLiveData<T> : MutableLiveData<T> {

    private val sticky: Boolean
    private var version = 0

    constructor(sticky: Boolean = true) : super() {
        this.sticky = sticky
    }

    constructor(value: T, sticky: Boolean = true) : super(value) {
        this.sticky = sticky
        version++
    }

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    /** Drops the held value. */
    fun clear() {
        value = null
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, wrap(observer))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(wrap(observer))
    }

    override fun removeObserver(observer: Observer<in T>) {
        val registered: Observer<in T> = wrappers.remove(observer) ?: observer
        wrappers.values.remove(observer)
        super.removeObserver(registered)
    }

    private val wrappers = HashMap<Observer<in T>, Observer<in T>>()

    private fun wrap(observer: Observer<in T>): Observer<in T> {
        if (sticky) return observer
        val since = version
        return wrappers.getOrPut(observer) { Observer<T> { if (version > since) observer.onChanged(it) } }
    }
}
