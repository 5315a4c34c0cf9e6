/*
 * Reports when a RecyclerView item crosses a threshold of on-screen area. onItemVisibilityChange
 * hooks scroll-idle, child attach and detach, RecyclerView attach and, optionally, global layout
 * and window focus events. Each of these rescans the attached children through
 * checkRecyclerViewItemVisibility. The scan compares isInScreen with the shared
 * visibleAdapterIndexs set, so the block fires only when a position's state changes. Detaching the
 * RecyclerView removes every hook this code added.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

/**
 * Top-level state shared by every RecyclerView watched through these helpers. A position is
 * added when reported visible and removed when reported hidden.
 */
val visibleAdapterIndexs = mutableSetOf<Int>()
/**
 * Scratch rect shared by every isInScreen call; each call overwrites its contents.
 */
val viewLocalVisibleRect = Rect()
/**
 * Scans only the children attached now and skips those with NO_POSITION. A child reported visible
 * fires true once, then fires false once when next seen below the threshold. The callback runs
 * before the set is updated, and a null recyclerView does nothing.
 */
private fun checkRecyclerViewItemVisibility(
    recyclerView: RecyclerView?,
    percent: Float = 0.5F,
    callback: ((View, Int, Boolean) -> Unit)
) {
    recyclerView?.let {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val adapterPosition = recyclerView.getChildAdapterPosition(child)
            if (adapterPosition != RecyclerView.NO_POSITION) {
                when {
                    child.isInScreen(
                        percent
                    ) -> {
                        if (!visibleAdapterIndexs.contains(adapterPosition)) {
                            callback.invoke(child, adapterPosition, true)
                            visibleAdapterIndexs.add(adapterPosition)
                        }
                    }
                    // A child below the threshold that was never reported visible fires nothing.
                    visibleAdapterIndexs.contains(adapterPosition) -> {
                        callback.invoke(child, adapterPosition, false)
                        visibleAdapterIndexs.remove(adapterPosition)
                    }
                }
            }
        }
    }
}

/**
 * Checks with View#getGlobalVisibleRect(Rect) whether this view is not fully shown,
 * i.e. partly or wholly covered.
 */
fun View.isCover(): Boolean {
    val rect = Rect()
    val show = this.getGlobalVisibleRect(rect)
    // Example: a 100x200 view with a 100x150 global visible rect counts as covered, and so does a
    // view with no visible part.
    return !show || rect.width() < this.measuredWidth || rect.height() < this.measuredHeight
}

/**
 * View#getGlobalVisibleRect(Rect) may return false here, so View#getLocalVisibleRect(Rect)
 * is used to check whether at least [percent] of this view's area is shown on screen.
 * if you don't want to use #getLocalVisibleRect, call [View#isCover] to check whether the [View] is covered.
 */
fun View.isInScreen(percent: Float = 0.5F): Boolean {
    return if (ViewCompat.isAttachedToWindow(this) &&
        this.visibility == View.VISIBLE
    ) {
        // Example with percent 0.5: a 200x100 view showing 200x60 gives 12000 >= 10000, so it is
        // in screen; showing 200x40 gives 8000, so it is not. A zero-area view passes the area
        // test whenever getLocalVisibleRect returns true.
        val result = this.getLocalVisibleRect(viewLocalVisibleRect)
        val showArea = viewLocalVisibleRect.height() * viewLocalVisibleRect.width()
        val allArea = this.width * this.height
        result && (showArea >= allArea * percent)
    } else {
        false
    }
}



/**
 * Each call adds its own set of listeners, but all calls share visibleAdapterIndexs. The block
 * gets the child view, its adapter position and the new state.
 */
fun RecyclerView.onItemVisibilityChange(
    percent: Float = 0.5F,
    isSupportWindowFocusMonitor: Boolean = false,
    isSupportGlobalLayoutMonitor: Boolean = false,
    block: ((View, Int, Boolean) -> Unit)
) {
    // The tag only labels the log line; every hook runs the same full rescan.
    val checkVisibility: ((String) -> Unit) = { tag ->
        Log.d("onItemVisibilityChange", "checkVisibility | tag = $tag")
        checkRecyclerViewItemVisibility(this, percent, block)
    }
    val scrollListener =
        object : RecyclerView.OnScrollListener() {
            // Last scroll deltas. A later idle state triggers a rescan only when these are
            // non-zero.
            var offsetX = 0
            var offsetY = 0
            var mScrollState = -1
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(
                    recyclerView,
                    newState
                )
                mScrollState = newState
                // Movement that ends in the idle state rescans once; resetting the deltas stops a
                // repeated idle from rescanning again.
                if ((offsetX != 0 || offsetY != 0) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    offsetX = 0
                    offsetY = 0
                    checkVisibility.invoke("onScrollStateChanged")
                }
            }

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(
                    recyclerView,
                    dx,
                    dy
                )

                // 当滚动的距离为0的时候，ScrollListener的方法仍然回调
                offsetX = dx
                // A zero-distance callback clears the deltas, so the next idle state skips the
                // rescan.
                offsetY = dy
                if (dy != 0 || dx != 0) {
                    if (mScrollState != RecyclerView.SCROLL_STATE_SETTLING || abs(dx) > 50 || abs(
                            dy
                        ) > 50
                    ) {
                    }
                }
            }
        }
    this.addOnScrollListener(scrollListener)
    var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
    // When enabled, a rescan runs after every global layout pass of this view tree.
    if (isSupportGlobalLayoutMonitor) {
        listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                checkVisibility.invoke("OnGlobalLayoutListener")
            }
        }
    }
    if (listener != null) {
        this.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
    var globalWindowFocusChangeListener: ViewTreeObserver.OnWindowFocusChangeListener? = null
    // When enabled, any window focus change rescans; the focus flag is only logged.
    if (isSupportWindowFocusMonitor) {
        globalWindowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            checkVisibility.invoke("OnWindowFocusChangeListener --> $hasFocus")
        }
    }
    if (globalWindowFocusChangeListener != null) {
        this.viewTreeObserver.addOnWindowFocusChangeListener(globalWindowFocusChangeListener)
    }
    // Rescans each time a row is attached to or detached from the RecyclerView.
    val childAttachStateChangeListener =
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                checkVisibility.invoke("onChildViewAttachedToWindow")
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                checkVisibility.invoke("onChildViewDetachedFromWindow")
            }
        }

    this.addOnChildAttachStateChangeListener(childAttachStateChangeListener)
    this.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            if (v is RecyclerView) {
                checkVisibility.invoke("onViewAttachedToWindow")
            }
        }

        // Removes every hook added above, including this listener, so after a re-attach nothing
        // rescans until onItemVisibilityChange is called again. visibleAdapterIndexs is left as it
        // is.
        override fun onViewDetachedFromWindow(v: View) {
            if (v is RecyclerView) {
                v.removeOnScrollListener(scrollListener)
                if (globalWindowFocusChangeListener != null) {
                    this@onItemVisibilityChange.viewTreeObserver.removeOnWindowFocusChangeListener(
                        globalWindowFocusChangeListener
                    )
                }
                if (listener != null) {
                    this@onItemVisibilityChange.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
                this@onItemVisibilityChange.removeOnAttachStateChangeListener(this)
                this@onItemVisibilityChange.removeOnChildAttachStateChangeListener(
                    childAttachStateChangeListener
                )
            }
        }
    })

}
