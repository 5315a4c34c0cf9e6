package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small view of the meeting body built from one layout: the layout is inflated and its views
 * looked up (initViews) when the view is put into its container, so a subclass sets what it needs
 * (engine, callbacks) first.
 */
public abstract class ICustomView extends FrameLayout {

    /** The layout given at construction; 0 means the subclass's own (getLayoutId). */
    private int layoutId;
    private View contentView;

    public ICustomView(Context context) {
        super(context);
    }

    public ICustomView(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    public ICustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ICustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    /** Inflates the layout (once), looks its views up and adds this view to the container. */
    public void addToContainer(View container) {
        if (!(container instanceof ViewGroup)) {
            return;
        }
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext())
                    .inflate(layoutId != 0 ? layoutId : getLayoutId(), this, false);
            addView(contentView);
            initViews(contentView);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ((ViewGroup) container).addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
