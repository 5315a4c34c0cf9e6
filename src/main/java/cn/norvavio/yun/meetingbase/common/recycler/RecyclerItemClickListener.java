/*
 * Watches the RecyclerView's touches without taking them. A gesture detector confirms taps and
 * long presses, and the child view under the touch point gives the adapter position passed to the
 * listener.
 */
package cn.norvavio.yun.meetingbase.common.recycler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into row positions.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final OnItemClickListener listener;

    public RecyclerItemClickListener(RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true on a tap's up
                // event, which is what triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // The position can be NO_POSITION when the row is leaving or its adapter
                    // position is not yet known.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Because it never intercepts, the RecyclerView keeps its scrolling and the children keep
        // their own touch handling, which is also why onTouchEvent stays empty.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
