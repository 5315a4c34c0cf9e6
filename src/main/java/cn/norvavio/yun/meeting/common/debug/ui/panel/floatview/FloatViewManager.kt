/*
 * Attaches one root view at a time to the WindowManager as a draggable overlay and tracks whether
 * it is attached. addView adjusts the given LayoutParams and installs a FloatViewTouchListener
 * holding that same params object, so drags move the window by mutating it. removeView detaches
 * only while showing and then clears the state. updateView applies new params only while showing.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel.floatview

import android.graphics.PixelFormat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import cn.norvavio.yun.meetingbase.util.LogUtil

class FloatViewManager(private val windowManager: WindowManager) {

    companion object {
        const val TAG = "FloatViewManager"
    }

    private var isShowing = false
    private var floatRootView: View? = null

    fun getFloatRootView(): View? {
        return floatRootView
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    fun addView(newFloatRootView: View, layoutParam: WindowManager.LayoutParams) {
        LogUtil.d(TAG, "addView newFloatRootView=$newFloatRootView oldView=$floatRootView layoutParam=$layoutParam")
        // Passing the same instance again returns early, so the same view is not added to the
        // window twice.
        if (floatRootView == newFloatRootView) {
            LogUtil.d(TAG, "addView 重复添加")
            return
        }

        floatRootView = newFloatRootView

        // The flags are OR'd in, so flags the caller set are kept. Touches outside the view pass
        // through, and the overlay never takes input focus.
        layoutParam.flags = layoutParam.flags or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParam.dimAmount = 0.0f
        layoutParam.format = PixelFormat.RGBA_8888

        floatRootView?.setOnTouchListener(
            FloatViewTouchListener(
                layoutParam,
                windowManager
            )
        )

        windowManager.addView(floatRootView, layoutParam)
        isShowing = true
    }

    fun removeView() {
        LogUtil.d(TAG, "removeView oldView=$floatRootView")
        // The isShowing check means removeView is only called on the WindowManager for a view this
        // manager added. The fields are reset either way.
        floatRootView?.let {
            if (isShowing) {
                windowManager.removeView(it)
            }
        }

        floatRootView = null
        isShowing = false
    }

    fun updateView(params: ViewGroup.LayoutParams) {
        // While not showing, the params are ignored.
        if (isShowing) {
            windowManager.updateViewLayout(floatRootView, params)
        }
    }
}
