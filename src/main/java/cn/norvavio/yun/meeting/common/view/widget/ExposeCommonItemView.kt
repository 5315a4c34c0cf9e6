/*
 * Wraps a FrameLayout around an ExposeMonitorViewImp that it creates for itself, and passes the
 * view's attach, detach, visibility and, when enabled, window-focus events on to it after the
 * framework handling runs. Callers supply a lifecycle owner, an expose callback and an exposed
 * state, and each is passed on unchanged. The position supplier set through initParams is used
 * only in the debug log lines.
 */
package cn.norvavio.yun.meeting.common.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeMonitorCallback
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeMonitorViewImp
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeParam

open class ExposeCommonItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Read only for logging; before initParams is called the logged position shows as null.
     */
    private var onGetPosition: (() -> Int)? = null
    private var isSupportWindowFocusMonitor = false


    /**
     * Built with fixed parameters in the same order ExposeConstraintItemView uses: expose ratio 0
     * and list-covered ratio 80, rather than values from XML attributes.
     */
    private val exposeMonitorViewImp: ExposeMonitorViewImp = ExposeMonitorViewImp(
        this,
        ExposeParam(0, 80)
    )

    fun addLifecycleObserver(lifecycleOwner: LifecycleOwner) {
        exposeMonitorViewImp?.addLifecycleObserver(lifecycleOwner)
    }

    fun initParams(onGetPosition: () -> Int) {
        this.onGetPosition = onGetPosition
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        println("=========ExposeCommonItemView#onAttachedToWindow position=${onGetPosition?.let { it() }}")
        exposeMonitorViewImp?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        println("=========ExposeCommonItemView#onDetachedFromWindow position=${onGetPosition?.let { it() }}")
        exposeMonitorViewImp?.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        println("=========ExposeCommonItemView#onVisibilityChanged position=${onGetPosition?.let { it() }}")

        exposeMonitorViewImp?.onVisibilityChanged(changedView, visibility)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Focus changes reach the monitor only while this flag is true; otherwise only the
        // framework handling runs.
        if (isSupportWindowFocusMonitor) {
            println("=========ExposeCommonItemView#onWindowFocusChanged position=${onGetPosition?.let { it() }}")
            exposeMonitorViewImp?.onWindowFocusChanged(hasWindowFocus)
        }
    }

    fun setExposeCallback(exposeCallback: ExposeMonitorCallback) {
        exposeMonitorViewImp?.setExposeCallback(exposeCallback)
    }


    fun setExposeState(isExposed: Boolean) {
        exposeMonitorViewImp?.setExposeState(isExposed)
    }

}
