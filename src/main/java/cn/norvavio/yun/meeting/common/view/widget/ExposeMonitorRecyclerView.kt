/*
 * Reports to one listener which adapter positions of this RecyclerView show at least a given
 * fraction on screen. Calling onItemVisibilityChange turns monitoring on and starts a background
 * HandlerThread. Scrolls, attach and detach events, visibility and, optionally, window focus post
 * MSG_CHECK_VISIBLE messages to that thread. Its handler hops back to the UI thread to run
 * checkRecyclerViewItemVisibility, which rebuilds visibleAdapterIndexs and passes it to the
 * listener. When the list is hidden, covered or loses focus, the set is cleared and reported empty
 * instead.
 */
package cn.norvavio.yun.meeting.common.view.widget

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeReason
import cn.norvavio.yun.meeting.common.view.widget.expose.ViewUtils
import cn.norvavio.yun.meeting.common.view.widget.expose.isInScreen
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil

open class ExposeMonitorRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Only when true do window focus changes trigger a check or clear the visible set; set through
     * onItemVisibilityChange.
     */
    private var isSupportWindowFocusMonitor = false

    /**
     * Until onItemVisibilityChange sets this, every lifecycle override below returns right after
     * calling super.
     */
    private var isNeedCheckVisible = false

    /**
     * Fraction handed to isInScreen for each child, 0.5 unless onItemVisibilityChange gives
     * another value.
     */
    private var itemVisiblePercent = 0.5f

    private var visibleCheckHandler: Handler? = null

    private var visibleCheckHandlerThread: HandlerThread? = null

    /**
     * Rebuilt on every check and handed to the listener as this same instance, so a listener that
     * keeps the reference sees later changes.
     */
    private val visibleAdapterIndexs: MutableSet<Int> = mutableSetOf()

    private var onItemVisibleListener: OnItemVisibleListener? = null

    /**
     * A single instance, so the remove-then-add pairs below leave at most one registration.
     */
    private val scrollListener = object : OnScrollListener() {

        // Last onScrolled delta; nonzero means the list moved since the last idle. A fling ending
        // with dy=12 then IDLE sends one check and resets both to 0, while a touch that never
        // scrolls leaves 0 and sends none.
        var offsetX = 0
        var offsetY = 0

        var mScrollState = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            mScrollState = newState

            if (offsetX != 0 || offsetY != 0) {
                if (newState == SCROLL_STATE_IDLE) {
                    offsetX = 0
                    offsetY = 0
                    LogUtil.d(TAG, "onScrollStateChanged()")
                    visibleCheckHandler?.run {
                        val message = Message()
                        message.what = MSG_CHECK_VISIBLE
                        message.obj = ExposeReason.SCROLL_EVENT
                        sendMessage(message)
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            this.offsetX = dx
            this.offsetY = dy
        }
    }

    /**
     * On API 18 and later, quitSafely still delivers messages already due, while quit drops them.
     * Nulling the handler turns every later visibleCheckHandler?.run into a no-op.
     */
    private fun destroyCheckThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            visibleCheckHandlerThread?.quitSafely()
        } else {
            visibleCheckHandlerThread?.quit()
        }
        visibleCheckHandlerThread = null
        visibleCheckHandler = null
    }

    /**
     * Destroys any earlier thread first, so repeated calls keep just one check thread.
     */
    private fun initCheckThread() {
        destroyCheckThread()
        visibleCheckHandlerThread = HandlerThread("check-visible-thread")
        visibleCheckHandlerThread?.start()

        visibleCheckHandlerThread?.run {
            visibleCheckHandler = Handler(looper, Handler.Callback {
                // Messages sent without an ExposeReason, like the retry in
                // checkRecyclerViewItemVisibility, are reported as UNKNOWN.
                val reason = if (it.obj is ExposeReason) {
                    it.obj as ExposeReason
                } else {
                    ExposeReason.UNKNOWN
                }
                when (it.what) {
                    MSG_CHECK_VISIBLE -> {
                        // the check itself touches views, so it runs on the UI thread
                        ThreadManager.getInstance()
                            .runOnUi { checkRecyclerViewItemVisibility(reason) }
                    }
                }
                // Returning true marks the message handled, so Handler.handleMessage is not
                // called.
                true
            })
        }
    }

    /**
     * Empties the set and tells the listener with the caller's reason, even when the set was
     * already empty.
     */
    private fun onRecyclerViewInVisible(reason: ExposeReason) {
        LogUtil.d(
            TAG, "onRecyclerViewInVisible() | reason=$reason" +
                    " | visibleAdapterIndexs=${visibleAdapterIndexs}"
        )
        if (visibleAdapterIndexs.isNotEmpty()) {
            visibleAdapterIndexs.clear()
        }
        onItemVisibleListener?.onListVisibleItemsChange(visibleAdapterIndexs, reason)
    }

    /**
     * Runs on the UI thread. A covered list is reported as LIST_COVERED rather than the given
     * reason.
     */
    fun checkRecyclerViewItemVisibility(reason: ExposeReason) {
        val startTime = System.currentTimeMillis()
        val start = System.currentTimeMillis()
        if (ViewUtils.isViewCovered(this, 90)) {
            onRecyclerViewInVisible(ExposeReason.LIST_COVERED)
            return
        }

        visibleAdapterIndexs.clear()
        // Counts children whose adapter position is -1. If all of them are, one retry is posted
        // after 50 ms. With 3 such children, the count reaches 3 at the last child. With no
        // children the loop is skipped and an empty set is reported.
        var allZeroCount = 0
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            val adapterPosition = getChildAdapterPosition(childView)
            if (adapterPosition == -1) {
                allZeroCount++
                if (allZeroCount == this.childCount) {
                    // no child has an adapter position yet: check once more after a short delay
                    ThreadManager.getInstance().runOnUiDelayed({
                        visibleCheckHandler?.run {
                            val message = Message()
                            message.what = MSG_CHECK_VISIBLE
                            sendMessage(message)
                        }
                    }, 50)
                }
                continue
            }
            if (isInScreen(childView, itemVisiblePercent)) {
                visibleAdapterIndexs.add(adapterPosition)
            } else {
                visibleAdapterIndexs.remove(adapterPosition)
            }
        }

        LogUtil.d(
            TAG, "checkRecyclerViewItemVisibility() | visibleAdapterIndexs=${visibleAdapterIndexs}" +
                    " | reason=$reason" +
                    " | end check cost=${System.currentTimeMillis() - startTime}"
        )

        // The listener is called after every check, whether or not the set changed.
        onItemVisibleListener?.onListVisibleItemsChange(visibleAdapterIndexs, reason)
    }

    /**
     * Detach destroys the thread, so on reattach it is null. It is then recreated and the scroll
     * listener re-registered before the check is sent.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isNeedCheckVisible) {
            return
        }
        LogUtil.d(TAG, "onAttachedToWindow()")
        if (visibleCheckHandlerThread == null) {
            initCheckThread()
            removeOnScrollListener(scrollListener)
            addOnScrollListener(scrollListener)
        }
        visibleCheckHandler?.run {
            val message = Message()
            message.what = MSG_CHECK_VISIBLE
            message.obj = ExposeReason.ATTACHED_TO_WINDOW
            sendMessage(message)
        }
    }

    override fun onChildAttachedToWindow(child: View) {
        super.onChildAttachedToWindow(child)
        if (!isNeedCheckVisible) {
            return
        }
        LogUtil.d(TAG, "onChildAttachedToWindow() | child=${child}")
        // delayed so that the attached child has its adapter position when checked
        ThreadManager.getInstance().runOnUiDelayed({
            visibleCheckHandler?.run {
                val message = Message()
                message.what = MSG_CHECK_VISIBLE
                message.obj = ExposeReason.CHILD_ATTACHED_TO_WINDOW
                sendMessage(message)
            }
        }, 50)
    }

    /**
     * Unlike attach, detach is checked at once, with no delay.
     */
    override fun onChildDetachedFromWindow(child: View) {
        super.onChildDetachedFromWindow(child)
        if (!isNeedCheckVisible) {
            return
        }
        LogUtil.d(TAG, "onChildDetachedFromWindow() | child=${child}")

        visibleCheckHandler?.run {
            val message = Message()
            message.what = MSG_CHECK_VISIBLE
            message.obj = ExposeReason.CHILD_DETACHED_FROM_WINDOW
            sendMessage(message)
        }
    }

    /**
     * The DETACHED_FROM_WINDOW message is sent before the thread is destroyed. With quitSafely it
     * is already due and can still be handled, running the check on the UI thread after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isNeedCheckVisible) {
            return
        }
        LogUtil.d(TAG, "onDetachedFromWindow()")
        removeOnScrollListener(scrollListener)

        visibleCheckHandler?.run {
            val message = Message()
            message.what = MSG_CHECK_VISIBLE
            message.obj = ExposeReason.DETACHED_FROM_WINDOW
            sendMessage(message)
        }
        destroyCheckThread()
    }

    /**
     * Also fires for changes on ancestors, as reported by changedView. Any non-VISIBLE value
     * clears the set directly on the calling thread, without the check thread.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (!isNeedCheckVisible) {
            return
        }
        LogUtil.d(
            TAG,
            "onVisibilityChanged() | changedView=${changedView} | visibility=${visibility}"
        )

        if (visibility == VISIBLE) {
            visibleCheckHandler?.run {
                val message = Message()
                message.what = MSG_CHECK_VISIBLE
                message.obj = ExposeReason.VISIBILITY_CHANGED
                sendMessage(message)
            }
        } else {
            onRecyclerViewInVisible(ExposeReason.VISIBILITY_CHANGED)
        }
    }

    /**
     * Gaining focus queues a check; losing it reports an empty set at once.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!isNeedCheckVisible) {
            return
        }
        LogUtil.d(
            TAG,
            "onWindowFocusChanged() | isSupportWindowFocusMonitor=${isSupportWindowFocusMonitor}"
        )
        if (!isSupportWindowFocusMonitor) {
            return
        }
        if (hasWindowFocus) {
            visibleCheckHandler?.run {
                val message = Message()
                message.what = MSG_CHECK_VISIBLE
                message.obj = ExposeReason.WINDOW_FOCUS_CHANGED
                sendMessage(message)
            }
        } else {
            onRecyclerViewInVisible(ExposeReason.WINDOW_FOCUS_CHANGED)
        }
    }

    /**
     * Enables monitoring and starts the check thread at once, even before attach.
     * onAttachedToWindow then finds the thread present, skips re-initialising it and just sends
     * its check.
     */
    fun onItemVisibilityChange(
        percent: Float = 0.5f,
        isSupportWindowFocusMonitor: Boolean = false,
        callback: OnItemVisibleListener
    ) {
        itemVisiblePercent = percent
        onItemVisibleListener = callback
        this.isSupportWindowFocusMonitor = isSupportWindowFocusMonitor
        this.isNeedCheckVisible = true
        // This removes only this view's own scroll listener before adding it again.
        removeOnScrollListener(scrollListener)
        addOnScrollListener(scrollListener)
        initCheckThread()
    }

    /**
     * Receives the live visible set and the event that caused the check, always on the UI thread.
     */
    interface OnItemVisibleListener {
        fun onListVisibleItemsChange(visibleAdapterIndexs: Set<Int>, reason: ExposeReason)
    }


    companion object {
        const val TAG = "ExposeMonitorRecyclerView"
        /**
         * The only message code the check handler acts on.
         */
        const val MSG_CHECK_VISIBLE = 0x001
    }
}
