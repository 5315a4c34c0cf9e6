/*
 * Holds shared constants for the meeting module, plus three server settings that init reads once
 * from the app's manifest meta-data. The request codes, string command names and integer codes are
 * fixed values that callers compare against. DOCS_SERVER, MEETING_URL_PREFIX and AGORA_APP_ID stay
 * null until init succeeds, so init must run with a non-null Context before anything reads them.
 */
package cn.norvavio.yun.meetingbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.norvavio.yun.meetingbase.util.AESUtil;

public class MeetingConst {

    public static final int BUSINESS_PERMISSION_DENY = 2; //商业化无权限

    /**
     * Permission request codes: each value differs from the others, so a result that comes back
     * with one of these codes can be matched to its request.
     */
    public static final int REQUEST_PHOTO_PERMISSION = 201;
    public static final int REQUEST_PERMISSION_SCAN_CAMERA = 202;
    //录音授权
    public static final int REQUEST_RECORD_AUDIO_PERMISSION = 301;
    //摄像头授权
    public static final int REQUEST_RECORD_CAMERA_PERMISSION = 302;
    public static final int REQUEST_READ_CLIPBOARD_PERMISSION = 402;
    public static final String READ_CLIPBOARD_PERMISSION = "read_clipboard_permission";
    public static final String YUN_JS_NAME = "WPSDoc";

    /**
     * Written only by init, and null until the manifest meta-data has been read.
     */
    public static String DOCS_SERVER;
    public static String MEETING_URL_PREFIX;
    public static String AGORA_APP_ID;

    /**
     * Returns false on every call, so any branch guarded by it is never taken.
     */
    public static boolean isFlavorWps() {
        return false;
    }

    public static void init(Context context) {
        try {
            if (context == null) {
                return;
            }

            // AGORA_APP_ID also serves as the loaded flag: once it holds a non-empty value, later
            // calls skip the lookup and keep the first values.
            if (TextUtils.isEmpty(AGORA_APP_ID)) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The value is trimmed so that surrounding whitespace does not end up in built
                // addresses; for example " abc " becomes "abc", and the prefix below becomes
                // "abc/office/meeting/".
                DOCS_SERVER = applicationInfo.metaData.getString("DOCS_SERVER").trim();
                MEETING_URL_PREFIX = DOCS_SERVER + "/office/meeting/";
                AGORA_APP_ID = applicationInfo.metaData.getString("AGORA_APP_ID").trim();
                // The raw meta-data value is not kept; the field holds the result of
                // AESUtil.defaultDecodeHex applied to the trimmed string.
                AGORA_APP_ID = AESUtil.defaultDecodeHex(AGORA_APP_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static class Share {
        public interface ShareType {
            String WECHAT = "wechat";
            String TIMELINE = "timeline";
            String MORE = "more";
            String QQ = "qq";
        }

        public interface SendType {
            String WXMINI = "wxmini";
            String CARD = "card";
        }
    }

    public interface JSListener {
        String SCAN_CODE = "scanCodeListener";
    }

    /**
     * Constant names do not always match their string values; for example SWITCH_AUDIO is
     * "callAudio" and CLOSE is "quit", so any matching must use the value.
     */
    public interface JSCallCommand {

        String LEAVE = "leave";
        String FOLLOW_DOC = "followDoc";

        String SWITCH_AUDIO = "callAudio";
        String SWITCH_CAMERA = "callCamera";
        String SWITCH_MICROPHINE = "callMic";
        String SWITCH_RTC = "callRTC";
        String USER_SWITCH_MICROPHINE = "userMicSwitch";
        String WPP_MARK = "wppMark";
        String PPT_PLAY = "pptMode";
        String PDF_PLAY = "pdfMode";
        String CLOSE_FILE = "closePreview";
        String ADD_MARK = "addMark";
        String GET_MEETING_LIST = "getMeetingList";
        String BACK = "back";
        String CLOSE = "quit";
        String SHARE = "share";

        String SHOW_LASER_PEN = "showLaserPen";

        String SET_ORIENTATION = "setOrientation";
    }

    /**
     * ERR_OK is 0, and each of the two socket conditions has its own negative value.
     */
    public interface ErrorCode {
        int ERR_OK = 0;
        int WEB_SOCKET_NET_ERROR = -100000;
        int WEB_SOCKET_CLOSED = -100001;
    }

    /**
     * 显示哪个页面
     */
    public interface JSCallShowPage {
        //成员列表
        String MEMBER_LIST = "MemberList";
        //设置
        String SETTING = "Setting";
        //反馈
        String FEEDBACK = "Feedback";
        //更多
        String MORE = "More";

        String FILE_POWER = "FilePower";

        //切换文件
        String SWITCH_FILE = "SwitchFile";

        String MANAGEMENT = "Management";

    }

    /**
     * Every callback name here starts with "wss_", just as every RtcListener name starts with
     * "rtc_".
     */
    public interface WebSocketListener {
        String OPEN_CALLBACK = "wss_openCallback";
        String CLOSE_CALLBACK = "wss_closeCallback";
        String ERROR_CALLBACK = "wss_errorCallback";
        String MESSAGE_CALLBACK = "wss_messageCallback";
    }

    public interface RtcListener {
        String ERROR = "rtc_error";
        String WARNING = "rtc_warning";
        String STREAM_ADDED = "rtc_stream-added";
        String STREAM_REMOVED = "rtc_stream-removed";
        String PEER_LEAVE = "rtc_peer-leave";
        String ACCESS_ALLOWED = "rtc_accessAllowed";
        String ACCESS_DENIED = "rtc_accessDenied";
        String CONNECTION_STATE_CHANGE = "rtc_connection-state-change";
        String TOKEN_PRIVILEGE_WILL_EXPIRE = "rtc_onTokenPrivilegeWillExpire";
        String VOLUME_INDICATOR = "rtc_volume-indicator";
        String RTC_NETWORK_QUALITY = "rtc_network-quality";
        String RTC_ACTIVE_SPEAKER = "rtc_active-speaker";
    }

    /**
     * 屏幕方向
     */
    public interface ScreenOrientation {
        /**
         * The four orientations are numbered 0 to 3 in order.
         */
        int PORTRAIT = 0;
        int LANDSCAPE_LEFT = 1;
        int LANDSCAPE_RIGHT = 2;
        int PORTRAIT_DOWN = 3;
    }
}
