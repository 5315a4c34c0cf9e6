/*
 * Claims meeting URLs before they load. interceptUrl accepts a URL when it contains "officetype",
 * or when its link id from CommonUtil.getUrlLinkId contains "meeting" in any letter case. It then
 * starts an identity check through CertificationManager. A failed check shows the homepage with
 * showFragment type 0, and a passed check shows the intercepted URL with type 1. Returning true
 * reports the URL as handled; false leaves it to the caller.
 */
package cn.norvavio.yun.meetingsdk.web.intercepts;

import android.text.TextUtils;

import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.common.CertificationManager;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

/**
 * 用于处理创建会议或者从会议详情进入
 */
public class CreateMeetingIntercepts extends LoadUrlInterceptsBase{
    private static final String TAG = "CreateMeetingIntercepts";
    private static final String HOEM_PAGE_URL = "https://meeting.example/meeting/view/homepage";

    public CreateMeetingIntercepts() {
    }

    @Override
    public boolean interceptUrl(WebMeetingWrap wrap, String url) {
        LogUtil.d(TAG, "interceptUrl() called with: url = [" + url + "]");
        // A null wrap returns false before the fields are written, so the previous wrap and url
        // stay in place.
        if(wrap == null){
            return false;
        }
        try{
            // Fields are stored before the empty check, so even an empty url replaces the previous
            // one. handler() copies them before verification starts, so a newer interceptUrl
            // call in between does not change which url pass() shows.
            mWebMeetingWrap = wrap;
            mUrl = url;
            if(TextUtils.isEmpty(url)){
                return false;
            }
            // The raw URL is tested first, so a URL containing "officetype" is claimed without
            // computing its link id.
            if(mUrl.contains("officetype")){
                handler();
                return true;
            }
            String suffix = CommonUtil.getUrlLinkId(mUrl.trim()).trim();
            LogUtil.d(TAG, "interceptUrl suffix = " + suffix);
            // Example: a link id "WeeklyMeeting01" lowercases to "weeklymeeting01" and matches,
            // wherever "meeting" appears in it.
            if(suffix.toLowerCase().contains("meeting")){
                handler();
                return true;
            }
        }catch (Exception e){}
        return false;
    }

    private void handler() {
        LogUtil.d(TAG, "handler() called");
        if(mWebMeetingWrap == null || TextUtils.isEmpty(mUrl)){
            return;
        }
        final WebMeetingWrap wrap = mWebMeetingWrap;
        final String url = mUrl;
        // 身份校验，展示不同的页面
        CertificationManager.getInstance().requestIdentity(true, wrap.getHostActivity(), new CertificationManager.VerificationCallback() {
            @Override
            public void fail() {
                LogUtil.d(TAG,"fail");
                // The fail branch ignores the intercepted url and always shows the fixed homepage
                // address.
                wrap.showFragment(0, HOEM_PAGE_URL);
            }

            @Override
            public void pass() {
                LogUtil.d(TAG,"pass");
                wrap.showFragment(1,url);
            }
        });
    }
}
