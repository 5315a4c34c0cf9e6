/*
 * A Dialog on the given activity that shows the same layout as the phone sheet: close dismisses
 * it, and enter dismisses it and then calls the static enter. That method, shared with the phone
 * sheet, looks up the fragment callback registered on MeetingSDKApp and asks it to enter the
 * meeting by code.
 */
package cn.norvavio.yun.meetingsdk.tvlink.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

/**
 * Pad prompt once the linked TV has entered a meeting: join it on this device too, or close.
 */
public class WaitTvEnterDialog extends Dialog {
    private final Activity activity;
    /**
     * The click lambdas read these fields at click time, so a value set after onCreate still
     * counts; a value never set reaches enter as null.
     */
    private String accessCode;
    private String meetingUrl;

    public WaitTvEnterDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meetingsdk_wait_tv_enter);
        findViewById(R.id.bt_wait_tv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.bt_wait_tv_enter).setOnClickListener(v -> {
            dismiss();
            enter(activity, accessCode, meetingUrl);
        });
    }

    /** Joins the TV's meeting here, with the host's switch settings. */
    static void enter(Activity activity, String accessCode, String meetingUrl) {
        IFragmentCallback callback = MeetingSDKApp.getInstance().getFragmentCallback();
        // Does nothing when no fragment callback is registered or the activity is null, so a click
        // then only closes the prompt.
        if (callback != null && activity != null) {
            callback.enterMeetingByCode(accessCode, meetingUrl, WebMeetingWrap.getSwitchConfig(activity));
        }
    }
}
