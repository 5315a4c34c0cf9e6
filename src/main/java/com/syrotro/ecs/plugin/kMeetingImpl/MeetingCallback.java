/*
 * Answers the meeting SDK's callbacks for one host activity. The minimized flag is set when the
 * SDK reports a minimised meeting, is cleared on resume or leave, and is what isMeetingMinimized
 * returns. joinCallback is set from outside before a join and is used only when a start fails.
 * Most other callbacks only log.
 */
package com.syrotro.ecs.plugin.kMeetingImpl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingsdk.web.IMeetingCallback;
import cn.norvavio.yun.meetingsdk.web.IMeetingScanCode;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecs.android.scan.ScanCodeActivity;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;

/**
 * The host app's side of the meeting SDK: shares links through the system chooser, brings the
 * host page back when the meeting is minimised, scans codes with the host's scanner, answers a
 * failed start to the JS call that asked to join, and forgets the session on logout.
 */
public class MeetingCallback implements IMeetingCallback {
    private static final String TAG = "MeetingCallback";
    private final Activity activity;
    private boolean minimized;
    /** The JS call that asked to join a meeting last. */
    public JSCallback joinCallback;

    public MeetingCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void leaveOrExitMeeting() {
        Log.d(TAG, "leaveOrExitMeeting");
        minimized = false;
    }

    @Override
    public void joinMeetingSuccess(String uiqCode) {
        Log.d(TAG, "joinMeetingSuccess " + uiqCode);
    }

    @Override
    public void meetingMinimized(Activity fromActivity, String url) {
        minimized = true;
        // Starts the host activity's own class with REORDER_TO_FRONT, which moves an instance
        // already in the task to the front instead of creating a new one.
        activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void meetingMinimized(Activity fromActivity, long shareCode) {
        // The share-code form reuses the URL form with an empty URL, so both set the flag and
        // bring the host page back.
        meetingMinimized(fromActivity, "");
    }

    @Override
    public void singleShare(Activity activity, ShareLinkBean shareLinkBean, String url) {
        // Only the URL is sent, as plain text; the ShareLinkBean is not read, and the chooser has
        // no title.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(send, null));
    }

    @Override
    public void openPaymentPage(Activity activity) {
        Log.d(TAG, "openPaymentPage: the host has no payment page");
    }

    @Override
    public void scanCode(Activity activity, IMeetingScanCode action) {
        // The scan result goes straight to the SDK's action through a method reference.
        ScanCodeActivity.scan(activity, action::onScanResult);
    }

    @Override
    public boolean onEvent(String id, HashMap<String, Object> params) {
        Log.d(TAG, "onEvent " + id);
        return false;
    }

    @Override
    public boolean isMeetingMinimized() {
        return minimized;
    }

    @Override
    public String getRtcNativeLibraryDir() {
        // Points the SDK at the host app's native library directory.
        return activity.getApplicationInfo().nativeLibraryDir;
    }

    @Override
    public void logout(Activity activity) {
        // Drops the session kept in Constant; the activity argument is not used.
        Constant.wpssid = null;
    }

    @Override
    public void onStartMeeting(int code, String msg) {
        Log.d(TAG, "onStartMeeting code = " + code + " msg = " + msg);
        // Code 0 gets no answer here; any other code is sent as success false with its code and
        // message. invokeAndKeepAlive keeps the Weex callback usable, so a single join call can
        // receive several answers.
        if (code != 0 && joinCallback != null) {
            JSONObject json = new JSONObject();
            json.put("success", false);
            json.put("code", code);
            json.put("message", msg);
            joinCallback.invokeAndKeepAlive(json);
        }
    }

    @Override
    public void onMeetingCreate(Activity activity) {
        Log.d(TAG, "onMeetingCreate");
    }

    @Override
    public void onMeetingResume(Activity activity) {
        minimized = false;
    }

    @Override
    public void onMeetingPause(Activity activity) {
        Log.d(TAG, "onMeetingPause");
    }

    @Override
    public void onMeetingDestroy() {
        Log.d(TAG, "onMeetingDestroy");
    }
}
