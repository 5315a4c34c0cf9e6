/*
 * Tracks whether targetView counts as exposed and reports each change through
 * ExposeMonitorCallback.onExpose or onUnExpose, tagged with an ExposeReason. All entry points
 * share the single isExpose flag: window attach and detach, visibility and window-focus changes,
 * host lifecycle start and stop, RecyclerView scroll-idle and global-layout events, and
 * setExposeState. A view counts as exposed when it passes isInScreen at exposePercentage and
 * ViewUtils.isViewCovered reports it as not covered. Inside a RecyclerView, the list itself is
 * tested against mListCoveredPercentage. Scroll and layout listeners are attached in
 * onAttachedToWindow and removed in onDetachedFromWindow, so those two calls must come in pairs.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.LogUtil

class ExposeMonitorViewImp(
    private val targetView: View,
    exposeParam: ExposeParam,
) : IExposeMonitorView, DefaultLifecycleObserver {

    companion object {
        const val TAG = "ExposeMonitorViewImp"
    }

    /**
     * Null until setExposeCallback is called; a transition before that still flips isExpose but
     * notifies no one.
     */
    private var exposeMonitorCallback: ExposeMonitorCallback? = null

    /**
     * Last reported state; every path compares against it so callbacks fire only on a change.
     */
    private var isExpose = false

    /**
     * item页面元素的可见比例
     */
    private var exposePercentage = 0.5f

    /**
     * 如果是在 RecyclerView 里面使用，可以设置其覆盖的比例。
     */
    private var mListCoveredPercentage = 100

    private val onScrollListener = object : RecyclerView.OnScrollListener() {

        // Holds the last onScrolled delta, so IDLE triggers a check only after real movement: dy =
        // 12 then IDLE runs one check and resets both to 0, and a later IDLE with no scroll is
        // ignored.
        var offsetX = 0
        var offsetY = 0
        var mScrollState = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            mScrollState = newState
            if (offsetX != 0 || offsetY != 0) {
                //滑动停止状态,检查下这个View是否显示了
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    offsetX = 0
                    offsetY = 0
                    checkExposeStatus(ExposeInfo(ExposeReason.SCROLL_EVENT))
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            offsetX = dx
            offsetY = dy
        }
    }

    private fun addOnGlobalLayoutListener() {
        // Only a direct RecyclerView parent is observed; a view nested deeper gets no scroll or
        // layout tracking.
        if (targetView.parent is RecyclerView) {
            val parent = targetView.parent as RecyclerView
            parent.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    /**
     * 检查当前的 View 是否在屏幕里可见。
     */
    private fun isCheckVisible(): Boolean {
        return isInScreen(targetView, exposePercentage)
    }

    /**
     * 当前的 View 是否被其他的 View 覆盖了，比如 RecyclerView 的子 View 有些是被覆盖的。
     */
    private fun isCoveredByOtherView(): Boolean {
        // Inside a list the whole list is tested with the configured percentage; elsewhere the
        // view itself is tested with 100.
        val view = if (targetView.parent is RecyclerView) {
            targetView.parent as RecyclerView
        } else {
            targetView
        }
        val mListCoveredPercentage = if (targetView.parent is RecyclerView) {
            mListCoveredPercentage
        } else {
            100
        }
        return ViewUtils.isViewCovered(view, mListCoveredPercentage)
    }

    private fun postExpose(exposeInfo: ExposeInfo) {
        if (AppUtil.isDebug()) {
            LogUtil.d(TAG, "postExpose | reason = ${exposeInfo.reason}")
        }
        isExpose = true
        exposeMonitorCallback?.onExpose(exposeInfo)
    }

    private fun postUnExpose(exposeInfo: ExposeInfo) {
        if (AppUtil.isDebug()) {
            LogUtil.d(TAG, "postUnExpose | reason = ${exposeInfo.reason}")
        }
        isExpose = false
        exposeMonitorCallback?.onUnExpose(exposeInfo)
    }


    private fun removeOnGlobalLayoutListener() {
        if (targetView.parent is RecyclerView) {
            val parent = targetView.parent as RecyclerView
            parent.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    /**
     * RecyclerView 的全局的布局监听
     */
    private val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            val isCovered: Boolean
            if (targetView.parent is RecyclerView) {
                isCovered = ViewUtils.isViewCovered(
                    (targetView.parent as RecyclerView),
                    mListCoveredPercentage
                )
            } else {
                //如果父View不是 RecyclerView 不监听状态遮挡，直接不触发回调。
                return
            }

            // Acts only when coverage and state disagree, meaning covered while exposed or
            // uncovered while unexposed; for example, with isExpose true and the list now covered,
            // both are true, so an unexpose with LIST_COVERED follows if the item is still on
            // screen.
            if (isCovered == isExpose) {
                if ((targetView.parent as RecyclerView).childCount == 0) {
                    //列表还没有子 View 时不处理
                    return
                }
                //发生状态改变了
                if (isCovered && isExpose && isCheckVisible()) {
                    //被遮挡了
                    postUnExpose(ExposeInfo(ExposeReason.LIST_COVERED))
                }

                if (!isCovered && !isExpose && isCheckVisible()) {
                    //遮挡恢复 && 元素是可见的
                    postExpose(ExposeInfo(ExposeReason.LIST_COVERED_RECOVER))
                }
            }
        }
    }

    private fun removeOnScrollListener() {
        if (targetView.parent is RecyclerView) {
            val parent = targetView.parent as RecyclerView
            parent.removeOnScrollListener(onScrollListener)
        }
    }

    private fun setOnScrollListener() {
        if (targetView.parent is RecyclerView) {
            val parent = targetView.parent as RecyclerView
            parent.addOnScrollListener(onScrollListener)
        }
    }

    override fun addLifecycleObserver(lifecycleOwner: LifecycleOwner?) {
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    fun checkExposeStatus(exposeInfo: ExposeInfo) {
        // The caller's reason is used only if the combined result differs from isExpose.
        val curVisible = isCheckVisible() && !isCoveredByOtherView()
        if (curVisible == isExpose) {
            //状态没发生变化
            return
        }
        isExpose = curVisible
        if (curVisible) {
            //当前可见
            postExpose(exposeInfo)
        } else {
            postUnExpose(exposeInfo)
        }
    }

    init {
        // Only the coverage threshold is taken from the param; exposePercentage keeps 0.5.
        mListCoveredPercentage = exposeParam.mListCoveredPercentage
    }

    /**
     * The check waits 50 ms, but the listeners are attached at once. The callback fires only when
     * the state flips.
     */
    override fun onAttachedToWindow() {
        //延迟一下再检查曝光状态
        ThreadManager.getInstance().runOnUiDelayed({
            // Both directions are rechecked because other events may have changed isExpose during
            // the delay.
            if (isExpose.not() && isCheckVisible() && !isCoveredByOtherView()) {
                postExpose(ExposeInfo(ExposeReason.ATTACHED_TO_WINDOW))
            } else if (isExpose && (!isCheckVisible() || isCoveredByOtherView())) {
                postUnExpose(ExposeInfo(ExposeReason.ATTACHED_TO_WINDOW))
            }
        }, 50L)
        setOnScrollListener()
        addOnGlobalLayoutListener()
    }

    override fun onDetachedFromWindow() {
        // Detach withdraws exposure without rechecking geometry or coverage.
        if (isExpose) {
            postUnExpose(ExposeInfo(ExposeReason.DETACHED_FROM_WINDOW))
        }
        removeOnScrollListener()
        removeOnGlobalLayoutListener()
    }

    override fun onStart(owner: LifecycleOwner) {
        // Page start runs the full check, so a view that is off screen or covered stays unexposed.
        checkExposeStatus(ExposeInfo(ExposeReason.ON_PAGE_START))
    }

    override fun onStop(owner: LifecycleOwner) {
        // Stop only withdraws exposure and never re-exposes.
        if (isExpose) {
            isExpose = false
            postUnExpose(ExposeInfo(ExposeReason.ON_PAGE_STOP))
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Becoming VISIBLE exposes only if geometry and coverage also pass, while any other
        // visibility value unexposes.
        if (visibility == View.VISIBLE && !isExpose && isCheckVisible() && !isCoveredByOtherView()) {
            postExpose(ExposeInfo(ExposeReason.VISIBILITY_CHANGED))
        }
        if (visibility != View.VISIBLE && isExpose) {
            postUnExpose(ExposeInfo(ExposeReason.VISIBILITY_CHANGED))
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // Gaining focus exposes after the same checks, while losing focus unexposes
        // unconditionally.
        if (hasWindowFocus && isCheckVisible() && !isExpose && !isCoveredByOtherView()) {
            //当前 Activity 或者是 dialog 获取或者释放了焦点
            postExpose(ExposeInfo(ExposeReason.WINDOW_FOCUS_CHANGED))
        }
        if (!hasWindowFocus && isExpose) {
            postUnExpose(ExposeInfo(ExposeReason.WINDOW_FOCUS_CHANGED))
        }
    }

    fun setExposeCallback(callback: ExposeMonitorCallback) {
        this.exposeMonitorCallback = callback
    }

    /**
     * Overrides the computed state with no geometry check, so the next checkExposeStatus call may
     * revert it.
     */
    fun setExposeState(isExposed: Boolean) {
        //如果和当前状态一样，则忽略
        if (this.isExpose == isExposed) {
            return
        }
        this.isExpose = isExposed
        if (isExposed) {
            postExpose(ExposeInfo(ExposeReason.FORCE_CHANGE_STATUS))
        } else {
            postUnExpose(ExposeInfo(ExposeReason.FORCE_CHANGE_STATUS))
        }
    }

}
