/*
 * Decides whether a view counts as covered. isViewCovered first requires the view's global visible
 * rectangle to be at least its measured size. It then climbs the parent chain, and at each level
 * tests the siblings drawn after the current view for overlap above the given percentage. The
 * private helpers find a child's index, skip siblings that draw nothing, and compute the overlap
 * test.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object ViewUtils {

    private fun indexOfViewInParent(view: View, parent: ViewGroup): Int {
        var index = 0
        // Returns childCount when the view is not found, so the sibling loop in isViewCovered
        // checks nothing at that level.
        while (index < parent.childCount && parent.getChildAt(index) != view) {
            index++
        }
        return index
    }


    private fun isVisibleInParent(view: View): Boolean {
        if (!view.isShown) {
            return false
        }
        if (view is ViewGroup) {
            // An empty ViewGroup without a background draws nothing, so it cannot hide anything.
            if (view.childCount == 0 && view.background == null) {
                return false
            }
        }
        return true
    }

    /**
     * 计算两个矩形框的交集是否超过比例
     *
     * @param rectOfView       View
     * @param rectOfParentView 遮挡View
     * @param partRatio        覆盖了View部分的比例
     */
    private fun rectIsCoincide(rectOfView: Rect, rectOfParentView: Rect, partRatio: Int): Boolean {
        // Any empty rectangle means no overlap.
        if (rectOfView.width() <= 0 || rectOfView.height() <= 0 || rectOfParentView.width() <= 0 || rectOfParentView.height() <= 0) {
            return false
        }
        //如果View被遮挡View包含，则是遮挡
        if (rectOfParentView.contains(rectOfView)) {
            return true
        }
        //求交集
        val left = if (rectOfView.left > rectOfParentView.left) rectOfView.left else rectOfParentView.left
        val top = if (rectOfView.top > rectOfParentView.top) rectOfView.top else rectOfParentView.top
        val right = if (rectOfView.right < rectOfParentView.right) rectOfView.right else rectOfParentView.right
        val bottom = if (rectOfView.bottom < rectOfParentView.bottom) rectOfView.bottom else rectOfParentView.bottom
        val widthOfIntersection = right - left
        val heightOfIntersection = bottom - top
        val areaOfIntersection = widthOfIntersection * heightOfIntersection
        val areaOfView = rectOfView.width() * rectOfView.height()
        // Both sides must be positive, since two negative sides would multiply to a positive area.
        // For example, a 100x100 view with partRatio 50 and a 60x100 intersection gives 6000 >
        // 5000, which is true.
        if (widthOfIntersection > 0 && heightOfIntersection > 0 && areaOfIntersection > areaOfView.toFloat() * partRatio / 100) {
            return true
        }
        return false
    }


    fun isViewCovered(
        view: View,
        coveredRatio: Int
    ): Boolean {
        val rectOfView = Rect()
        // view可见则true
        val visible = view.getGlobalVisibleRect(rectOfView)

        // View的全局可见区域是否不小于View大小
        val isHeightFull = rectOfView.bottom - rectOfView.top >= view.measuredHeight
        val isWidthFull = rectOfView.right - rectOfView.left >= view.measuredWidth
        val viewIsFullyVisible = visible && isHeightFull && isWidthFull
        // A view that is hidden or clipped counts as covered whatever the ratio.
        if (!viewIsFullyVisible) {
            return true
        }

        var tempView: View = view
        while (tempView.parent is ViewGroup) {
            val tempParent = tempView.parent as ViewGroup
            //父View不可见，直接判为遮挡
            if (tempParent.visibility != View.VISIBLE) {
                return true
            }
            val startIndex = indexOfViewInParent(tempView, tempParent)
            // Children with a higher index are drawn later, so they sit on top of the current
            // view.
            for (i in startIndex + 1 until tempParent.childCount) {
                val viewBehind = tempParent.getChildAt(i)
                if (isVisibleInParent(viewBehind)) {
                    val viewBehindRect = Rect()
                    //后面View的可视区域
                    viewBehind.getGlobalVisibleRect(viewBehindRect)
                    if (rectIsCoincide(rectOfView, viewBehindRect, coveredRatio)) {
                        return true
                    }
                }
            }
            // Step up a level so the ancestor's later siblings are tested too.
            tempView = tempParent
        }
        return false
    }

}
