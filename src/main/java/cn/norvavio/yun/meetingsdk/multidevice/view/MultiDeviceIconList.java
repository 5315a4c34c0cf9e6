/*
 * A horizontal strip of small icons for the devices linked to a combined user. postUserDevices
 * queues the work on the view, then showUserDevices makes the strip visible. On a pad it calls
 * bindAllDevices, which adds one icon per device; elsewhere it calls bindUserDevice, which adds a
 * merge icon plus a count when there are several devices, or one type icon when there is exactly
 * one. Both bind methods clear old children first, and hide the strip when user is null. XML
 * attributes decide whether white icons may be used and set the icon size.
 */
package cn.norvavio.yun.meetingsdk.multidevice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.DimensUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

import java.util.List;

public class MultiDeviceIconList extends LinearLayout {

    /**
     * Read from the layout attribute; white icons are used only when this and the caller's
     * useWhite are both true.
     */
    public boolean useWhiteIcon = false;
    /**
     * Icon size in pixels from the attribute; 0 means the 12dp default in addDeviceIcon.
     */
    public float iconSize = 0;

    public MultiDeviceIconList(Context context) {
        this(context, null);
    }

    public MultiDeviceIconList(Context context,
                               @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MultiDeviceIconList(Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public MultiDeviceIconList(Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiDeviceIconList);
        useWhiteIcon = typedArray.getBoolean(R.styleable.MultiDeviceIconList_need_use_white_icon, false);
        iconSize = typedArray.getDimension(R.styleable.MultiDeviceIconList_icon_size, 0);
        // The TypedArray is recycled once both values are read, so it cannot be used after this
        // line.
        typedArray.recycle();
        setHorizontal();
    }

    /**
     * Clears the icons and removes the strip from layout; showUserDevices makes it visible again.
     */
    public void hide() {
        removeAllViews();
        setVisibility(GONE);
    }

    public final void addDeviceIcon(int resId) {
        // Rejects the -1 that getDeviceIconRes returns for unknown types, so unknown devices add
        // no view.
        if (resId < 0) {
            return;
        }
        // New views are built with the application context from MeetingSDKApp, not with this
        // view's own context.
        ImageView icon = new ImageView(MeetingSDKApp.getInstance().getContext());
        // Width and height use the same rule, so icons are square: iconSize 0 gives 12dp by 12dp,
        // and an iconSize of 18.6 is cut to 18px.
        int size = iconSize == 0 ? DimensUtil.dp2px(MeetingSDKApp.getInstance().getContext(), 12) : (int) iconSize;
        int highSize = iconSize == 0 ? DimensUtil.dp2px(MeetingSDKApp.getInstance().getContext(), 12) : (int) iconSize;
        LayoutParams layoutParams = new LayoutParams(size, highSize);
        layoutParams.leftMargin = DimensUtil.dp2px(MeetingSDKApp.getInstance().getContext(), 2);
        icon.setImageResource(resId);
        addView(icon, layoutParams);
    }

    public final void bindUserDevice(CombUser user, boolean useWhite) {
        if (user == null) {
            hide();
            return;
        }
        removeAllViews();
        List<MeetingUserBean> userList = user.getLinkDeviceList();
        // A null or empty list leaves the strip empty but does not change its visibility.
        if (!CommonUtil.isListValid(userList)) {
            return;
        }

        // For example, three linked devices show the merge icon followed by the text "3".
        if (userList.size() > 1) {
            int userDevice = userList.size();
            addDeviceIcon(R.drawable.meetingsdk_icon_device_merge);
            addCountView(userDevice + "");
        } else if (userList.size() == 1) {
            MeetingUserBean item = userList.get(0);
            if (item != null) {
                int resId = getDeviceIconRes(item.getDeviceType(), useWhiteIcon && useWhite);
                if (resId >= 0) {
                    addDeviceIcon(resId);
                }
            }
        }
    }


    public void postUserDevices(CombUser user, boolean useWhite) {
        // The binding runs later through the view's message queue instead of inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                showUserDevices(user, useWhite);
            }
        });
    }

    private void showUserDevices(CombUser user, boolean useWhite) {
        // Visibility is set before binding, so the strip stays visible even when the device list
        // turns out empty.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (MeetingSDKApp.getInstance().isPad()) {
            bindAllDevices(user, useWhite);
        } else {
            bindUserDevice(user, useWhite);
        }
    }

    public final void bindAllDevices(CombUser user, boolean useWhite) {
        if (user == null) {
            hide();
            return;
        }
        removeAllViews();
        List<MeetingUserBean> userList = user.getLinkDeviceList();
        if (!CommonUtil.isListValid(userList)) {
            return;
        }
        // Null entries and unknown device types are skipped, so there can be fewer icons than
        // devices.
        for (MeetingUserBean item : userList) {
            if (item != null) {
                int resId = getDeviceIconRes(item.getDeviceType(), useWhiteIcon && useWhite);
                if (resId >= 0) {
                    addDeviceIcon(resId);
                }
            }
        }
    }

    public final void addCountView(String device) {
        // An empty count string adds no view.
        if (TextUtils.isEmpty(device)) {
            return;
        }
        TextView countTv = new TextView(MeetingSDKApp.getInstance().getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The count sits at the bottom edge, 1dp after the icon, in 8dip text.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = DimensUtil.dp2px(MeetingSDKApp.getInstance().getContext(), 1);
        countTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        countTv.setTextColor(getResources().getColor(R.color.meetingsdk_device_count_txt_color));
        countTv.setText(device);
        addView(countTv, layoutParams);
    }

    public final void setHorizontal() {
        setOrientation(HORIZONTAL);
    }

    @DrawableRes
    public final int getDeviceIconRes(String device, boolean white) {
        // A null or empty type gives -1, the same value as an unknown type.
        if (TextUtils.isEmpty(device)) {
            return -1;
        }
        @DrawableRes final int unknown = -1;
        @DrawableRes int resId;
        // Only the exact lowercase strings "pc", "pad", "phone" and "tv" map to drawables; any
        // other value gives -1, which addDeviceIcon ignores.
        switch (device) {
            case "pc":
                resId = white ? R.drawable.meetingsdk_ic_logo_pc_small_white
                        : R.drawable.meetingsdk_ic_logo_pc_small;
                break;
            case "pad":
                resId = white ? R.drawable.meetingsdk_ic_logo_pad_small_white
                        : R.drawable.meetingsdk_ic_logo_pad_small;
                break;
            case "phone":
                resId = white ? R.drawable.meetingsdk_ic_logo_mobile_small_white
                        : R.drawable.meetingsdk_ic_logo_mobile_small;
                break;
            case "tv":
                resId = white ? R.drawable.meetingsdk_ic_logo_tv_small_white
                        : R.drawable.meetingsdk_ic_logo_tv_small;
                break;
            default:
                resId = unknown;
                break;
        }

        return resId;
    }
}
