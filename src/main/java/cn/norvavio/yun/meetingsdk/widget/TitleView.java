/*
 * Builds a title bar in code: a square back button fixed at the start and a text title centred in
 * the bar. Each is given a resource id so findViewById can find it, and callers set the back
 * action and the title text.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;

/**
 * A panel's title bar: a back button at the start and the title in the middle.
 */
public class TitleView extends FrameLayout {

    private final ImageView ivBack;
    private final TextView tvTitle;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 44dp square is the back button's touch area; 12dp of padding on each side leaves a
        // 20dp icon.
        int size = Dp2Px.convert(context, 44f);
        ivBack = new ImageView(context);
        ivBack.setId(R.id.iv_back);
        ivBack.setImageResource(R.drawable.meetingsdk_icon_back);
        int pad = Dp2Px.convert(context, 12f);
        ivBack.setPadding(pad, pad, pad, pad);
        addView(ivBack, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        tvTitle = new TextView(context);
        tvTitle.setId(R.id.tv_title);
        tvTitle.setTextColor(getResources().getColor(R.color.meetingsdk_title_color));
        // The size is in sp, the default unit of setTextSize.
        tvTitle.setTextSize(17);
        // Centred in the whole bar, not in the space beside the back button.
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setBackListener(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
