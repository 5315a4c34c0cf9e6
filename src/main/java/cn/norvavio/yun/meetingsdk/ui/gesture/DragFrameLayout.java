/*
 * Lets registered child views be dragged anywhere inside this FrameLayout, within insets made of
 * padding plus fixed margins, and snaps each released child to the nearer side. Touch events reach
 * a ViewDragHelper through onInterceptTouchEvent and onTouchEvent. Its callback decides which
 * child is captured, clamps each move, and on release writes the final position into the child's
 * layout params before animating there. computeScroll drives that animation frame by frame. A
 * global layout listener caches the nearest ancestor ViewPager2, whose paging is switched off from
 * capture until the captured child is released.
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

public class DragFrameLayout extends FrameLayout
        implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "DragRelativeLayout";
    private ViewDragHelper mViewDragHelper;

    /**
     * Ids of children that may be dragged, filled by addCaptureViewId; a child whose id is not in
     * this set is neither captured nor snapped.
     */
    private final Set<Integer> captureViewIds = new HashSet<>();
    /**
     * Nearest ViewPager2 ancestor, found on global layout; while it is null, turning paging off or
     * on does nothing.
     */
    private ViewPager2 parentViewPager2;
    /**
     * Child captured by the current drag, compared on release so that only the view that switched
     * paging off switches it back on.
     */
    private View targetView;
    /**
     * Pixel insets read once in initDragHelper: verticalMargin is kept from the top and bottom
     * edges and horizonMargin from the left and right ones, in addition to padding.
     */
    private int verticalMargin;
    private int horizonMargin;

    public DragFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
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

        // Sensitivity 1.0 keeps the helper's default touch slop.
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                if (child == null) {
                    return false;
                }
                Log.d(TAG, "tryCaptureView: pointerId=" + pointerId + ",child.getId()=" + child.getId());
                int viewId = child.getId();
                // Only registered ids are captured; on success, paging on the ancestor ViewPager2
                // is turned off so the drag is not taken as a page swipe.
                boolean result = captureViewIds.contains(viewId);
                if (result) {
                    targetView = child;
                    requestParentViewPagerDisallowIntercept(true);
                }
                return result;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (child == null) {
                    return 0;
                }
                Log.d(TAG, "clampViewPositionHorizontal: left=" + left + ",dx=" + dx);
                int leftMargin = 0, rightMargin = 0;
                // The side margins apply only when the child has layout params; otherwise padding
                // alone bounds the drag.
                if ((ViewGroup.MarginLayoutParams) child.getLayoutParams() != null) {
                    leftMargin = horizonMargin;
                    rightMargin = horizonMargin;
                }
                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                // Example: with width 1080, child width 300, no padding and horizonMargin 36, left
                // is kept within 36 to 744, so a proposed -10 becomes 36 and 900 becomes 744.
                int finalLeft = Math.min(
                        Math.max(left, paddingLeft + leftMargin),
                        getWidth() - child.getWidth() - paddingRight - rightMargin);
                Log.d(TAG, "clampViewPositionHorizontal: newLeft=" + finalLeft);
                return finalLeft;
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
                // top is kept within 126 to 1394.
                final int newTop = Math.min(Math.max(top, topBound), bottomBound);
                Log.d(TAG, "clampViewPositionVertical: newTop =" + newTop);
                return newTop;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                if (child == null) {
                    return 0;
                }
                Log.d(TAG, "getViewHorizontalDragRange: " + (getMeasuredWidth() - child.getMeasuredWidth()));
                // A non-zero range lets the helper treat horizontal movement past the touch slop
                // as a drag, even over a clickable child.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                if (child == null) {
                    return 0;
                }
                Log.d(TAG, "getViewVerticalDragRange: parentHeight:" + getMeasuredHeight() + " ,"
                        + "childHeight:" + child.getMeasuredHeight() + ". dy:" + (getMeasuredHeight() - child.getMeasuredHeight()));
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
                    // Only the child's left edge is compared with half the layout width, so with
                    // width 1080 a 300-wide child at left 500 goes left even though its centre is
                    // past the middle.
                    LayoutParams layoutParams = (LayoutParams) releasedChild.getLayoutParams();
                    // Snap to the nearer horizontal edge
                    boolean isLeft = releasedChild.getLeft() < getMeasuredWidth() / 2;
                    int left;
                    if (isLeft) {
                        left = horizonMargin + getPaddingLeft();
                    } else {
                        // The right-side target puts the child's right edge horizonMargin plus
                        // right padding away from the layout's right edge.
                        left = getMeasuredWidth() - horizonMargin - getPaddingRight() - releasedChild.getMeasuredWidth();
                    }
                    // The position is stored as margins with no gravity, so a later layout pass
                    // places the child from these margins rather than from its earlier gravity.
                    if (layoutParams != null) {
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = releasedChild.getTop();
                        layoutParams.gravity = Gravity.NO_GRAVITY;
                        releasedChild.setLayoutParams(layoutParams);
                    }
                    // settleCapturedViewAt starts the animation from the current position, and
                    // invalidate schedules the first computeScroll that continues it.
                    mViewDragHelper.settleCapturedViewAt(left, releasedChild.getTop());
                    invalidate();
                }

                // Paging on the ViewPager2 is restored only when the released child is the one
                // captured in tryCaptureView.
                if (releasedChild == targetView) {
                    targetView = null;
                    requestParentViewPagerDisallowIntercept(false);
                }
            }
        });
    }

    private void requestParentViewPagerDisallowIntercept(boolean disallowIntercept) {
        if (parentViewPager2 != null) {
            // setUserInputEnabled stops the pager's own swipe handling, and
            // requestDisallowInterceptTouchEvent keeps the pager and its ancestors from
            // intercepting the current gesture.
            parentViewPager2.setUserInputEnabled(!disallowIntercept);
            Log.d(TAG, "parent disallow intercept : " + disallowIntercept);
            parentViewPager2.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    public void addCaptureViewId(int resId) {
        captureViewIds.add(resId);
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
        // With nothing captured, the event is first offered to the helper, which may capture a
        // registered child under the touch, and FrameLayout's default handling runs only if
        // nothing was captured; once a child is captured, every event goes to the helper and is
        // consumed.
        if (mViewDragHelper.getCapturedView() == null) {
            mViewDragHelper.processTouchEvent(event);
            if (mViewDragHelper.getCapturedView() == null) {
                return super.onTouchEvent(event);
            }
            return true;
        }
        mViewDragHelper.processTouchEvent(event);
        return true;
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
    public void onGlobalLayout() {
        // The lookup stops once a ViewPager2 is cached; while none is found, it runs again on each
        // global layout.
        if (parentViewPager2 != null) {
            return;
        }
        ViewParent viewParent = getParent();
        // Walks up the parent chain and keeps the first ViewPager2 it meets, which is the nearest
        // one.
        while (viewParent != null) {
            if (viewParent instanceof ViewPager2) {
                parentViewPager2 = (ViewPager2) viewParent;
                break;
            }
            viewParent = viewParent.getParent();
        }
    }
}
