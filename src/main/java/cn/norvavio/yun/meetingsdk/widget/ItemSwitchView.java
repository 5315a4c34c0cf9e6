/*
 * A settings row that shows a title, an optional subtitle, a Switch and a bottom divider, inflated
 * into this FrameLayout. Styled attributes from the ItemView styleable set the text sizes, title
 * color and divider visibility, and applyStyle pushes them onto the child views. Every change of
 * the switch's checked state is forwarded to a ClickCallback along with this view. Title and
 * subtitle setters change visibility at once but post the text change to the message queue.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingsdk.R;

public class ItemSwitchView extends FrameLayout implements View.OnClickListener {

    public TextView titleView;

    public TextView subTitleView;

    public Switch switchView;

    public View dirverView;

    public View rootView;

    /**
     * Defaults to true, so the divider is shown unless the attribute turns it off.
     */
    public boolean showBottomDivider = true;

    /**
     * Pixel sizes from the XML attributes, with -1 when an attribute is absent. applyStyle only
     * applies a size when it is greater than 0.
     */
    public int titleTextSize;

    public int subTitleTextSize;

    public int titleTextColor;

    /**
     * Receives the new checked state and this ItemSwitchView.
     */
    public ClickCallback<Boolean> checkedCallback;


    public ItemSwitchView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public ItemSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ItemSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    public void initView(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.meetingsdk_switch_item, this, false);

        rootView = contentView;
        titleView = contentView.findViewById(R.id.title_text_view);
        subTitleView = contentView.findViewById(R.id.sub_title_text_view);
        switchView = contentView.findViewById(R.id.switch_data);
        dirverView = contentView.findViewById(R.id.v_divider);

        // The listener runs on any change of the checked state, so setCheck calls also reach the
        // callback, not just taps.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedCallback != null) {
                    checkedCallback.result(isChecked, ItemSwitchView.this);
                }
            }
        });

        // Without attributes, applyStyle never runs here and the divider keeps the visibility set
        // in the layout XML.
        if (attrs != null && context != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            titleTextSize = ta.getDimensionPixelSize(R.styleable.ItemView_titleTextSize, -1);
            subTitleTextSize = ta.getDimensionPixelSize(R.styleable.ItemView_subTitleTextSize, -1);
            // The title color defaults to android black when the attribute is missing.
            titleTextColor = ta.getColor(R.styleable.ItemView_titleTextColor, getResources().getColor(android.R.color.black));
            showBottomDivider = ta.getBoolean(R.styleable.ItemView_showBottomDivider, true);
            ta.recycle();
            applyStyle();
        }

        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER;
        addView(contentView, lps);
    }


    public boolean isChecked() {
        if (switchView != null) {
            return switchView.isChecked();
        }
        return false;
    }

    public void setCheck(boolean check) {
        if (switchView != null) {
            switchView.setChecked(check);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_data) {
            if (switchView != null) {
                switchView.setChecked(!switchView.isChecked());
            }
        }
    }

    public void setSubTitle(int resId) {
        // Accepts resId 0, which getString will not resolve. ItemView's resource setters require
        // resId > 0.
        if (getContext() != null && resId >= 0) {
            String title = getContext().getResources().getString(resId);
            setSubTitle(title);
        }
    }

    public void setTitle(int resId) {
        if (getContext() != null && resId >= 0) {
            String title = getContext().getResources().getString(resId);
            setTitle(title);
        }
    }

    public void setSubTitle(String title) {
        // When CommonUtil.isStrValid rejects the title, the subtitle view is hidden at once. Its
        // text is still set, through the posted task, to the getNotNull form of the title.
        if (CommonUtil.isStrValid(title)) {
            if (subTitleView != null) {
                subTitleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (subTitleView != null) {
                subTitleView.setVisibility(View.GONE);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                String content = CommonUtil.getNotNull(title);
                if (null != subTitleView) {
                    subTitleView.setText(content);
                }
            }
        });
    }

    public void setCheckedListener(ClickCallback<Boolean> callback) {
        this.checkedCallback = callback;
    }

    public void setTitle(String title) {
        // The visibility changes right away, while the text is only assigned when the posted
        // runnable runs.
        if (CommonUtil.isStrValid(title)) {
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                String content = CommonUtil.getNotNull(title);
                if (null != titleView) {
                    titleView.setText(content);
                }
            }
        });
    }

    /**
     * 更新内容视图的高度
     */
    public void setHeight(int height) {
        // Posting lets the height change wait until after any layout already queued. rootView's
        // params are the FrameLayout.LayoutParams passed to addView in initView.
        if (rootView != null) {
            post(() -> setRootHeight(height));
        }
    }

    public void applyStyle() {
        // Reads dirverView without a null check, so it depends on initView having found v_divider.
        dirverView.setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);
        // The title color is applied only together with a positive title size. An XML color
        // without a size is ignored.
        if (titleView != null && titleTextSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            titleView.setTextColor(titleTextColor);
        }
        if (subTitleView != null && subTitleTextSize > 0) {
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);
        }
    }

    private void setRootHeight(int height) {
        ViewGroup.LayoutParams lps = rootView.getLayoutParams();
        // Accepts pixels or the LayoutParams constants such as WRAP_CONTENT, and setLayoutParams
        // triggers a relayout.
        lps.height = height;
        rootView.setLayoutParams(lps);
    }

}
