/*
 * Abstract base for floating debug overlays. show() asks the subclass for a fresh view and layout
 * params and hands them to a FloatViewManager built on the given WindowManager. hide, isShowing
 * and onDestroy all go through that same manager.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel

import android.content.Context
import android.view.View
import android.view.WindowManager

import cn.norvavio.yun.meeting.common.debug.ui.panel.floatview.FloatViewManager

abstract class BaseDebugPanel(context: Context, windowManager: WindowManager) {
    val mContext = context
    private var floatViewManager: FloatViewManager = FloatViewManager(windowManager)
    private var floatRootView: View? = null

    abstract fun onCreateView(context: Context): View?;

    abstract fun onLayoutParam(): WindowManager.LayoutParams;

    fun show() {
        floatRootView = onCreateView(mContext)
        // Subclasses must return a non-null view from onCreateView, because the !! here throws
        // otherwise.
        floatViewManager.addView(floatRootView!!, onLayoutParam())

    }

    fun hide() {
        floatViewManager.removeView()
    }

    fun isShowing(): Boolean {
        return floatViewManager.isShowing()
    }

    fun onDestroy() {
        println("BaseDebugPanel:onDestroy()")
        hide()
    }
}
