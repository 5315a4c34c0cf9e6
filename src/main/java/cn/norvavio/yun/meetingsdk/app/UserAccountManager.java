/*
 * Fetches the signed-in account from the meeting server and stores its nickname and avatar in
 * MeetingSDKApp, whose getUserName and getUserAvatar fall back on them outside a meeting; the
 * optional listener then hears success or fail.
 */
package cn.norvavio.yun.meetingsdk.app;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingsdk.bean.user.AccountInfo;
import cn.norvavio.yun.meetingsdk.ui.personal.net.UserInfoApiManager;

/**
 * The signed-in user's account: fetched from the meeting server, then the name and avatar the SDK
 * shows outside a meeting.
 */
public class UserAccountManager {
    private static final UserAccountManager INSTANCE = new UserAccountManager();

    public static UserAccountManager getInstance() {
        return INSTANCE;
    }

    public interface UserAccountListener {
        void success();

        void fail();
    }

    public void getAccountInfo(UserAccountListener listener) {
        UserInfoApiManager.getInstance().getAccountInfo(new HttpCallback<AccountInfo>() {
            @Override
            public void onSucceed(int what, AccountInfo account) {
                // A null account is treated as a failure through onFailed, so the listener gets
                // fail() and the stored account stays unchanged.
                if (account == null) {
                    onFailed(what, -1, "no account");
                    return;
                }
                MeetingSDKApp.getInstance().setAccount(account.nickname, account.avatar_url);
                // The listener may be null; the account is stored either way.
                if (listener != null) {
                    listener.success();
                }
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.fail();
                }
            }
        });
    }
}
