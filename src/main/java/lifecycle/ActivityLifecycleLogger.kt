/*
 * Application lifecycle callback that logs create, resume, pause and destroy for every activity
 * under the "activity-lifecycle" tag when WLogType.Activity is enabled. On create it also attaches
 * FragmentLifecycle to each FragmentActivity so that its fragments are tracked, and on every pause
 * it flushes WLog.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.norvavio.woa.lib.wlog.WLog
import com.norvavio.woa.lib.wlog.bean.WLogType
import com.norvavio.woa.lib.wlog.lifecycle.FragmentLifecycle

object ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
        logActivity(activity, "onPause")
        // The flush runs on every pause, even when activity logging is switched off.
        WLog.flush(false)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        logActivity(activity, "onDestroy")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        logActivity(activity, "onCreate")
        if (activity is FragmentActivity) {
            // Passing false registers for this activity's fragment manager only, not recursively
            // for child fragment managers.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycle, false)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        logActivity(activity, "onResume")
    }

    fun logActivity(activity: Activity, lifeCycleName: String) {
        if (WLogType.Activity.enabled) {
            WLog.d("activity-lifecycle", "${activity.javaClass.name} -> $lifeCycleName")
        }
    }
}
