package cn.norvavio.yun.meeting.common.view.widget.expose

import android.view.View

/**
 * Whether at least [percent] of [view]'s area is shown on screen; see [View.isInScreen].
 */
fun isInScreen(view: View, percent: Float): Boolean = view.isInScreen(percent)
