/*
 * Drags an overlay window by moving its LayoutParams x and y by the finger's raw screen movement
 * on each ACTION_MOVE, then reapplying the params to the WindowManager.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel.floatview

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class FloatViewTouchListener(
    private val wl: WindowManager.LayoutParams,
    private val windowManager: WindowManager
) :
    View.OnTouchListener {
    /**
     * Last raw pointer position, reset on each ACTION_DOWN so the first move is measured from the
     * touch-down point.
     */
    private var x = 0
    private var y = 0

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_MOVE -> {
                val nowX = motionEvent.rawX.toInt()
                val nowY = motionEvent.rawY.toInt()
                // Down at (100,200) followed by a move to (130,190) gives wl.x += 30 and wl.y -=
                // 10.
                val movedX = nowX - x
                val movedY = nowY - y
                x = nowX
                y = nowY
                wl.x += movedX
                wl.y += movedY

                windowManager.updateViewLayout(view, wl)
            }
            MotionEvent.ACTION_DOWN -> {
                x = motionEvent.rawX.toInt()
                y = motionEvent.rawY.toInt()
            }
        }
        // Returns false, so the event is not consumed here.
        return false
    }
}
