/*
 * A clickable menu row that inflates a layout with a title, a tip text and a divider into this
 * FrameLayout. XML attributes optionally set the title's pixel size and color and whether the
 * divider shows. Text setters, whether given a string or a resource id, all go through bindText.
 * bindText posts the update and hides a TextView whose text is null or empty.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.norvavio.yun.meetingsdk.R;

/**
 * 更多菜单里面的条目
 *
 */
public class ItemView extends FrameLayout {

    public TextView titleView;

    public TextView tipView;

    public View dividerView;

    public int titleTextSize;

    public int titleTextColor;

    public boolean showDivider = true;

    public ItemView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public ItemView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ItemView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from((getContext()));
        View view = layoutInflater.inflate(R.layout.meetingsdk_more_item, this, false);

        titleView = view.findViewById(R.id.title);
        ImageView moreImageView = view.findViewById(R.id.more_image_view);

        RelativeLayout rootView = view.findViewById(R.id.root_view);

        dividerView = view.findViewById(R.id.v_divider);
        tipView = view.findViewById(R.id.tv_tip);
        // Style is applied only when attributes are present. As in ItemSwitchView, the color is
        // used only together with a positive size.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            titleTextSize = ta.getDimensionPixelSize(R.styleable.ItemView_titleTextSize, -1);
            titleTextColor = ta.getColor(R.styleable.ItemView_titleTextColor, getResources().getColor(android.R.color.black));
            showDivider = ta.getBoolean(R.styleable.ItemView_showBottomDivider, true);
            ta.recycle();
            if (titleTextSize > 0 && titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                titleView.setTextColor(titleTextColor);
            }
            dividerView.setVisibility(showDivider?View.VISIBLE:View.GONE);
        }

        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER;
        addView(view, lps);

        // Makes the whole row clickable and focusable, so the parent can attach click handling to
        // it directly.
        setClickable(true);
        setFocusable(true);
    }

    public final void bindText(TextView view, String str) {
        if (view != null) {
            // The visibility and text are set together in one posted task. For example,
            // bindText(tipView, "") hides the tip, and a later non-empty string shows it again.
            post(() -> {
                view.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
                view.setText(str);
            });
        }
    }

    public void setDivideVisible(boolean isShow) {
        if (dividerView != null) {
            dividerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setTip(int resId) {
        setTextFromResource(tipView, resId);
    }

    public void setTitle(int resId) {
        setTextFromResource(titleView, resId);
    }

    public final void setTextFromResource(TextView view, int resId) {
        // Does nothing when resId is 0 or negative, or when the view is null.
        if (getContext() != null && resId > 0 && view != null) {
            String tip = getContext().getResources().getString(resId);
            bindText(view, tip);
        }
    }

    public void setTip(String tip) {
        bindText(tipView, tip);
    }

    public void setTitle(String title) {
        bindText(titleView, title);
    }
}
