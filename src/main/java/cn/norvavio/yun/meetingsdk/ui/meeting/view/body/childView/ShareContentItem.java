/*
 * A grid tile that tells who is sharing and what: it inflates the share item layout into itself
 * and fills the caption and icon from a MeetingShareBean. Every constructor runs the same
 * inflation. Both update methods post their work to the view's message queue, so the changes are
 * applied on the UI thread.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean;

public class ShareContentItem extends FrameLayout {

    private TextView tvDescribe;
    private ImageView ivShareIcon;
    private View ivMask;
    private LinearLayout llBottomBar;

    public ShareContentItem(Context context) {
        super(context);
        initView(context);
    }

    public ShareContentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public ShareContentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public ShareContentItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);

    }

    private void initView(Context context) {
        // Inflated without a parent, so the root's layout params from the XML are dropped and
        // replaced with match-parent params when the view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.meetingsdk_item_index_grid_share, null);
        if (view != null) {
            tvDescribe = view.findViewById(R.id.item_tv_name);
            ivShareIcon = view.findViewById(R.id.item_iv_image);
            ivMask = view.findViewById(R.id.mask_view);
            llBottomBar = view.findViewById(R.id.item_bottom_bar);
        }
        addView(view, new LayoutParams(-1,-1));
    }

    /**
     * Type 2 gives the screen-share caption and icon and type 1 the document ones. Any other type
     * leaves describe empty, so the tile keeps its current text and icon, and the default avatar
     * id is never applied.
     */
    public void updateShareType(MeetingShareBean shareBean) {
        if(shareBean!=null){
            this.post(()->{
                String describe = "";
                String userName = shareBean.getShareUserName();
                int iconId = R.drawable.ic_index_default_avatar;
                // 1：文档共享，2：屏幕共享
                if(shareBean.meetingShareType== 2){
                    describe = userName+"正在共享屏幕";
                    iconId = R.drawable.meetingsdk_screenshare_item_icon;
                }else if(shareBean.meetingShareType==1){
                    describe = userName+"正在共享文档";
                    iconId = R.drawable.meetingsdk_fileshare_item_icon;
                }

                if(!TextUtils.isEmpty(describe)){
                    if(tvDescribe!=null) {
                        tvDescribe.setText(describe);
                    }
                    if(ivShareIcon!=null) {
                        ivShareIcon.setImageResource(iconId);
                    }
                }
            });
        }
    }

    /**
     * A selected tile shows the mask with a blue stroke background; an unselected tile hides the
     * mask and drops its background.
     */
    public void setChecked(boolean b) {
        if (ivMask != null) {
            ivMask.post(()->{
                ivMask.setVisibility(b?VISIBLE:GONE);
                if(b) {
                    ivMask.setBackgroundResource(R.drawable.meetingsdk_rv_item_bg_blue_stroke);
                } else {
                    ivMask.setBackground(null);
                }
            });
        }
    }
}
