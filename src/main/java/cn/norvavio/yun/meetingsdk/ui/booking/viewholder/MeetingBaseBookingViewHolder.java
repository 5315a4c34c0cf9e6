/*
 * Base for booking screens that hand off to the meeting view. goToMeetingFragment builds the
 * meeting URL by appending the shared MeetingViewModel's pre-switch settings plus a camera flag as
 * query parameters. It then calls the subclass's finish() and passes the URL to fragmentCallback.
 * mMeetingViewModel is a public field assigned from outside; while it or its config is missing,
 * only the camera parameter is added. isFastClick offers subclasses a 300 ms click debounce.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.ui.booking.MeetingBookingViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import java.util.HashMap;
import java.util.Map;

import app.meeting.fragment.BaseMeetingFragment;

public abstract class MeetingBaseBookingViewHolder extends BaseMeetingFragment<MeetingBookingViewModel> {

    private static final String TAG = "MeetingBaseBookingViewHolder";
    /**
     * Millisecond timestamp of the last click that was let through; read and written only inside
     * the synchronized isFastClick.
     */
    private long lastClickTime = 0;

    public MeetingViewModel mMeetingViewModel;

    public MeetingBaseBookingViewHolder(Fragment fragment, FragmentActivity activity, FragmentManager fragmentManager, View rootView,
                                        IWebMeetingCallback callback, IFragmentCallback fragmentCallback) {
        super(fragment, activity, fragmentManager, rootView, callback, fragmentCallback);

    }

    /**
     * Example: "room" with {camera=1, mic=0} gives "room?camera=1&mic=0", with key order following
     * HashMap iteration. A URL that already has "?" gets "&" before every key, and a null value is
     * appended as the text "null".
     */
    private String addUrlParams(String url, Map<String, Integer> params) {
        if (url == null || params == null) return url;

        for (String key : params.keySet()) {
            if (url.contains("?")) {
                url += ("&" + key + "=" + params.get(key));
            } else {
                url += ("?" + key + "=" + params.get(key));
            }
        }

        return url;
    }

    /**
     * Falls back to a single-entry map when there is no view model, no LiveData, no value, or an
     * empty value, so camera is always present in the result.
     */
    private Map<String, Integer> getUrlParams(boolean openMic) {
        if (mMeetingViewModel == null || mMeetingViewModel.getPreSwitchConfig() == null
                || mMeetingViewModel.getPreSwitchConfig().getValue() == null
                || mMeetingViewModel.getPreSwitchConfig().getValue().size() == 0) {
            HashMap<String, Integer> map = new HashMap<>();

            map.put("camera", openMic ? 1 : 0);
            return map;
        }

        HashMap<String, Integer> old = mMeetingViewModel.getPreSwitchConfig().getValue();

        // Copies into a new map so that putting camera never changes the map held in the view
        // model.
        HashMap<String, Integer> map = new HashMap<>();

        if (old != null) {
            map.putAll(old);
        }

        // Overwrites any camera entry copied from the config, e.g. old {camera=0} with openMic
        // true becomes camera=1.
        map.put("camera", openMic ? 1 : 0);
        return map;
    }

    public void goToMeetingFragment(String meetingUrl, boolean openMic, String id) {
        try {
            meetingUrl = addUrlParams(meetingUrl, getUrlParams(openMic));

            LogUtil.d(TAG, "goToMeetingFragment | finalUrl = " + meetingUrl);

            // finish() runs before the meeting fragment is requested. If it throws, the catch
            // skips actualShowMeetingFragment.
            finish();

            if (fragmentCallback != null) {
                fragmentCallback.actualShowMeetingFragment(id, meetingUrl, null);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public abstract void finish();


    /**
     * Example: clicks at 1000, 1200 and 1350 ms return false, true and false, because a rejected
     * click leaves lastClickTime at 1000. The gap is therefore measured from the last accepted
     * click.
     */
    public synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
