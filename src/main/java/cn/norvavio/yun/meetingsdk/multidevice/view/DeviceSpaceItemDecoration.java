/*
 * Gives every RecyclerView item the same spacing on its left, right and bottom, and adds top
 * spacing only to the item at position 0. The gap above the first row then matches the gaps
 * between rows; spacing must be set before layout, and its default of 0 produces no offsets.
 */
package cn.norvavio.yun.meetingsdk.multidevice.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * describe RecycleView的item间距
 */
public class DeviceSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        if (parent.getChildPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
