/*
 * Tunes how framework scroll containers handle touch by reading and writing their private fields
 * through ReflectUtil. The ViewPager2 helpers first find the pager's inner RecyclerView and then
 * get or set its mTouchSlop. The ScrollView helpers read or clear mIsBeingDragged on whichever of
 * the two scroll classes the argument is. The methods keep no state, so they can be called in any
 * order, and three of them measure and log their own duration.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.content.tool

import android.util.Log
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.norvavio.yun.meetingsdk.util.ReflectUtil

/**
 * 描述  Content View 相关的公共方法
 *
 * 主要包含：
 * 1) 读取、修改 ViewPager2 内部 RecyclerView 的 touchSlop
 * 2) 读取、修改 ScrollView / NestedScrollView 的拖动状态
 */
class ViewTool {

    companion object {

        const val TAG = "ViewTool"

        /**通过反射读取 ScrollView / NestedScrollView 的 mIsBeingDragged 拖动状态*/
        fun getScrollViewDragStateFalse(scrollView: FrameLayout?): Boolean {
            // NestedScrollView and ScrollView each declare their own field, so each branch names
            // its own class for the lookup.
            if (scrollView is NestedScrollView) {
                val isDragging = ReflectUtil.getValue(scrollView, NestedScrollView::class.java, "mIsBeingDragged")
                return isDragging as Boolean
            } else if (scrollView is ScrollView) {
                val isDragging = ReflectUtil.getValue(scrollView, ScrollView::class.java, "mIsBeingDragged")
                return isDragging as Boolean
            }
            // A null argument or any other FrameLayout subclass counts as not dragging.
            return false
        }

        /**获取 ViewPager2 内部 RecyclerView 的 touchSlop，取不到时返回 44*/
        fun getViewPagerSlop(viewPager: ViewPager2?): Int {
            val start = System.currentTimeMillis()
            val view = findTouchSlopView(viewPager)
            val touchSlop = if (view != null) {
                ReflectUtil.getValue(view, RecyclerView::class.java, "mTouchSlop") as Int
            } else 44
            val costTime = System.currentTimeMillis() - start
            Log.d(TAG, "setViewPagerSlopSensible costTime: $costTime ms")
            return touchSlop
        }

        /**通过反射将 ScrollView / NestedScrollView 的拖动状态置为 false*/
        fun setScrollViewDragStateFalse(scrollView: FrameLayout?) {
            val start = System.currentTimeMillis()
            if (scrollView is NestedScrollView) {
                ReflectUtil.setValue(scrollView, NestedScrollView::class.java, "mIsBeingDragged", false)
            } else if (scrollView is ScrollView) {
                ReflectUtil.setValue(scrollView, ScrollView::class.java, "mIsBeingDragged", false)
            }
            // Logged on every call, including calls where the argument matched neither class and
            // nothing was written.
            val costTime = System.currentTimeMillis() - start
            Log.d(TAG, "setScrollViewDragStateFalse costTime: $costTime ms")
        }

        /**通过反射设置 ViewPager2 内部 RecyclerView 的 touchSlop*/
        fun setViewPagerSlopSensible(viewPager: ViewPager2?, touchSlop: Int) {
            val start = System.currentTimeMillis()
            val touchSlopView = findTouchSlopView(viewPager)
            // Without a RecyclerView child, the requested slop is silently dropped.
            if (touchSlopView != null) {
                ReflectUtil.setValue(touchSlopView,
                        RecyclerView::class.java,
                        "mTouchSlop",
                        touchSlop)
            }
            val costTime = System.currentTimeMillis() - start
            Log.d(TAG, "setViewPagerSlopSensible costTime: $costTime ms")
        }

        private fun findTouchSlopView(viewPager2: ViewPager2?): RecyclerView? {
            if (viewPager2 != null) {
                // Only direct children are scanned, and the first RecyclerView found is returned;
                // for example, children [View, RecyclerView] return the one at index 1.
                for (index in 0 until viewPager2.childCount) {
                    val childView = viewPager2.getChildAt(index)
                    if (childView is RecyclerView) {
                        return childView
                    }
                }
            }
            return null
        }
    }

}
