/*
 * Installs itself as the target view's touch listener. Single-pointer events go to a
 * GestureDetector for taps and long presses, and two-pointer events go to a ScaleGestureDetector.
 * Pinch callbacks are passed to an external listener only while scaling is enabled. During an
 * accepted pinch, the nearest ancestor ViewPager2 has user input turned off and is asked not to
 * intercept. Input is turned back on at scale end, or when a single-pointer event is not consumed.
 * isScaling stops a long press from firing mid-pinch.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool

import android.annotation.SuppressLint
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.core.util.Preconditions
import androidx.viewpager2.widget.ViewPager2

/**
 * 1.主要添加手势到某个view上。目前只做了捏合手势和single单指点击 和长按手势。
 * 双指点击用不到
 * 代码注意层级关系 避免干扰 viewpager2的滑动
 */
class GestureTouchListener3(targetView: View) : GestureDetector.SimpleOnGestureListener(),
    ScaleGestureDetector.OnScaleGestureListener {


    /**
     * Nullable so that clear() can drop the reference; it is set in init.
     */
    private var mTargetView: View?
    private var onClickListener: View.OnClickListener? = null
    private var longClickListener: View.OnLongClickListener? = null //长按手势
    private var mGestureDetector: GestureDetector? = null

    private var isScaleEnable = false //捏合手势
    private var scaleGestureListener: ScaleGestureDetector.OnScaleGestureListener? = null
    private var mScaleGestureDetector: ScaleGestureDetector? = null
    /**
     * True from an accepted onScaleBegin until onScaleEnd.
     */
    private var isScaling = false

    private var scaleEndCallback: (() -> Unit)? = null

    private val onTouchListener = object : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // After clear(), mTargetView is null, so this comparison yields null rather than false
            // and events are still processed.
            if (mTargetView?.isShown == false) {
                return false
            }
            if (event?.pointerCount == 1) {
                // Because onDown returns true, a down event counts as consumed. A move left over
                // after a pinch usually is not consumed, and that turns paging back on.
                val consume = mGestureDetector?.onTouchEvent(event) ?: false
                if (!consume) {
                    setViewPager2InputEnable(true)
                }
                Log.i(TAG, "event?.pointerCount == 1, mGestureDetector consume = $consume")
                return consume
            } else if (event?.pointerCount == 2) {
                //双指 捏合手势
                mGestureDetector?.onTouchEvent(event)
                val consume = mScaleGestureDetector?.onTouchEvent(event) ?: false
                if (consume) {
                    setViewPager2InputEnable(false)
                }
                Log.i(TAG, "event?.pointerCount == 2, mScaleGestureDetector consume = $consume")
                return consume
            }
            // Null events and three or more pointers are left to other handlers.
            return false
        }

    }

    init {
        mTargetView = Preconditions.checkNotNull(targetView, "targetView == null")
        mGestureDetector = GestureDetector(mTargetView?.context, this)
        mScaleGestureDetector = ScaleGestureDetector(targetView.context, this)
        mTargetView?.setOnTouchListener(onTouchListener)
    }

    private var parentViewPager: ViewPager2? = null
    /**
     * Looked up lazily once and cached, so a later reparenting is not picked up.
     */
    private fun getParentViewPager(): ViewPager2? {
        if (parentViewPager == null) {
            parentViewPager = getViewPager2()
        }
        return parentViewPager
    }

    private fun setViewPager2InputEnable(enable: Boolean) {
        //这里在执行捏合事件时，要禁止双指操作被父级的ViewPager2 拦截
        getParentViewPager()?.let {
            it.isUserInputEnabled = enable
            // Sets the pager's own disallow flag and passes it to its ancestors. Passing false
            // yields isUserInputEnabled=false with disallow=true.
            it.requestDisallowInterceptTouchEvent(!enable)
            Log.i(TAG, "parentViewPager enable = $enable")
        }
    }

    /**
     * Starts at the target itself and climbs the parents, returning null after passing the root.
     */
    private fun getViewPager2(): ViewPager2? {
        var view: View? = mTargetView as? View
        while (view != null) {
            if (view is ViewPager2) {
                return view
            }
            val parent = view.parent
            view = parent as? View
        }
        return null
    }

    /**
     * Returning true on down lets GestureDetector go on to report taps and long presses.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }


    fun setOnClickListener(clickListener: View.OnClickListener?) {
        onClickListener = clickListener
    }

    fun setLongClickListener(clickListener: View.OnLongClickListener?) {
        longClickListener = clickListener
    }

    fun setScaleEnable(enable: Boolean) {
        isScaleEnable = enable
    }

    fun setScaleGestureListener(scaleGestureListener: ScaleGestureDetector.OnScaleGestureListener?) {
        this.scaleGestureListener = scaleGestureListener
    }

    fun setScaleEndCallback(callback: (() -> Unit)?) {
        scaleEndCallback = callback
    }


    /**
     * The long-press listener, the scale-end callback and the installed touch listener remain
     * after this.
     */
    fun clear() {
        if (mTargetView != null) {
            mTargetView = null
        }
        scaleGestureListener = null
        onClickListener = null
    }

    override fun onLongPress(e: MotionEvent) {
        Log.i(TAG, "onLongPress: ")
        if (longClickListener != null && !isScaling) {
            longClickListener?.onLongClick(mTargetView)
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        Log.i(TAG, "onSingleTapConfirmed: ")
        // Fires only once a double tap has been ruled out.
        onClickListener?.onClick(mTargetView)
        return super.onSingleTapConfirmed(e)
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        return scaleGestureListener?.run {
            if (isScaleEnable) {
                this.onScale(detector)
            } else {
                false
            }
        } ?: false
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        Log.i(TAG, "onScaleBegin: factor=${detector.scaleFactor}")
        return scaleGestureListener?.run {
            if (isScaleEnable) {
                // The external listener's answer decides whether the pinch starts, and the pager
                // is locked only when it does.
                isScaling = this.onScaleBegin(detector)
                setViewPager2InputEnable(!isScaling)
                isScaling
            } else {
                false
            }
        } ?: false
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        Log.i(TAG, "onScaleEnd: factor=${detector.scaleFactor}")
        scaleGestureListener?.apply {
            if (isScaleEnable) {
                this.onScaleEnd(detector)
            }
        }
        // Reset, pager re-enable and callback run even when scaling is disabled.
        isScaling = false
        setViewPager2InputEnable(true)
        scaleEndCallback?.invoke()
    }

    companion object {
        private const val TAG = "GestureTouchListener3"
    }

}
