package cn.norvavio.yun.meetingsdk.ui.home.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.bean.TimeBillBatchData;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.user.AccountInfo;
import cn.norvavio.yun.meetingsdk.ui.personal.net.UserInfoApiManager;

/**
 * The home top bar's data: the signed-in account (which also becomes the name and avatar the SDK
 * shows outside a meeting) and the account's remaining meeting time.
 */
public class HomeMainTopViewModel extends ViewModel {
    private static final String TAG = "HomeMainTopViewModel";

    private final MutableLiveData<AccountInfo> userInfo = new MutableLiveData<>();
    private final MutableLiveData<TimeBillBatchData> timeBillBatchData = new MutableLiveData<>();

    public MutableLiveData<AccountInfo> getUserInfoLiveData() {
        return userInfo;
    }

    public LiveData<TimeBillBatchData> getTimeBillBatchData() {
        return timeBillBatchData;
    }

    public void getUserInfo() {
        UserInfoApiManager.getInstance().getAccountInfo(new HttpCallback<AccountInfo>() {
            @Override
            public void onSucceed(int what, AccountInfo account) {
                if (account == null) {
                    return;
                }
                MeetingSDKApp.getInstance().setAccount(account.nickname, account.avatar_url);
                MeetingSDKApp.getInstance().setAccountUserId(String.valueOf(account.userid));
                userInfo.postValue(account);
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.e(TAG, "getUserInfo | " + errorCode + " " + errorMsg);
            }
        });
    }

    /**
     * The account's time balance comes with a paid plan; this build's accounts name none
     * (see MeetingSDKApp.getWpsPlusMeetingMaxDuration), so there is no balance to fetch and the
     * menu shows no remaining time.
     */
    public void getTimeBill() {
        LogUtil.d(TAG, "getTimeBill | no plan, no balance");
    }
}
