/*
 * Manages a floating "recording" label placed in a RelativeLayout relative to a target view.
 * addToContainer builds a fresh TextView styled for pad or phone, adds it hidden, and carries over
 * the stored show flag and click listener. startAnimation then shows or hides the label, but only
 * while that flag, kept as the view's tag, is TRUE. Visibility changes are posted to the label's
 * queue, and a newer request cancels the one still pending.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

public class FloatRecordingIcon {

    /**
     * The stored show flag, copied onto each newly created label as its tag.
     */
    private boolean isShouldShow = false;
    private TextView floatRecordView;
    private Context context;
    /**
     * Pixel margins are read once from resources and stay 0 if the context was null.
     */
    private int marginPad;
    private int marginPhone;
    private View targetView;
    private View.OnClickListener clickListener;
    private Runnable pendingVisibility;
    public FloatRecordingIcon(Context context) {

        this.context = context;

        if (context != null) {
            marginPhone = context.getResources().getDimensionPixelSize(R.dimen.meetingbase_margin_8dp);
            marginPad = context.getResources().getDimensionPixelSize(R.dimen.meetingbase_margin_20dp);
        }

    }


    /**
     * Any label added earlier is detached first, so repeated calls leave only one label in a
     * container. When the layout is null, only the detaching happens.
     */
    public void addToContainer(RelativeLayout meetingMainLayoutRl,View targetView){
        this.targetView = targetView;
        removeSelf();

        if (meetingMainLayoutRl != null) {
            generateIconView();
            if (floatRecordView != null) {
                floatRecordView.setTag(isShouldShow);
                if (clickListener != null) {
                    floatRecordView.setOnClickListener(clickListener);
                }
                meetingMainLayoutRl.addView(floatRecordView, generaLayoutParams());
                // The label is added hidden, and only updateVisible makes it visible.
                floatRecordView.setVisibility(View.GONE);
            }
        }
    }

    public void setShowTag(boolean show){
        isShouldShow = show;
        // startAnimation reads this tag, not isShouldShow. A label created later by
        // addToContainer receives the stored value.
        if (floatRecordView != null) {
            floatRecordView.setTag(show);
        }
    }

    /**
     * The label is detached but the reference is kept, so setShowTag and updateVisible still act
     * on the detached view.
     */
    public void removeSelf(){
        if (floatRecordView != null) {
            if ( floatRecordView.getParent() instanceof  ViewGroup){
                ((ViewGroup) floatRecordView.getParent()).removeView(floatRecordView);
            }
        }
    }

    public void startAnimation(boolean isShow){

        if (floatRecordView != null && targetView != null){
            // The BELOW rule is added again on every call, so the label follows the target view's
            // current id.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatRecordView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW , targetView.getId());
        }

        // The tag holds a Boolean, and anything other than TRUE, a null tag included, skips the
        // change. Showing waits 300 ms, and hiding is posted with a 0 delay.
        if (floatRecordView != null && Boolean.TRUE.equals(floatRecordView.getTag())){
            updateVisible(isShow, isShow? 300L: 0L);
        }

    }

    private void generateIconView() {
        // With a null context no label is ever created, so every other method does nothing.
        if (context == null){
            return;
        }


        floatRecordView = new TextView(context);
        // Pad gets wider padding, 12dp text and an elevation of 5, while phone gets 11dp text and
        // no elevation.
        if (MeetingSDKApp.getInstance().isPad()) {
            floatRecordView.setPadding(Dp2Px.convert(context, 13), Dp2Px.convert(context, 2), Dp2Px.convert(context, 13), Dp2Px.convert(context, 2));
            floatRecordView.setText(R.string.meetingsdk_yun_recoring);
            floatRecordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            floatRecordView.setTextColor(context.getResources().getColor(R.color.meetingsdk_over_meeting_red));
            floatRecordView.setBackgroundResource(R.drawable.meetingsdk_round_corner_fullscreen_bg_pad);
            floatRecordView.setElevation(5);

        } else {
            floatRecordView.setPadding(Dp2Px.convert(context, 8), Dp2Px.convert(context, 4), Dp2Px.convert(context, 8), Dp2Px.convert(context, 4));
            floatRecordView.setText(R.string.meetingsdk_yun_recoring);
            floatRecordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            floatRecordView.setTextColor(context.getResources().getColor(R.color.meetingsdk_over_meeting_red));
            floatRecordView.setBackgroundResource(R.drawable.meetingsdk_round_corner_fullscreen_bg);
            floatRecordView.setElevation(0);
        }

    }

    public void updateVisible(final boolean visible, final long delayed) {
        if (floatRecordView != null) {
            // An earlier pending change is cancelled, so the latest request decides visibility.
            if (pendingVisibility != null) {
                floatRecordView.removeCallbacks(pendingVisibility);
            }
            // The lambda reads the floatRecordView field only when it runs, so it acts on
            // whichever label is current at that moment.
            pendingVisibility = () -> floatRecordView.setVisibility(visible ? View.VISIBLE : View.GONE);
            floatRecordView.postDelayed(pendingVisibility, delayed);
        }
    }


    private RelativeLayout.LayoutParams generaLayoutParams() {

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pad pins the label top-start with marginPad on the left and top, while phone centres it
        // horizontally with only a top margin.
        if (MeetingSDKApp.getInstance().isPad()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.leftMargin = marginPad;
            layoutParams.topMargin = marginPad;

        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = marginPhone;
        }

        if (targetView != null){
            layoutParams.addRule(RelativeLayout.BELOW , targetView.getId());
        }

        return layoutParams;

    }


    public void setOnClickListener(View.OnClickListener onClickListener) {

        // The listener is stored so that a label created later by addToContainer also receives it.
        clickListener = onClickListener;
        if (floatRecordView != null){

            floatRecordView.setOnClickListener(onClickListener);
        }

    }
}
