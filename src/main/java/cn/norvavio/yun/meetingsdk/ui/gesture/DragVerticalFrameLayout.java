/*
 * Lets registered child views be dragged up and down inside this FrameLayout, with the horizontal
 * position held at zero and the top kept within padding plus a fixed vertical margin. Touch events
 * go to a ViewDragHelper through onInterceptTouchEvent and onTouchEvent. Its callback chooses the
 * captured child, clamps each move and, on release, stores the final top in the child's layout
 * params before settling there. computeScroll drives that settle animation, and a global layout
 * listener caches the nearest ancestor ViewPager2.
 */
package cn.norvavio.yun.meetingsdk.ui.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;
import androidx.viewpager2.widget.ViewPager2;

import cn.norvavio.yun.meetingsdk.R;

import java.util.HashSet;
import java.util.Set;

public class DragVerticalFrameLayout extends FrameLayout
        implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "DragRelativeLayout";
    private ViewDragHelper mViewDragHelper;

    /**
     * Ids of children that may be dragged, added through addCaptureViewId; children with other ids
     * are never captured.
     */
    private final Set<Integer> captureViewIds = new HashSet<>();
    private ViewPager2 parentViewPager2;
    private View targetView;
    /**
     * verticalMargin is the pixel gap kept from the top and bottom edges in addition to padding,
     * read once in initDragHelper.
     */
    private int verticalMargin;
    private int horizonMargin;

    public DragVerticalFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragVerticalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragVerticalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper(context);
    }

    private void initDragHelper(Context context) {
        // Registered here so the ViewPager2 lookup can run from the first layout;
        // onAttachedToWindow removes and re-adds it so it is not registered twice.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        verticalMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.meetingsdk_view_size_42dp);
        horizonMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.meetingsdk_margin_12dp);

        mViewDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                if (child == null) {
                    return false;
                }
                Log.d(TAG, "tryCaptureView: pointerId=" + pointerId + ",child.getId()=" + child.getId());
                int viewId = child.getId();
                // Only registered ids are captured, and the captured child is held in targetView
                // until it is released.
                boolean result = captureViewIds.contains(viewId);
                if (result) {
                    targetView = child;
                }
                return result;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Returning 0 for every move makes the helper move the captured child's left edge
                // to 0 and keep it there, so a child laid out further right shifts to 0 on the
                // first move.
                return 0;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if (child == null) {
                    return 0;
                }
                Log.d(TAG, "clampViewPositionVertical: top=" + top + ",dy=" + dy);

                int topMargin = 0, bottomMargin = 0;
                if ((ViewGroup.MarginLayoutParams) child.getLayoutParams() != null) {
                    topMargin = verticalMargin;
                    bottomMargin = verticalMargin;
                }

                int paddingBottom = getPaddingBottom();
                int topBound = getPaddingTop() + topMargin;
                int bottomBound = getHeight() - child.getHeight() - paddingBottom - bottomMargin;
                // Example: with height 1920, child height 400, no padding and verticalMargin 126,
                // top is kept within 126 to 1394, so a proposed 1500 becomes 1394.
                final int newTop = Math.min(Math.max(top, topBound), bottomBound);
                Log.d(TAG, "clampViewPositionVertical: newTop =" + newTop);
                return newTop;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A zero horizontal range makes the helper count only vertical movement toward the
                // touch slop, so sideways swipes do not start a drag.
                return 0;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                if (child == null) {
                    return 0;
                }
                Log.d(TAG, "getViewVerticalDragRange: parentHeight:" + getMeasuredHeight() + " ,"
                        + "childHeight:" + child.getMeasuredHeight() + ". dy:" + (getMeasuredHeight() - child.getMeasuredHeight()));
                // A non-zero vertical range lets a vertical move past the touch slop start a drag
                // even over a clickable child.
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                Log.d(TAG, "onEdgeDragStarted: edgeFlags=" + edgeFlags + ",pointerId=" + pointerId);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == null) {
                    return;
                }
                Log.d(TAG, "onViewReleased: xvel=" + xvel + ",yvel=" + yvel);
                int childId = releasedChild.getId();
                if (captureViewIds.contains(childId)) {
                    LayoutParams layoutParams = (LayoutParams) releasedChild.getLayoutParams();
                    // The top is stored as a margin with no gravity so a later layout pass keeps
                    // the child at its dragged height; the left margin is left unchanged.
                    if (layoutParams != null) {
                        layoutParams.topMargin = releasedChild.getTop();
                        layoutParams.gravity = Gravity.NO_GRAVITY;
                        releasedChild.setLayoutParams(layoutParams);
                    }
                    // Settles at left 0 to match the horizontal clamp, and invalidate schedules
                    // the first computeScroll that continues the animation.
                    mViewDragHelper.settleCapturedViewAt(0, releasedChild.getTop());
                    invalidate();
                }

                if (releasedChild == targetView) {
                    targetView = null;
                }
            }
        });
    }

    public void addCaptureViewId(int resId) {
        captureViewIds.add(resId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration, both after the constructor's
        // registration and on each reattach.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void computeScroll() {
        Log.d(TAG, "computeScroll: ");
        // continueSettling returns true while the settle animation has frames left, and each
        // invalidate leads to another computeScroll until it ends.
        if (mViewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onInterceptTouchEvent: ");
        // Returns true once the helper starts dragging, after which the rest of the gesture is
        // delivered to onTouchEvent.
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: ");
        // Every event goes to the helper first, which may capture a registered child on a down
        // event; the event is consumed while a child is captured, and otherwise FrameLayout's
        // default handling runs.
        mViewDragHelper.processTouchEvent(event);
        if (mViewDragHelper.getCapturedView() == null) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // The lookup stops once a ViewPager2 is cached; while none is found, it runs again on each
        // global layout and keeps the nearest ViewPager2 among the parents.
        if (parentViewPager2 != null) {
            return;
        }
        ViewParent viewParent = getParent();
        while (viewParent != null) {
            if (viewParent instanceof ViewPager2) {
                parentViewPager2 = (ViewPager2) viewParent;
                break;
            }
            viewParent = viewParent.getParent();
        }
    }
}
