/*
 * Shows a title, a bold number, a unit and a clickable info icon, all inflated from one layout and
 * added centred under this frame. Each text setter hands its change to post, so the views are
 * updated on the UI thread in call order. The resource-id overloads look the string up first and
 * then go through the same path. Clicks on the icon pass through a fixed listener that reads
 * detailInfoClickListener at click time, so that listener may be set or replaced after
 * construction.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;

public class TitleNumItem extends FrameLayout {
    public TextView titleView;
    public TextView numView;
    public TextView unitView;
    public ImageView detailInfoIcon;
    public OnClickListener detailInfoClickListener;

    public void setDetailInfoClickListener(OnClickListener detailInfoClickListener) {
        this.detailInfoClickListener = detailInfoClickListener;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden icon frees its space in the layout.
     */
    public void setDetailInfoIconVisible(boolean visible) {
        if (detailInfoIcon != null) {
            detailInfoIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public TitleNumItem(Context context) {
        super(context);
        initView();
    }

    public TitleNumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleNumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TitleNumItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setNum(final int num) {
        post(new Runnable() {
            @Override
            public void run() {
                if (numView != null) {
                    // Concatenation turns the int into its decimal text; for example, 42 becomes
                    // "42".
                    numView.setText(num + "");
                }
            }
        });
    }

    public void setNum(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                if (numView != null) {
                    numView.setText(text);
                }
            }
        });

    }

    /**
     * A null subtitle is ignored. Otherwise the number view is restyled into a centred badge of
     * fixed size, 64 x 26 dp, and the unit and icon are hidden. This styling stays, so a later
     * setNum changes only the badge text.
     */
    public void setSubTitle(final String subTitle) {
        if (subTitle == null) {
            return;
        }

        if (numView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (numView != null) {
                        numView.setText(subTitle);
                        numView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.meetingsdk_txt_item_NormalSize));
                        numView.setTextColor(getResources().getColor(R.color.meetingsdk_feedback_vip_txt));
                        numView.setBackgroundResource(R.drawable.meetingsdk_vip_bg);
                        numView.setGravity(Gravity.CENTER);

                        // The cast requires numView's parent in the inflated layout to be a
                        // LinearLayout. The params are edited in place and take effect through
                        // requestLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numView.getLayoutParams();
                        params.height = Dp2Px.convert(getContext(), 26);
                        params.width = Dp2Px.convert(getContext(), 64);
                        params.gravity = Gravity.CENTER;
                        numView.requestLayout();
                        unitView.setVisibility(GONE);
                        detailInfoIcon.setVisibility(GONE);
                    }
                }
            });

        }
    }


    public void setTitle(final String title) {
        post(new Runnable() {
            @Override
            public void run() {
                String name = CommonUtil.getNotNull(title);
                if (titleView != null) {
                    titleView.setText(name);
                }
            }
        });
    }

    public void setTitle(int resID) {
        if (getContext() == null) {
            return;
        }

        // Only negative ids are rejected; an id of 0 still goes to getString.
        if (resID < 0) {
            return;
        }

        // The string lookup happens now, on the calling thread; only the view update is posted, by
        // setTitle(String).
        String name = getContext().getResources().getString(resID);
        setTitle(name);
    }

    public void setUnit(final String unit) {
        post(new Runnable() {
            @Override
            public void run() {
                String s = CommonUtil.getNotNull(unit);
                if (unitView != null) {
                    unitView.setText(s);
                }
            }
        });
    }

    public void setUnit(int resID) {

        if (getContext() == null) {
            return;
        }

        if (resID < 0) {
            return;
        }

        // Same checks and lookup as setTitle(int), then the posted setUnit(String).
        String name = getContext().getResources().getString(resID);
        setUnit(name);
    }

    /**
     * Inflates the item layout and adds it centered to this view.
     */
    public void initView() {
        // Inflated with attachToRoot set to false, so the root can be added below with this
        // frame's own params: full width, wrapped height, centred.
        LayoutInflater from = LayoutInflater.from(getContext());
        View view = from.inflate(R.layout.meetingsdk_title_num_item, this,
                false);

        titleView = view.findViewById(R.id.tv_title);
        unitView = view.findViewById(R.id.tv_unit);
        numView = view.findViewById(R.id.tv_num);
        // Bold is applied in code, overriding any typeface set in the layout.
        numView.setTypeface(Typeface.DEFAULT_BOLD);
        detailInfoIcon = view.findViewById(R.id.iv_detail_info);
        detailInfoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailInfoClickListener != null) {
                    detailInfoClickListener.onClick(v);
                }
            }
        });

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(view, layoutParams);
    }
}
