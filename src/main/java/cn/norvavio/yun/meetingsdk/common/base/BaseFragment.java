/*
 * Adds network-state tracking, main-thread posting, soft-input mode switching and lifecycle
 * logging on top of the shared fragment base. onCreate records the activity window's soft-input
 * mode, so restoreInputSoftMethod() can put it back after changeInputSoftMethod or
 * setDefaultInputSoftMethod has altered it. onActivityCreated registers a network receiver whose
 * callback updates mNetworkConnected and passes only real state changes to the listener set
 * through setNetConnectChangeListener. onDestroy unregisters that receiver, drops pending posts,
 * nulls the handler and cancels HTTP requests tagged with this fragment, so runOnMain calls made
 * after destruction do nothing.
 */
package cn.norvavio.yun.meetingsdk.common.base;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.receiver.NetWorkStateReceiver;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

public class BaseFragment extends CommonBaseFragment implements View.OnClickListener {
    private static final String TAG = "BaseFragment";
    /**
     * Stays empty until onCreate, so setUserVisibleHint calls made before onCreate log under an
     * empty tag.
     */
    private String CHILD_TAG = "";
    /**
     * Bound to the main looper, so runOnMain runs work on the UI thread whatever thread calls it;
     * it is set to null in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private NetWorkStateReceiver mNetWorkStateReceiver;

    public IFragmentCallback mFragmentCallback;
    public IWebMeetingCallback mCallback;
    /**
     * Starts true, so a first receiver report of "connected" changes nothing and is not forwarded;
     * only a report that differs from this value reaches the listener.
     */
    public boolean mNetworkConnected = true;

    /**
     * Captured in onCreate; it stays 0 if no activity was attached at that point.
     */
    private int INPUT_MODEL_ORIGINAL;

    @Override
    public void onClick(View v) {

    }

    public void setFragmentCallback(IFragmentCallback fragmentCallback) {
        mFragmentCallback = fragmentCallback;
    }

    /**
     * Stores the callback and, on non-pad devices, calls setScreenOrientation(1) on it once;
     * passing null only clears the stored callback.
     */
    public void setCallback(IWebMeetingCallback callback) {
        this.mCallback = callback;
        if (mCallback != null) {
            if (!MeetingSDKApp.getInstance().isPad()) {
                mCallback.setScreenOrientation(1);
                LogUtil.i(TAG, "setCallback Force vertical screen once");
            }
        }
    }


    /**
     * Same as setCallback(callback), except that the orientation call happens only when
     * orientationOnce is true, so setCallback(cb) behaves like setCallback(cb, true).
     */
    public void setCallback(IWebMeetingCallback callback, boolean orientationOnce) {
        this.mCallback = callback;
        if (mCallback != null) {
            if (orientationOnce) {
                if (!MeetingSDKApp.getInstance().isPad()) {
                    mCallback.setScreenOrientation(1);
                    LogUtil.i(TAG, "setCallback Force vertical screen once");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CHILD_TAG = this.getClass().getSimpleName();

        // Read before any change of input mode, so the value can be restored later.
        if (getActivity() != null) {
            INPUT_MODEL_ORIGINAL = getActivity().getWindow().getAttributes().softInputMode;
        }
    }

    private void registerNetWorkReceiver() {
        if (getActivity() == null) {
            return;
        }
        // Unregisters any existing receiver first, so a second onActivityCreated does not leave
        // two receivers reporting.
        unregisterNetWorkReceiver();
        mNetWorkStateReceiver = new NetWorkStateReceiver();
        mNetWorkStateReceiver.register(getActivity());
        mNetWorkStateReceiver.setCallback(netConnected -> {
            // Example: the stored value is true and the receiver reports false, so the flag
            // becomes false and the listener gets false; a later false report is then ignored.
            if (netConnected != mNetworkConnected) {
                //当前网络连接状态回调更改，分发数据
                mNetworkConnected = netConnected;
                if (netConnectChangeListener != null) {
                    netConnectChangeListener.onReceive(netConnected);
                }
            }
        });
    }

    private void unregisterNetWorkReceiver() {
        if (mNetWorkStateReceiver != null) {
            mNetWorkStateReceiver.unregister(getActivity());
        }
    }

    public boolean isNetConnected() {
        return mNetworkConnected;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting a click listener makes the root view clickable; clicks go to onClick, which is
        // empty here for subclasses to override.
        view.setOnClickListener(this);
    }

    /**
     * Returns null instead of throwing when the child manager cannot be obtained, for example when
     * the fragment is not attached, so callers must check for null.
     */
    public FragmentManager getChildFragmentManagerWrap() {
        FragmentManager manager = null;
        try {
            manager = getChildFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getChildFragmentManagerWrap have exception");
        }
        return manager;
    }

    /**
     * Pads pan the window over the keyboard; phones resize the layout to fit above it.
     */
    public void setDefaultInputSoftMethod() {
        if (MeetingSDKApp.getInstance().isPad()) {
            changeInputSoftMethod(SOFT_INPUT_ADJUST_PAN);
        } else {
            changeInputSoftMethod(SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public final void changeInputSoftMethod(int softInputMode) {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(softInputMode);
            Log.i(TAG, "设置后的输入方法的模式：" + softInputMode);
        }
    }

    public final void restoreInputSoftMethod(int softInputMode) {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(softInputMode);
            Log.i(TAG, "回复输入模式：" + softInputMode);
        }
    }

    /**
     * Puts back the mode captured in onCreate.
     */
    public final void restoreInputSoftMethod() {
        restoreInputSoftMethod(INPUT_MODEL_ORIGINAL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(CHILD_TAG, hashCode() + "，onActivityCreated");
        // Paired with the unregister call in onDestroy.
        registerNetWorkReceiver();
    }

    @Override
    public void onStart() {
        LogUtil.i(CHILD_TAG, hashCode() + "，onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtil.i(CHILD_TAG, hashCode() + "，onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.i(CHILD_TAG, hashCode() + "，onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtil.i(CHILD_TAG, hashCode() + "，onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(CHILD_TAG, hashCode() + "，onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        unregisterNetWorkReceiver();
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        //取消网络请求
        MeetingCommonHttpManager.getInstance().cancelTag(this);
        LogUtil.i(CHILD_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.i(CHILD_TAG, "setUserVisibleHint : " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }


    public void runOnMain(final Runnable runnable) {
        runOnMain(runnable, 0);
    }


    /**
     * The delay is in milliseconds. A null runnable, or any call after onDestroy has cleared the
     * handler, is ignored. A zero delay still queues the runnable instead of running it inline.
     */
    public void runOnMain(final Runnable runnable, final int delay) {
        if (mHandler != null && runnable != null) {
            this.mHandler.postDelayed(runnable, delay);
        }
    }

    // 当前网络状态回调监听，业务层可以自行使用
    private NetWorkStateReceiver.NetConnectChangeListener netConnectChangeListener;

    /**
     * The listener only hears changes reported after it is set; read isNetConnected() for the
     * current state.
     */
    public void setNetConnectChangeListener(NetWorkStateReceiver.NetConnectChangeListener netConnectChangeListener) {
        this.netConnectChangeListener = netConnectChangeListener;
    }
}
