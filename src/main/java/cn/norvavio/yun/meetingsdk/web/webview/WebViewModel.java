/*
 * init must run before getMeetingJSInterface returns anything but null; it stores the screen and
 * builds the interface with this model as its callback. Each page call goes to the screen, is
 * answered through answer, or is only logged as not served here. onCleared drops the screen, so
 * calls that need it do nothing afterwards and send no answer, while the clipboard and log calls
 * still work.
 */
package cn.norvavio.yun.meetingsdk.web.webview;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.bean.MeetingContactBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;
import cn.norvavio.yun.meetingsdk.bean.TvJoinResult;
import cn.norvavio.yun.meetingsdk.web.js.MeetingJSCallback;
import cn.norvavio.yun.meetingsdk.web.js.MeetingJSInterface;

/**
 * Serves the page calls of a plain web screen (no meeting, no socket) and hands them to its
 * WebViewInterface. Answers go back by calling the page's global function named by the callbackId.
 * Holds the JS callback strongly, since MeetingJSInterface keeps only a weak reference.
 */
public class WebViewModel extends AndroidViewModel implements MeetingJSCallback {
    private static final String TAG = "WebViewModel";

    private WebViewInterface webViewInterface;
    private MeetingJSInterface meetingJSInterface;

    public WebViewModel(@NonNull Application application) {
        super(application);
    }

    public void init(WebViewInterface webViewInterface) {
        this.webViewInterface = webViewInterface;
        meetingJSInterface = new MeetingJSInterface(this);
    }

    public MeetingJSInterface getMeetingJSInterface() {
        return meetingJSInterface;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        webViewInterface = null;
    }

    private void answer(String callbackId, String json) {
        if (TextUtils.isEmpty(callbackId) || webViewInterface == null) {
            return;
        }
        // JSONObject.quote makes the id a JavaScript string literal, so an id holding quotes can't
        // end the expression early.
        String fn = "window[" + JSONObject.quote(callbackId) + "]";
        // Example: id cb1 and result true give window["cb1"]&&window["cb1"](true); the && check
        // makes it a no-op when the page has no such function. An empty id means the caller wants
        // no answer.
        webViewInterface.evaluateJavascript(fn + "&&" + fn + "(" + json + ")");
    }

    private void notServedHere(String method) {
        LogUtil.d(TAG, method + " is not served on this page");
    }

    @Override
    public void jsCheckThirdAppInstalled(String param, String callbackId) {
        // Without a screen the answer is false rather than none, so the page's callback still
        // runs.
        boolean installed = webViewInterface != null && webViewInterface.checkThirdAppInstalled(param);
        answer(callbackId, String.valueOf(installed));
    }

    @Override
    public void jsShareLink(String param) {
        if (webViewInterface != null) {
            // Gson turns the page's JSON into a ShareLinkBean, so the JSON's field names must
            // match the bean's.
            webViewInterface.singleShare(new Gson().fromJson(param, ShareLinkBean.class));
        }
    }

    @Override
    public void jsUnRegisterListeners(String param) {
        notServedHere("unRegisterListeners");
    }

    @Override
    public void jsRegisterListeners(String param) {
        notServedHere("registerListeners");
    }

    @Override
    public void jsSendWebSocketMessage(String param, String callbackId) {
        // The socket, token and setting calls have no service here, so they answer api_not_exist
        // rather than leave the page's callback waiting.
        jsAPINotExist(callbackId);
    }

    @Override
    public void jsCreateWebSocket(String param, String callbackId) {
        jsAPINotExist(callbackId);
    }

    @Override
    public void jsCloseWebSocket() {
        notServedHere("closeWebSocket");
    }

    @Override
    public void jsRenewToken(String param, String callbackId) {
        jsAPINotExist(callbackId);
    }

    @Override
    public void jsScanCode() {
        if (webViewInterface != null) {
            webViewInterface.scanCode();
        }
    }

    @Override
    public void jsGoBack() {
        if (webViewInterface != null) {
            webViewInterface.goBack();
        }
    }

    /**
     * A web screen's goBack leaves the screen, so closing the page takes the same way.
     */
    @Override
    public void jsClosePage() {
        jsGoBack();
    }

    @Override
    public void jsSetFileDisplaySync(String param) {
        notServedHere("setFileDisplaySync");
    }

    @Override
    public void jsShowToast(String param) {
        // Empty text shows nothing, and every toast is short.
        if (webViewInterface != null && !TextUtils.isEmpty(param)) {
            webViewInterface.showToast(param, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void jsSettingItemChanged(String param, String callbackId) {
        jsAPINotExist(callbackId);
    }

    @Override
    public void jsCopyToClipboard(String param) {
        // The application context is used, so copying works without the screen; null text copies
        // nothing, and the clip has no label.
        ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && param != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, param));
        }
    }

    @Override
    public void jsApiList(List<String> apiList, String callbackId) {
        // The names go back as a JSON array, for example a and b give ["a","b"].
        answer(callbackId, new JSONArray(apiList).toString());
    }

    @Override
    public void jsetWPPFileDisplayMode(String param) {
        notServedHere("setFileDisplayMode");
    }

    @Override
    public void jsetPDFFileDisplayMode(String param) {
        // Logged under the page's call name, which differs from this method's name.
        notServedHere("setPDFScreenOrientationAndIsPlay");
    }

    @Override
    public void jsLogout() {
        if (webViewInterface != null) {
            webViewInterface.logout();
        }
    }

    @Override
    public void jsOpenMeetingDetailPage(String param) {
        if (webViewInterface != null) {
            webViewInterface.openMeetingDetail(param);
        }
    }

    @Override
    public void jsOpenPaymentPage() {
        notServedHere("openPaymentPage");
    }

    @Override
    public void collectEvent(String param) {
        // Events are only logged here, at info level, not passed on.
        LogUtil.i(TAG, "collectEvent " + param);
    }

    @Override
    public void wordSelected(String param) {
        notServedHere("wordSelected");
    }

    @Override
    public void jsAPINotExist(String callbackId) {
        // The page's callback receives the object {"error":"api_not_exist"} as its argument.
        answer(callbackId, "{\"error\":\"api_not_exist\"}");
    }

    @Override
    public void memberSelect(MeetingContactBean meetingContactBean) {
        if (webViewInterface != null) {
            webViewInterface.memberSelect(meetingContactBean);
        }
    }

    @Override
    public void fileSelected(MeetingFileBean meetingFileBean) {
        if (webViewInterface != null) {
            webViewInterface.fileSelected(meetingFileBean);
        }
    }

    @Override
    public void fileLoaded() {
        if (webViewInterface != null) {
            webViewInterface.fileLoaded();
        }
    }

    @Override
    public void webLog(String message) {
        if (webViewInterface != null) {
            webViewInterface.webLog(message);
        }
    }

    @Override
    public void tvJoinResult(TvJoinResult result) {
        // Logged only; no answer goes back to the page.
        notServedHere("tv_join");
    }
}
