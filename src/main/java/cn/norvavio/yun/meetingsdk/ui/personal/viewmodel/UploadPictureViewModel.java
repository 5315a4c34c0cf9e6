/*
 * Keeps the user's avatar URL and the state of an avatar upload in LiveData for screens to
 * observe. Fetches and uploads go through the user-info API singleton, and their callbacks publish
 * results with postValue, so those callbacks need not run on the main thread. A successful upload
 * posts the new URL before it posts SUCCESS.
 */
package cn.norvavio.yun.meetingsdk.ui.personal.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.meeting.UserIconPicBean;
import cn.norvavio.yun.meetingsdk.ui.personal.net.UserInfoApiManager;

public class UploadPictureViewModel extends ViewModel {
    private static final String TAG = "UploadPictureViewModel";

    public enum UploadingState {
        UPLOADING(0),
        SUCCESS(1),
        FAILED(2); // 0-1-2-0-1-2-......

        private int id;

        UploadingState(int id) {
            this.id = id;
        }

        /**
         * Cycles by id modulo 3 and relies on values() being in the same order as the ids: FAILED
         * gives (2 + 1) % 3 = 0, which is UPLOADING.
         */
        public UploadingState next() {
            return UploadingState.values()[(id + 1) % 3];
        }
    }

    /**
     * Private, so screens reach it only through addUserIconChangeListener; it holds nothing until
     * the first URL is posted.
     */
    private MutableLiveData<String> userIconUrlData;

    public MutableLiveData<UploadingState> state;

    public UploadPictureViewModel() {
        userIconUrlData = new MutableLiveData<>();
        state = new MutableLiveData<>();
    }

    // 注册更改监听
    public void addUserIconChangeListener(LifecycleOwner owner, Observer<String> observer) {
        if (userIconUrlData != null)
            userIconUrlData.observe(owner, observer);
    }

    // 获取当前上传的远程用户图标Url
    public void getRemoteUserIconUrl() {
        // Fetches the local user's icon. A failure is only logged and leaves the current URL in
        // place.
        UserInfoApiManager.getInstance().getUserIcon(MeetingSDKApp.getInstance().getLocalUserId(), new HttpCallback<UserIconPicBean>() {
            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                super.onFailed(what, errorCode, errorMsg);
                LogUtil.e(TAG, errorMsg);
            }

            @Override
            public void onSucceed(int what, UserIconPicBean userIconPicBean) {
                super.onSucceed(what, userIconPicBean);
                if (userIconUrlData != null && userIconPicBean != null && userIconPicBean.pic != null)
                    userIconUrlData.postValue(userIconPicBean.pic);
            }
        });
    }

    // 通知图标url更改
    public void notifyUserIconUrlChanged(String newUrl) {
        // Posts only when a URL is already held, so a call made before any fetch or upload has
        // succeeded is dropped.
        if (userIconUrlData != null && userIconUrlData.getValue() != null) {
            userIconUrlData.postValue(newUrl);
        }
    }

    public void uploadUserIcon(String picPath) {
        // UPLOADING is posted before the request starts, so observers see it even when the request
        // fails at once.
        if (state != null) state.postValue(UploadingState.UPLOADING);

        UserInfoApiManager.getInstance().uploadUserIcon(picPath, new HttpCallback<UserIconPicBean>() {
            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                super.onFailed(what, errorCode, errorMsg);
                if (state != null) state.postValue(UploadingState.FAILED);
            }

            @Override
            public void onSucceed(int what, UserIconPicBean userIconPicBean) {
                super.onSucceed(what, userIconPicBean);
                if (userIconUrlData != null && userIconPicBean != null && userIconPicBean.pic != null)
                    userIconUrlData.postValue(userIconPicBean.pic);
                // SUCCESS is posted even when the reply carries no pic. In that case the URL stays
                // unchanged.
                if (state != null) state.postValue(UploadingState.SUCCESS);
            }
        });
    }
}
