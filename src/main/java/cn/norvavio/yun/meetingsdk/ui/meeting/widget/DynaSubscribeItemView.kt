/*
 * A list item view that reports when the participant bound to it becomes exposed or stops being
 * exposed, and passes that participant and its list position to the shared ExposeItemViewManager.
 * The owner calls bindData on each reuse, and the exposure callback reads those fields when it
 * fires. On pad devices no callback is registered, and the attach, detach, visibility and focus
 * overrides skip the superclass handling. A separate VisibleChangeListener gets every visibility
 * change on all devices.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.view.widget.ExposeCommonItemView
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeInfo
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeItemViewManager
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeMonitorCallback
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp

open class DynaSubscribeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ExposeCommonItemView(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "DynaSubscribeItemView"
    }

    /**
     * Holds the participant and position from the latest bindData; the exposure callback reads
     * both when it fires.
     */
    var mItemData: CombUser? = null
    var mPosition: Int = 0


    /**
     * The exposure callback is registered once, at construction. If no item is bound yet
     * (mItemData null), an expose or un-expose event is dropped without a log or a manager call.
     */
    init {
        // pad暂时不支持
        if (!MeetingSDKApp.getInstance().isPad()) {
            setExposeCallback(object : ExposeMonitorCallback {
                override fun onExpose(exposeInfo: ExposeInfo) {
                    mItemData?.let {
                        LogUtil.d(
                            TAG,
                            "onExpose | reason = ${exposeInfo.reason}" +
                                    "  uid = ${it.combUserUniqueKey}" +
                                    "  name = ${it.name}"
                        )
                        ExposeItemViewManager.getInstance()
                            .onUserExpose(exposeInfo, it, mPosition)
                    }
                }

                override fun onUnExpose(exposeInfo: ExposeInfo) {
                    mItemData?.let {
                        LogUtil.d(
                            TAG,
                            "onUnExpose | reason = ${exposeInfo.reason}" +
                                    "  uid = ${it.combUserUniqueKey}" +
                                    "  name = ${it.name}"
                        )
                        ExposeItemViewManager.getInstance()
                            .onUserUnExpose(exposeInfo, it, mPosition)
                    }
                }
            })
        }
    }

    /**
     * Call this on each rebind of a reused view. Otherwise a later exposure event reports the
     * previous participant and position.
     */
    fun bindData(itemData: CombUser?, position: Int) {
        mItemData = itemData
        mPosition = position
    }


    /**
     * On pad the superclass attach handling is skipped, matching the callback that was never
     * registered in init.
     */
    override fun onAttachedToWindow() {
        // pad暂时不支持
        if (!MeetingSDKApp.getInstance().isPad()) {
            super.onAttachedToWindow()
        }
    }

    override fun onDetachedFromWindow() {
        // pad暂时不支持
        if (!MeetingSDKApp.getInstance().isPad()) {
            super.onDetachedFromWindow()
        }
    }

    /**
     * The superclass handling runs only off pad. The external listener is notified on every device
     * after it, including when no listener is set (then nothing happens).
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // pad暂时不支持
        if (!MeetingSDKApp.getInstance().isPad()) {
            super.onVisibilityChanged(changedView, visibility)
        }

        visibleChangeListener?.onVisibilityChanged(changedView, visibility)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // pad暂时不支持
        if (!MeetingSDKApp.getInstance().isPad()) {
            super.onWindowFocusChanged(hasWindowFocus)
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and passing null stops
     * notifications.
     */
    private var visibleChangeListener: VisibleChangeListener? = null

    open fun setVisibleChangeListener(visibleChangeListener: VisibleChangeListener?) {
        this.visibleChangeListener = visibleChangeListener
    }

    fun interface VisibleChangeListener {
        fun onVisibilityChanged(changedView: View, visibility: Int)
    }

}
