package cn.norvavio.yun.meetingsdk.common.base.animBase;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;

/**
 * A fragment whose panel slides in as its view is created and slides out before it is removed:
 * direction 0 brings it up from the bottom, 1 in from the right. A fling on the root view in the
 * way out hides it.
 */
public class BaseAnimFragment extends BaseFragment {
    private static final long ANIM_DURATION = 250;
    private View animPanel;
    private int animaDirection;
    private DialogInterface.OnDismissListener dismissListener;

    public void setAnimPanel(View animPanel) {
        this.animPanel = animPanel;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setRootView(View rootView) {
        if (rootView == null) {
            return;
        }
        GestureDetector detector = new GestureDetector(rootView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float out = animaDirection == 1 ? velocityX : velocityY;
                float across = animaDirection == 1 ? velocityY : velocityX;
                if (out > 0 && out > Math.abs(across)) {
                    hide();
                    return true;
                }
                return false;
            }
        });
        rootView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    private boolean needAnimation = true;

    /** Whether the panel slides in and out; a subclass that shows at once says no. */
    public boolean isNeedAnimation() {
        return needAnimation;
    }

    /** No: the panel shows at once (embedded in a page rather than sliding over the meeting). */
    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
    }

    /** The part of the panel (its title bar) where a fling out of the screen hides it. */
    public void setGestureView(View gestureView) {
        setRootView(gestureView);
    }

    public void setAnimaDirection(int animaDirection) {
        this.animaDirection = animaDirection;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        begin2Show();
    }

    public void begin2Show() {
        if (animPanel != null) {
            animPanel.startAnimation(slide(1, 0));
        }
    }

    /**
     * Slides the panel out, then removes this fragment.
     */
    public void hide() {
        if (animPanel == null || !isAdded()) {
            remove();
            return;
        }
        Animation out = slide(0, 1);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animPanel.post(BaseAnimFragment.this::remove);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animPanel.startAnimation(out);
    }

    /** Closes the panel, as a dialog is dismissed: it slides out and goes. */
    public void dismiss() {
        hide();
    }

    private void remove() {
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commitNow();
        }
    }

    /** From / to are fractions of the panel's own size away from its place. */
    private Animation slide(float from, float to) {
        boolean right = animaDirection == 1;
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, right ? from : 0, Animation.RELATIVE_TO_SELF, right ? to : 0,
                Animation.RELATIVE_TO_SELF, right ? 0 : from, Animation.RELATIVE_TO_SELF, right ? 0 : to);
        animation.setDuration(ANIM_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    /**
     * On a pad the panel keeps a dialog's size inside its parent.
     */
    public void setMaxHeight(View view) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.meetingsdk_max_fragment_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.meetingsdk_min_fragment_height);
        view.requestLayout();
    }
}
