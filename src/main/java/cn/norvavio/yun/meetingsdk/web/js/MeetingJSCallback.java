/*
 * Declares one method per call a page can make through MeetingJSInterface, each taking the call's
 * raw text parameter or an already parsed bean. Calls that carry a callbackId expect an answer
 * sent back under it; the others get none.
 */
package cn.norvavio.yun.meetingsdk.web.js;

import java.util.List;

import cn.norvavio.yun.meetingsdk.bean.MeetingContactBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;
import cn.norvavio.yun.meetingsdk.bean.TvJoinResult;

/**
 * What a page hosting MeetingJSInterface does for each page call. A callbackId, where given, is how
 * the answer goes back to the page.
 */
public interface MeetingJSCallback {
    void jsCheckThirdAppInstalled(String param, String callbackId);

    void jsShareLink(String param);

    void jsUnRegisterListeners(String param);

    void jsRegisterListeners(String param);

    void jsSendWebSocketMessage(String param, String callbackId);

    void jsCreateWebSocket(String param, String callbackId);

    void jsCloseWebSocket();

    void jsRenewToken(String param, String callbackId);

    void jsScanCode();

    void jsGoBack();

    void jsClosePage();

    void jsSetFileDisplaySync(String param);

    void jsShowToast(String param);

    void jsSettingItemChanged(String param, String callbackId);

    void jsCopyToClipboard(String param);

    /**
     * Receives a list of API names together with the callbackId to answer under.
     */
    void jsApiList(List<String> apiList, String callbackId);

    void jsetWPPFileDisplayMode(String param);

    void jsetPDFFileDisplayMode(String param);

    void jsLogout();

    void jsOpenMeetingDetailPage(String param);

    void jsOpenPaymentPage();

    void collectEvent(String param);

    void wordSelected(String param);

    /**
     * WebViewModel uses this to answer calls it does not serve, so the page's callback still gets
     * a reply.
     */
    void jsAPINotExist(String callbackId);

    void memberSelect(MeetingContactBean meetingContactBean);

    void fileSelected(MeetingFileBean meetingFileBean);

    void fileLoaded();

    void webLog(String message);

    void tvJoinResult(TvJoinResult result);
}
