/*
 * Does the same job as ExposeCommonItemView on a ConstraintLayout, but takes the monitor's
 * settings from XML attributes. The init block reads the expose ratio, the list-covered ratio and
 * the window-focus switch, recycles the TypedArray, then builds the ExposeMonitorViewImp from
 * those values. Afterwards the view forwards attach, detach, visibility and, if the switch is on,
 * focus events to the monitor after calling super. The lifecycle owner, callback and exposed state
 * set by callers go straight through to the monitor.
 */
package cn.norvavio.yun.meeting.common.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeMonitorCallback
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeMonitorViewImp
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeParam
import cn.norvavio.yun.meetingsdk.R

class ExposeConstraintItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned in init, using the attribute defaults when the view is created without an
     * attribute set.
     */
    private lateinit var exposeMonitorViewImp: ExposeMonitorViewImp
    /**
     * Used only to label log lines; it logs as null until initParams sets it.
     */
    private var onGetPosition: (() -> Int)? = null
    private var isSupportWindowFocusMonitor = false

    init {
        attrs.let { attributeSet ->
            val ta = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.meetingcommon_ExposeConstraintItemView
            )
            // Defaults to 0 when the attribute is absent, the same expose ratio
            // ExposeCommonItemView hard-codes.
            val exposeRatio = ta.getInt(
                R.styleable.meetingcommon_ExposeConstraintItemView_meetingcommon_ExposeConstraintItemView_expose_ratio,
                0
            )
            // Defaults to 100 when absent, whereas ExposeCommonItemView fixes this ratio at 80.
            val listCoveredRatio = ta.getInt(
                R.styleable.meetingcommon_ExposeConstraintItemView_meetingcommon_ExposeConstraintItemView_list_corvered_ratio,
                100
            )
            // Defaults to false, so focus events are not forwarded unless the layout enables this.
            isSupportWindowFocusMonitor = ta.getBoolean(
                R.styleable.meetingcommon_ExposeConstraintItemView_meetingcommon_ExposeConstraintItemView_support_window_focus_monitor,
                false
            )
            // Recycled only after all three values are read, since a recycled TypedArray must not
            // be read again.
            ta.recycle()
            // Created last so the monitor receives the ratios just read; the methods below rely on
            // this assignment having run.
            exposeMonitorViewImp = ExposeMonitorViewImp(
                this,
                ExposeParam(exposeRatio, listCoveredRatio)
            )
        }
    }

    fun addLifecycleObserver(lifecycleOwner: LifecycleOwner) {
        exposeMonitorViewImp.addLifecycleObserver(lifecycleOwner)
    }

    fun initParams(onGetPosition: () -> Int) {
        this.onGetPosition = onGetPosition
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        println("=========ExposeConstraintItemView#onAttachedToWindow position=${onGetPosition?.let { it() }}")
        exposeMonitorViewImp.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        println("=========ExposeConstraintItemView#onDetachedFromWindow position=${onGetPosition?.let { it() }}")
        exposeMonitorViewImp.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        println("=========ExposeConstraintItemView#onVisibilityChanged position=${onGetPosition?.let { it() }}")

        exposeMonitorViewImp.onVisibilityChanged(changedView, visibility)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (isSupportWindowFocusMonitor) {
            println("=========ExposeConstraintItemView#onWindowFocusChanged position=${onGetPosition?.let { it() }}")
            exposeMonitorViewImp.onWindowFocusChanged(hasWindowFocus)
        }
    }

    /**
     * Only logs the new window visibility; unlike the other overrides it passes nothing to the
     * monitor.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        println("=========ExposeConstraintItemView#onWindowVisibilityChanged visibility=$visibility")
    }


    fun setExposeCallback(exposeCallback: ExposeMonitorCallback) {
        exposeMonitorViewImp.setExposeCallback(exposeCallback)

    }

    fun setExposeState(isExposed: Boolean) {
        exposeMonitorViewImp.setExposeState(isExposed)
    }

}
