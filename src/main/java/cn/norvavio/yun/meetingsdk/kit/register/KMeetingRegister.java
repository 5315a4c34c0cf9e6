package cn.norvavio.yun.meetingsdk.kit.register;

import android.content.Context;

import cn.norvavio.yun.meeting.common.constant.KMeetingConstant;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.net.http.HttpRequest;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.params.RequestParams;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the host app's SDK token with the sign-in service, at init and on each renewal. It
 * goes straight to the HTTP layer: the meeting request queue is held back until it answers. A
 * taken token marks the SDK authenticated; the service's answer may share the session key
 * ("sk") that logins are decrypted with.
 */
public class KMeetingRegister {
    private static final String TAG = "KMeetingRegister";

    public interface IRegisterCallBack {
        void result(int code, int errorCode, String msg);
    }

    /**
     * Answers on the main thread: 0 when the service takes the token, -1001 with the HTTP status
     * (0 when the service can't be reached) otherwise.
     *
     * @param userId  the account the token is for, or null for the token's own
     * @param isRenew true when a running SDK renews its token
     */
    public void register(Context context, String token, String userId, boolean isRenew, IRegisterCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("package_name", context == null ? "" : context.getPackageName());
        params.put("channel", MeetingSDKApp.getInstance().getChannel());
        params.put("renew", isRenew);
        if (userId != null) {
            params.put("user_id", userId);
        }
        PrivatizationConfigBean account = PrivatizationConfig.INSTANCE.getPrivatizationMap().get("account");
        String url = (account == null ? "" : account.getBaseUrl()) + "api/v1/sdk/register";
        new HttpRequest.Builder()
                .post()
                .url(url)
                .hostTag("account")
                .bodyType(RequestParams.BodyType.JSON)
                .params(params)
                .build()
                .request(new IHttpCallback() {
                    @Override
                    public void onSucceed(int what, HttpResponse response) {
                        answer(response.getCode(), response.getContent());
                    }

                    @Override
                    public void onFailed(int what, HttpResponse response) {
                        answer(response.getCode(), response.getContent());
                    }

                    private void answer(int status, String body) {
                        LogUtil.d(TAG, "register renew = " + isRenew + " status = " + status);
                        ThreadManager.getInstance().runOnUi(() -> {
                            KMeetingConstant.Authentication.setAuthenticationSuccess(status == 200);
                            if (status == 200) {
                                keepSessionKey(body);
                                callBack.result(0, 0, "");
                            } else {
                                callBack.result(-1001, status, body);
                            }
                        });
                    }
                });
    }

    private static void keepSessionKey(String body) {
        try {
            JsonObject answer = new Gson().fromJson(body, JsonObject.class);
            if (answer != null && answer.has("sk")) {
                KMeetingConstant.Authentication.setsSk(answer.get("sk").getAsString());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "register answer is not JSON");
        }
    }
}
