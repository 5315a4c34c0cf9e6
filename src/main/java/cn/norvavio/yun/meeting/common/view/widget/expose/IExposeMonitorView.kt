package cn.norvavio.yun.meeting.common.view.widget.expose

import android.view.View
import androidx.lifecycle.LifecycleOwner

/**
 * The host View forwards its own window, visibility and focus callbacks here. The lifecycle owner
 * adds page start and stop events.
 */
interface IExposeMonitorView {

    /**
     * 添加宿主（Activity/Fragment）的声明周期回调
     */
    fun addLifecycleObserver(lifecycleOwner: LifecycleOwner?)

    //=============< 添加 Android 生命周期监听 >=============

    /**
     * onAttachedToWindow 标志当前的 View 被添加到 ViewTree 中。
     */
    fun onAttachedToWindow()

    /**
     * onDetachedFromWindow 标志当前 View 从 ViewTree 中移除。
     */
    fun onDetachedFromWindow()

    /**
     * 这个用于监听，View 在可视和不可视 状态之间转换，比如 View 代表的是 Fragment ，当被 Fragment Hide 或者 show 的时候导致的状态变化。
     */
    fun onVisibilityChanged(changedView: View, visibility: Int)

    /**
     * 这个用于监听，View 的窗口聚焦改变顺序。当有新的 Activity xx 覆盖了目前的 Activity 的时候，当前的 Activity 窗口焦点消失，会依次回调 xx(true) -> 当前 Activity(false)
     */
    fun onWindowFocusChanged(hasWindowFocus: Boolean)
}
