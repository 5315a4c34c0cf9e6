/*
 * Turns five fragment lifecycle steps into debug lines that carry the fragment's class name and
 * the step, under the tag fragment-lifecycle. The Activity switch of WLogType is read at each
 * call, so turning it off at run time stops fragment lines too.
 */
package com.norvavio.woa.lib.wlog.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.norvavio.woa.lib.wlog.WLog
import com.norvavio.woa.lib.wlog.bean.WLogType

/** Logs fragment lifecycle steps, under the same switch as activity lifecycle lines. */
object FragmentLifecycle : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) = log(f, "onAttach")

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) =
        log(f, "onViewCreated")

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = log(f, "onResume")

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = log(f, "onPause")

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = log(f, "onDestroy")

    /**
     * Goes through WLog.d, so these lines are written as given and skip the masking filters.
     */
    private fun log(f: Fragment, step: String) {
        if (WLogType.Activity.enabled) {
            WLog.d("fragment-lifecycle", "${f.javaClass.name} -> $step")
        }
    }
}
