/*
 * Bridges the meeting's data layer and RTC engine events to the meeting body UI. Observers
 * registered through addDataObserver turn DataEngine changes into calls on an internal callback:
 * user lists, unjoined-user lists, per-user updates and host or speaker changes. That callback
 * reposts each call to the UI thread and fans it out to every registered
 * MeetingUserUpdateCallBlack. The KSRTC callback adapter keeps video and audio sessions in the
 * SessionManager current, then posts AgoraUserRefreshBean values to two live-data channels, one
 * for ordinary refreshes and one for frequent volume and network updates. Changes that touch the
 * local user are also pushed to the engine's local camera, audio, mic and speaker status, and
 * onCleared drops the engine, view, helpers and listeners.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCAudioVolumeInfo;
import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnJoinUserListBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserListBus;
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus;
import cn.norvavio.yun.meeting.common.bean.rtc.AudioSession;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.debug.LogHelper;
import cn.norvavio.yun.meetingbase.MeetingHandler;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.agora.RtcProxy2;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.meetingupdate.AgoraUserRefreshBean;
import cn.norvavio.yun.meetingsdk.bean.rtc.SessionManager;
import cn.norvavio.yun.meetingsdk.bean.rtc.VideoSession;
import cn.norvavio.yun.meetingsdk.common.base.CommonBaseFragment;
import cn.norvavio.yun.meetingsdk.data.ProtectedUnPeekLiveData;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MuteMicroPhoneVolumeCheckHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.NetStatusCheckHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.ToastStatusTip;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 会议内部UI数据ViewModel
 */
public class VPUserViewModel extends ViewModel implements IMeetingRtcCtrlCallBack, NetStatusCheckHelper.NetStatusCallBack, MuteMicroPhoneVolumeCheckHelper.MicroPhoneVolumeCallback {

    private static final String TAG = "VPUserViewModel";

    /**
     * Listeners fed by userUpdateCallBlack. Registration, removal and fan-out each go through
     * ThreadManager.runOnUi, so the list is changed and iterated on the UI thread without a lock;
     * register rejects a listener that is already present.
     */
    private final ArrayList<MeetingUserUpdateCallBlack> userUpdateCallBlackList = new ArrayList<>();
    /**
     * Channel for ordinary per-uid refresh events: type 1 from remote video state changes and type
     * 2 from remote audio state changes. Observers attach through setAgoraUserRefreshListener.
     */
    private ProtectedUnPeekLiveData<AgoraUserRefreshBean> agoraUserRefreshListener = new ProtectedUnPeekLiveData<>();
    /**
     * Separate channel carrying the frequent events: volume indications posted with type 131072
     * and local network quality changes posted with type 8. Observers attach through
     * setHighFrequencyRefreshListener.
     */
    private ProtectedUnPeekLiveData<AgoraUserRefreshBean> highFrequencyRefreshListener = new ProtectedUnPeekLiveData<>();
    /**
     * Nulled in onCleared. Most callers check it first, and getMeetingData falls back to a fresh
     * MeetingData when it is null.
     */
    private IMeetingEngine mEngine;
    /**
     * Set by setIMeetingBodyCallback and used for doc-follow visibility, grid render-mode updates
     * and toasts, each only when it is non-null or of the subtype that call needs.
     */
    private IMeetingBodyView meetingBodyView;
    /**
     * Owner that bounds the DataEngine observers; addDataObserver must store it before the
     * add...Observer methods run, because each of them reads this field.
     */
    private LifecycleOwner lifecycleOwner;
    /**
     * Socket control used to upload the local network quality when it changes; taken from the
     * engine at construction and nulled in onCleared.
     */
    private IMeetingWSSCtrl meetingWSSCtrl;

    /**
     * A null engine is accepted: the socket control then stays null and getMeetingData returns
     * empty data. Both helpers are created here with this view model as their callback, and the
     * mic helper also gets RtcProxy2's speaker interval.
     */
    public VPUserViewModel(IMeetingEngine meetingEngine) {
        mEngine = meetingEngine;
        if (meetingEngine != null) {
            meetingWSSCtrl = meetingEngine.getWebSocketCtrl();
        }
        //初始化检测网络相关辅助类
        netStatusCheckHelper = new NetStatusCheckHelper(this);
        muteMicroPhoneVolumeCheckHelper = new MuteMicroPhoneVolumeCheckHelper(this, RtcProxy2.getSpeakerInterval());
    }

    /**
     * Internal dispatcher used by the observers and RTC paths. Each method hops to the UI thread
     * and passes the same arguments to every listener in userUpdateCallBlackList, so listeners are
     * only invoked from these posted tasks and never directly from DataEngine or RTC threads.
     */
    private final MeetingUserUpdateCallBlack userUpdateCallBlack = new MeetingUserUpdateCallBlack() {

        @Override
        public void updateMeetingMemberList(List<CombUser> list) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.updateMeetingMemberList(list);
                }
            });
        }

        @Override
        public void addJoinedMember(CombUser combUser) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.addJoinedMember(combUser);
                }
            });

        }

        @Override
        public void deleteJoinedMember(String userId) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.deleteJoinedMember(userId);
                }
            });
        }

        @Override
        public void updateJoinedMember(int updateType, CombUser combUser) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.updateJoinedMember(updateType, combUser);
                }
            });
        }

        @Override
        public void updateMeetingUnJoinedMemberList(List<MeetingUnjoinedUser> list) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.updateMeetingUnJoinedMemberList(list);
                }
            });
        }

        @Override
        public void addUnJoinedMember(MeetingUnjoinedUser meetingUnjoinedUser) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.addUnJoinedMember(meetingUnjoinedUser);
                }
            });

        }

        @Override
        public void deleteUnJoinedMember(long wpsUserId) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.deleteUnJoinedMember(wpsUserId);
                }
            });
        }

        @Override
        public void updateUnJoinedMember(int updateType, MeetingUnjoinedUser unjoinedUser) {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.updateUnJoinedMember(updateType, unjoinedUser);
                }
            });
        }

        @Override
        public void refreshListSortWith() {
            ThreadManager.getInstance().runOnUi(() -> {
                for (MeetingUserUpdateCallBlack callBlack : userUpdateCallBlackList) {
                    callBlack.refreshListSortWith();
                }
            });
        }

    };

    /**
     * Forwards each non-empty combined user list to the listeners. A null bus or a list rejected
     * by CommonUtil.isListValid is dropped, so the listeners keep their previous list instead of
     * being cleared.
     */
    private void addMeetingUserListObserver() {
        DataEngine.INSTANCE.getDataHelper().observeCombUserList(lifecycleOwner, new Observer<MeetingUserListBus>() {

            @Override
            public void onChanged(MeetingUserListBus bus) {
                if (bus != null && CommonUtil.isListValid(bus.getData())) {
                    LogUtil.d(TAG, "addMeetingUserListObserver meetingUserListBus:" + bus.toString());
                    if (userUpdateCallBlack != null) {
                        // Listeners get a shallow copy, so adding to or removing from it does not
                        // change the list held by the bus.
                        userUpdateCallBlack.updateMeetingMemberList(new ArrayList<>(bus.getData()));
                    }
                }
            }
        });
    }

    /**
     * Same pattern as the joined-user list, for unjoined users: invalid lists are dropped and
     * listeners receive a shallow copy.
     */
    private void addMeetingUnJoinUserListObserver() {
        DataEngine.INSTANCE.getDataHelper().observeUnJoinedUserList(lifecycleOwner, new Observer<MeetingUnJoinUserListBus>() {

            @Override
            public void onChanged(MeetingUnJoinUserListBus bus) {
                if (bus != null && CommonUtil.isListValid(bus.getData())) {
                    LogUtil.d(TAG, "addMeetingUnJoinUserListObserver MeetingUnJoinUserListBus:" + bus.toString());

                    if (userUpdateCallBlack != null) {
                        userUpdateCallBlack.updateMeetingUnJoinedMemberList(new ArrayList<>(bus.getData()));
                    }
                }
            }
        });

    }

    /**
     * Routes per-user update events by user type. Type 0 goes to handlerUserUpdate (CombUser-based
     * members) and type 1 goes to handlerUnJoinedUserUpdate; any other type is logged and dropped.
     */
    private void addMeetingUserUpdateObserver() {
        DataEngine.INSTANCE.getDataHelper().observeUserUpdate(lifecycleOwner, new Observer<UserUpdateBus>() {

            @Override
            public void onChanged(UserUpdateBus bus) {
                if (bus != null && bus.getData() != null) {
                    LogUtil.d(TAG, "addMeetingUserUpdateObserver userUpdateBus:" + bus.toString());
                    int userType = bus.getData().getUserType();
                    if (userType == 0) {
                        handlerUserUpdate(bus);
                    } else if (userType == 1) {
                        handlerUnJoinedUserUpdate(bus);
                    }


                }
            }
        });
    }

    /**
     * Host changes only make the listeners re-sort their lists. Speaker changes first update the
     * doc-follow view and then re-sort the lists.
     */
    private void addRoleChangeObserver() {
        DataEngine dataEngine = DataEngine.INSTANCE;
        dataEngine.getDataHelper().observeHost(lifecycleOwner, new Observer<BaseUserBus>() {
            @Override
            public void onChanged(BaseUserBus baseUserBus) {
                if (userUpdateCallBlack != null) {
                    userUpdateCallBlack.refreshListSortWith();
                }

            }
        });
        dataEngine.getDataHelper().observeSpeaker(lifecycleOwner, new Observer<BaseUserBus>() {
            @Override
            public void onChanged(BaseUserBus baseUserBus) {
                if (meetingBodyView != null) {
                    // The doc-follow view is shown when the local user is not the speaker and
                    // hidden when they are.
                    meetingBodyView.setDocFollowViewVisible(!getMeetingData().isLocalSpeaker());
                }
                if (userUpdateCallBlack != null) {
                    userUpdateCallBlack.refreshListSortWith();
                }

            }
        });
    }

    /**
     * 监听取消共享屏幕后，停止主持人音/视频流和共享用户视频流
     */
    private void handleUpdateUserSessionManager(UserUpdateBus bus) {
        // Needs a bus, its data and a SessionManager; if any of them is missing, no session is
        // touched.
        if (bus == null) {
            return;
        }
        UserUpdateBus.UserUpdate data = bus.getData();
        if (data == null) {
            return;
        }
        if (getSessionManager() == null) {
            return;
        }
        // Old RTC ids are acted on only when they are positive, so 0 or a negative id means there
        // is no old stream to stop.
        int oldAgoraUserId = data.getOldAgoraUserId();
        int oldScreenAgoraUserId = data.getOldScreenAgoraUserId();

        int itemUpdateType = bus.getData().getItemUpdateType();
        MeetingUserBean sourceUserByUserId = getMeetingData().getSourceUserByUserId(data.getUserId());
        if (sourceUserByUserId != null) {
            // Bit 1 of the update type leads to a camera check on the source user. When its camera
            // state is neither 2 nor 0, its video session is removed, but only if that session is
            // already muted.
            if ((itemUpdateType & 1) != 0) {
                //判断是否摄像头关闭
                if (sourceUserByUserId.getCameraState()
                        != 2
                        && sourceUserByUserId.getCameraState()
                        != 0) {
                    //摄像头关闭
                    VideoSession videoSession = getSessionManager().getVideoSession(sourceUserByUserId.getAgoraUserId());
                    if (videoSession != null && videoSession.isMuted()) {
                        getSessionManager().removeVideoSession(sourceUserByUserId.getAgoraUserId(), "handleUpdateUserSessionManager()");
                    }
                }
            }
        }


        // Example: itemUpdateType 0x6000 with old ids 12 and 34 removes both sessions and mutes
        // both remote streams. With oldAgoraUserId 0, only the 0x4000 block acts.
        if ((itemUpdateType & 0x2000) != 0
                && oldAgoraUserId > 0) {
            //视频流
            getSessionManager().removeVideoSession(oldAgoraUserId, "handleUpdateUserSessionManager()");
            // The session is removed even when the engine is gone; only the remote mute needs
            // mEngine.
            if (mEngine != null) {
                mEngine.muteUserRemoteVideoStream(oldAgoraUserId, true);
            }
        }

        if ((itemUpdateType & 0x4000) != 0
                && oldScreenAgoraUserId > 0) {
            //共享流
            getSessionManager().removeVideoSession(oldScreenAgoraUserId, "handleUpdateUserSessionManager()");
            if (mEngine != null) {
                mEngine.muteUserRemoteVideoStream(oldScreenAgoraUserId, true);
            }
        }
    }

    /**
     * Unjoined users are keyed by wpsUserId. Delete is forwarded even if DataEngine no longer
     * holds the user, while add and update need the lookup to succeed; events other than these
     * three do nothing.
     */
    private void handlerUnJoinedUserUpdate(UserUpdateBus bus) {
        if (userUpdateCallBlack == null || bus == null || bus.getData() == null) {
            return;
        }
        LogUtil.d(TAG, "handlerUnJoinedUserUpdate userUpdateBus:" + bus.toString());
        String event = bus.getEvent();
        long wpsUserId = bus.getData().getWpsUserId();
        // Looked up once before branching, so add and update both pass the current DataEngine copy
        // of the user.
        MeetingUnjoinedUser unjoinedUser = DataEngine.INSTANCE.getDataHelper().getUnjoinedUser(wpsUserId);
        if ("delete.user".equals(event)) {
            userUpdateCallBlack.deleteUnJoinedMember(wpsUserId);
        } else if ("add.user".equals(event)) {
            if (unjoinedUser != null) {
                userUpdateCallBlack.addUnJoinedMember(unjoinedUser);
            }
        } else if ("update.user".equals(event)) {
            if (unjoinedUser != null) {
                userUpdateCallBlack.updateUnJoinedMember(bus.getData().getItemUpdateType(), unjoinedUser);
            }
        }
    }

    private void handlerUserUpdate(UserUpdateBus bus) {
        if (userUpdateCallBlack == null || bus == null || bus.getData() == null) {
            return;
        }
        // Joined users are keyed by the comb-user unique key, which is also what
        // deleteJoinedMember receives.
        String combUserUniqueKey = bus.getData().getCombUserUniqueKey();
        CombUser combUser = DataEngine.INSTANCE.getDataHelper().getCombUser(combUserUniqueKey);
        // Delete does not require the CombUser to still exist: listeners get the key, and session
        // cleanup then works from the ids carried in the bus.
        if ("delete.user".equals(bus.getEvent())) {
            userUpdateCallBlack.deleteJoinedMember(combUserUniqueKey);
            //停止音视频流和共享屏幕视频流
            handleUpdateUserSessionManager(bus);

        } else if ("add.user".equals(bus.getEvent())) {
            if (combUser != null) {
                userUpdateCallBlack.addJoinedMember(combUser);
            }
        } else if ("update.user".equals(bus.getEvent())) {
            // An update for a user that DataEngine no longer holds is dropped before any session
            // cleanup or notification.
            if (combUser == null) {
                return;
            }
            // Session cleanup runs before the listeners and the local-status path are notified of
            // the update.
            handleUpdateUserSessionManager(bus);
            int itemUpdateType = bus.getData().getItemUpdateType();
            LogUtil.d(TAG, "handlerUserUpdate: itemUpdateType =" + LogHelper.INSTANCE.getRefreshType(itemUpdateType));
            userUpdateCallBlack.updateJoinedMember(itemUpdateType, combUser);
            // Receives the same update type, so its bits decide which local statuses are pushed to
            // the engine.
            notifyLocalUserMediaStatusChanged(combUser, itemUpdateType);

        }
    }
    /**
     * Created in the constructor and destroyed and nulled in onCleared, which is why every use of
     * either helper checks for null.
     */
    private NetStatusCheckHelper netStatusCheckHelper;
    private MuteMicroPhoneVolumeCheckHelper muteMicroPhoneVolumeCheckHelper;
    /**
     * A null owner registers nothing. The owner is stored before the four observers are added
     * because each add method reads the field.
     */
    public void addDataObserver(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null) {
            Log.d(TAG, "addDataObserver " + lifecycleOwner.getClass().getSimpleName());
            this.lifecycleOwner = lifecycleOwner;
            addMeetingUserListObserver();
            addMeetingUnJoinUserListObserver();
            addMeetingUserUpdateObserver();
            addRoleChangeObserver();
        }
    }

    /**
     * Returns null when there is no SessionManager.
     */
    public AudioSession getAudioSession(int agoraUID) {
        if (getSessionManager() != null) {
            return getSessionManager().getAudioSession(agoraUID);
        }
        return null;
    }

    /**
     * Returns the adapter field below, which handles the RTC events for this view model.
     */
    @Override
    public KSRTCCallBackAdapter getKSRtcCallBackAdapter() {
        return ksrtcCallBackAdapter;
    }

    /**
     * Never returns null. Without an engine, a new empty MeetingData is built on each call, so
     * values set on one result are not seen by the next.
     */
    public MeetingData getMeetingData() {
        if (mEngine != null) {
            return mEngine.getMeetingData();
        }
        return new MeetingData();
    }

    /**
     * Callers treat a null result as having no sessions and return early.
     */
    public SessionManager getSessionManager() {
        return getMeetingData().getSessionManager();
    }

    /**
     * NetStatusCheckHelper callback; it does nothing once the engine has been cleared.
     */
    @Override
    public void hideNetStatusTip(int netType) {
        if (mEngine != null) {
            mEngine.hideNetStatusTip(netType);
        }
    }

    /**
     * Runs as a MeetingHandler task. Integer.MAX_VALUE has all 31 low bits set, so listeners get
     * an all-bits update type, and for the local user every branch in
     * notifyLocalUserMediaStatusChanged runs. Exceptions are caught and printed inside the task so
     * they do not propagate out of it.
     */
    public void notifyMultiDeviceChanged(String uniqueId) {
        MeetingHandler.postTask(() -> {
            try {
                if (getMeetingData() == null) {
                    return;
                }
                CombUser combUser = getMeetingData().getUserByUniqueId(uniqueId);
                if (combUser != null) {
                    LogUtil.i(TAG, "notifyMultiDeviceChanged uniqueId:" + combUser.getCombUserUniqueKey());
                    if (userUpdateCallBlack != null) {
                        userUpdateCallBlack.updateJoinedMember(Integer.MAX_VALUE, combUser);
                    }
                    notifyLocalUserMediaStatusChanged(combUser, Integer.MAX_VALUE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Handles only the local user: the check runs on the caller's thread and the engine calls run
     * on the UI thread. Each bit selects one status: 1 camera, 2 audio, 0x100 mic, 0x20000 volume
     * and 0x200 speaker. Example: updateType 3 pushes the camera status, then the audio status.
     */
    private void notifyLocalUserMediaStatusChanged(CombUser bean, int updateType) {
        if (mEngine == null || bean == null || !getMeetingData().isLocalUser(bean.getCombUserUniqueKey())) {
            return;
        }
        ThreadManager.getInstance().runOnUi(() -> {
            MeetingUserBean audioUser = bean.getAudioUser();
            MeetingUserBean cameraUser = bean.getCameraUser();
            //单独处理摄像头
            if ((updateType & 1) != 0) {
                if (cameraUser != null) {
                    mEngine.updateLocalCameraStatus(cameraUser.getCameraState(), 1);
                    // A camera state of 2 also closes the open-camera switch dialog, but only when
                    // isLocalUsedCameraDevice is true.
                    if (cameraUser.getCameraState() == 2) {
                        if (getMeetingData().isLocalUsedCameraDevice()) {
                            mEngine.getMainView().closeRtcSwitchDialog("open_camera");
                        }
                    }
                } else {
                    // Without a camera user, the engine is sent camera state 1.
                    mEngine.updateLocalCameraStatus(1, 1);
                }
            }
            //单独处理音频
            if ((updateType & 2) != 0) {
                if (audioUser == null) {
                    mEngine.updateLocalAudioStatus(1, 1);
                    // Returning here ends the whole UI task, skipping the mic, volume and speaker
                    // branches, which all need audioUser anyway.
                    return;
                }
                mEngine.updateLocalAudioStatus(audioUser.getAudioState(), 1);
                AudioSession audioSession = getAudioSession(audioUser.getAgoraUserId());
                if (audioSession != null) {
                    // Volume is reported only for an unmuted session.
                    if (!audioSession.isMuted()) {
                        mEngine.notifyLocalAudioVolumeChanged(audioSession.getVolume());
                    }
                }
            }
            if ((updateType & 0x100) != 0) {
                if (audioUser != null) {
                    mEngine.updateLocalMicPhoneStatus(audioUser.getMicState(), 1);
                    // A mic state of 2 closes the open-micro switch dialog, but only when
                    // isLocalUsedAudioDevice is true.
                    if (audioUser.getMicState() == 2) {
                        if (getMeetingData().isLocalUsedAudioDevice()) {
                            mEngine.getMainView().closeRtcSwitchDialog("open_micro");
                        }
                    }
                }
            }
            // 0x20000 equals 131072, the type onAudioVolumeIndication sends, so local volume ticks
            // end up in this branch alone.
            if ((updateType & 0x20000) != 0) {
                if (audioUser != null) {
                    AudioSession audioSession = getAudioSession(audioUser.getAgoraUserId());
                    if (audioSession != null) {
                        if (!audioSession.isMuted()) {
                            mEngine.notifyLocalAudioVolumeChanged(audioSession.getVolume());
                        }
                    }
                }
            }
            if ((updateType & 0x200) != 0) {
                if (audioUser != null) {
                    mEngine.updateLocalSpeakerStatus(audioUser.getSpeakerState(), 1);
                }
            }
        });
    }

    /**
     * Tears down the helpers and references and clears the listeners last. After this, adapter
     * callbacks reach getMeetingData's empty fallback, and helper calls are skipped by their null
     * checks.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        Log.d(TAG, "onCleared() hashCode:" + this.hashCode());
        mEngine = null;
        meetingWSSCtrl = null;
        if (netStatusCheckHelper != null) {
            netStatusCheckHelper.onDestroy();
            netStatusCheckHelper = null;
        }
        if (muteMicroPhoneVolumeCheckHelper != null) {
            muteMicroPhoneVolumeCheckHelper.onDestroy();
            muteMicroPhoneVolumeCheckHelper = null;
        }
        meetingBodyView = null;
        lifecycleOwner = null;
        userUpdateCallBlackList.clear();
    }

    /**
     * Creates the uid's video session if needed and marks it unmuted; the user map is only
     * null-checked here.
     */
    private void onRemoteVideoStart(SessionManager sessionManager, MeetingDataBase baseUserMap, int uid) {
        LogUtil.d(TAG, "onRemoteVideoStart uid:" + uid);
        if (sessionManager == null || baseUserMap == null) {
            return;
        }
        VideoSession videoSession = sessionManager.createOrGetVideoSessionOfUid(uid);
        if (videoSession != null) {
            videoSession.setMuted(false);
        } else {
            Log.e(TAG, "当前用户的videoSession为空");
        }
    }

    /**
     * 返回是否需要刷新对应条目
     */
    private boolean onRemoteVideoStop(SessionManager sessionManager, MeetingDataBase baseUserMap, int uid) {
        // If the map or the manager is missing, nothing changes and true is returned. Otherwise
        // the session is muted first. It is kept, with false returned to skip the list refresh,
        // only for a user whose show status is 4 and camera state is 2; every other case removes
        // the session and returns true.
        LogUtil.d(TAG, "onRemoteVideoStop uid:" + uid);
        if (baseUserMap == null || sessionManager == null) {
            return true;
        }
        //根据agoraId获取对应的cameraUser
        MeetingUserBean userBean = baseUserMap.getSourceUserWithAgoraUserID(uid);
        CombUser user = null;
        if (userBean != null) {
            String combUserUniqueKey = userBean.getCombUserUniqueKey();
            //Id获取对应的CombUser
            user = baseUserMap.getUserByUniqueId(combUserUniqueKey);
        }
        sessionManager.setVideoSessionMuted(uid, true);

        // Objects.equals with a boxed 4 avoids unboxing a null show status.
        if (userBean != null && user != null && Objects.equals(user.getUserShowStatus(), Integer.valueOf(4)) && userBean.getCameraState() == 2) {
            return false;
        }
        sessionManager.removeVideoSession(uid, "onRemoteVideoStop(uid = " + uid + ")");
        return true;
    }

    /**
     * 屏幕是否是当前共享屏幕用户
     */
    private boolean isCurShareScreen(MeetingDataBase baseUserMap, int uid) {
        // True only when uid matches the speaker's screen-share RTC id.
        return baseUserMap != null && uid == baseUserMap.getMeetingSpeaker().getScreenAgoraUserId();
    }

    /**
     * Both steps run inside a MeetingHandler task. Type 1 also drives the camera branch of
     * notifyLocalUserMediaStatusChanged when uid is the local user.
     */
    private void refreshListItem(final int uid) {
        LogUtil.d(TAG, "refreshList uid: " + uid);
        MeetingHandler.postTask(() -> {
            if (agoraUserRefreshListener != null) {
                agoraUserRefreshListener.postValue(new AgoraUserRefreshBean(uid, 1, new MeetingDataBase.RefreshBodyViewFrom("rtc")));
            }
            refreshLocalUserStatus(uid, 1);

        });
    }

    /**
     * getLocalCombUserByAgoraId resolves only the local user, so a remote uid ends here with no
     * effect.
     */
    private void refreshLocalUserStatus(int uid, int notifyType) {
        if (getMeetingData() != null) {
            CombUser combUser = getMeetingData().getLocalCombUserByAgoraId(uid);
            if (combUser != null) {
                notifyLocalUserMediaStatusChanged(combUser, notifyType);
            }
        }
    }

    /**
     * RTC event adapter. Video callbacks skip the active screen-share uid, keep VideoSession frame
     * size, rotation and mute state current, and then refresh list items; audio and network
     * callbacks post refresh beans and update the local status.
     */
    private KSRTCCallBackAdapter ksrtcCallBackAdapter = new KSRTCCallBackAdapter() {
        /**
         * rtc内部检测SDK到当前设备音频采集发送已经停止
         */
        @Override
        public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
            Log.d(TAG, "onAudioPublishStateChanged() oldState = " + oldState + ", newState = " + newState);
            super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
            // States 0 and 1 reset the mute-mic volume helper; other states leave it running.
            if (newState == 0 || newState == 1) {
                if (muteMicroPhoneVolumeCheckHelper != null) {
                    muteMicroPhoneVolumeCheckHelper.resetCallback();
                }
            }
        }

        @Override
        public void onAudioVolumeIndication(KSRTCAudioVolumeInfo[] speakers, int totalVolume) {
            // Copied into a mutable list because handleMuteMicroPhoneVolumeCheck removes the local
            // entry; the list from Arrays.asList is fixed-size and would throw on remove.
            List<KSRTCAudioVolumeInfo> infoList = new ArrayList<>(Arrays.asList(speakers));
            handleMuteMicroPhoneVolumeCheck(infoList);
            // The mic helper has already seen the volumes by the time these early returns can end
            // the method.
            if (getMeetingData().getSessionManager() == null || getMeetingData().getCombineUserNums() <= 0) {
                return;
            }

            if (infoList.size() == 0) {
                return;
            }
            // Example: speakers [uid 0 at 80, uid 1234 at 40] with no audio session for uid 0. The
            // helper takes 80 and removes that entry, so only uid 1234 is posted and refreshed.
            for (KSRTCAudioVolumeInfo info : infoList) {
                int uid = info.uid;
                if (uid == 0) {
                    //0为当前用户的uid
                    uid = getMeetingData().getLocalAgoraUid();
                }
                if (highFrequencyRefreshListener != null) {
                    highFrequencyRefreshListener.postValue(new AgoraUserRefreshBean(uid, 131072, new MeetingDataBase.RefreshBodyViewFrom("rtc", true)));
                }
                refreshLocalUserStatus(uid, 131072);
            }
        }

        private void handleMuteMicroPhoneVolumeCheck(List<KSRTCAudioVolumeInfo> infoList) {
            if (infoList == null || infoList.size() == 0) {
                return;
            }
            SessionManager sessionManager = getSessionManager();
            // When an audio session exists for uid 0, the helper is skipped and the list is left
            // whole.
            if (sessionManager.getAudioSession(0) != null) {
                return;
            }
            for (int i = 0; i < infoList.size(); i++) {
                KSRTCAudioVolumeInfo info = infoList.get(i);
                if (info != null && info.uid == 0) {
                    if (muteMicroPhoneVolumeCheckHelper != null) {
                        muteMicroPhoneVolumeCheckHelper.addVolumeInfo(info.volume);
                    }
                    // The method returns right after the removal, so the index loop never
                    // continues over shifted elements; only the first uid-0 entry is taken.
                    infoList.remove(i);
                    return;
                }
            }

        }


        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Connection state 4 shows the channel-reconnecting tip; every other state hides it.
            if (state == 4) {
                showNetStatusTip(ToastStatusTip.AGORA_CHANNEL_RECONNECTING);
            } else {
                hideNetStatusTip(ToastStatusTip.AGORA_CHANNEL_RECONNECTING);
            }
        }

        // Local video uses session key 0. Its stored frame size is overwritten, and the grid item
        // for the local RTC uid is refreshed.
        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            SessionManager sessionManager = getMeetingData().getSessionManager();
            if (sessionManager == null) {
                return;
            }
            VideoSession videoSession = sessionManager.getVideoSession(0);
            if (videoSession == null) {
                return;
            }

            int newWidth = width;
            int newHeight = height;
            int oldWidth = videoSession.getFrameWidth();
            int oldHeight = videoSession.getFrameHeight();

            videoSession.setFrameWidth(newWidth);
            videoSession.setFrameHeight(newHeight);
            Log.i(TAG, "videoSizeChanged  oldWidth:" + oldWidth + "  width:" + newWidth + "  oldHeight:" + oldHeight + "  height:" + oldHeight);
            if (getMeetingData() == null) {
                return;
            }
            //分辨率角度宽高等行为，切换为横屏竖屏，横竖切换为九宫格等均需要刷新该控件
            if (getMeetingData() != null) {
                // The local uid is passed here directly, although VideoSizeChangedForItem would
                // also map 0 to it.
                VideoSizeChangedForItem(getMeetingData().getLocalAgoraUid());
            }


        }


        // Screen-share frames are skipped. Only an existing session is updated; no session is
        // created here.
        @Override
        public void onFirstRemoteVideoFrame(int uid, String channel, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, channel, width, height, elapsed);
            LogUtil.i(TAG, "onFirstRemoteVideoFrame:uid=" + uid + ",width=" + width + ",height=" + height);
            if (isScreenShareUid(uid)) {
                return;
            }

            SessionManager sessionManager = getMeetingData().getSessionManager();
            if (sessionManager == null) {
                return;
            }
            VideoSession videoSession = sessionManager.getVideoSession(uid);
            if (videoSession == null) {
                return;
            }
            videoSession.setFrameWidth(width);
            videoSession.setFrameHeight(height);
            VideoSizeChangedForItem(uid);

        }

        @Override
        public void onLocalVideoStateChanged(int state, int error) {
            super.onLocalVideoStateChanged(state, error);

        }

        // Only uid 0 is handled, and its state is the larger of tx and rx quality: tx 1 and rx 3
        // give 3. A change is stored, posted as type 8 on the high-frequency channel and uploaded
        // over the socket. The helper is fed on every callback, whether or not the state changed.
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            if (getMeetingData() != null) {
                if (uid == 0) {
                    int localUserNetworkState = Math.max(txQuality, rxQuality);
                    int oldNetworkState = getMeetingData().getLocalUserNetworkState();
                    if (localUserNetworkState != oldNetworkState) {
                        getMeetingData().setLocalUserNetworkState(localUserNetworkState);
                        if (highFrequencyRefreshListener != null) {
                            highFrequencyRefreshListener.postValue(new AgoraUserRefreshBean(getMeetingData().getLocalAgoraUid(), 8, new MeetingDataBase.RefreshBodyViewFrom("rtc", false)));
                        }
                        //此处主动上报网络状态
                        if (meetingWSSCtrl != null) {
                            meetingWSSCtrl.uploadNetStatus(localUserNetworkState);
                        }
                    }

                    if (netStatusCheckHelper != null) {
                        // The helper receives the state reported by this callback.
                        netStatusCheckHelper.handleNetStatusChange(localUserNetworkState);
                    }

                }

            }


        }

        // Every remote audio state change, whatever the state, posts type 2. For the local uid it
        // also runs the audio branch of notifyLocalUserMediaStatusChanged.
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            Log.i(TAG, "onRemoteAudioStateChanged:uid=" + uid + ",state(stop:0,decoding:2)=" + state);
            if (agoraUserRefreshListener != null) {
                agoraUserRefreshListener.postValue(new AgoraUserRefreshBean(uid, 2, new MeetingDataBase.RefreshBodyViewFrom("rtc")));
            }
            refreshLocalUserStatus(uid, 2);
        }

        // States 0 and 4 go through onRemoteVideoStop, and a false result ends the method; state 2
        // marks the session unmuted. The item is then refreshed unless the state is 1 or 3 or the
        // uid is the speaker's screen uid. Example: state 4 for a user with show status 4 and
        // camera state 2 keeps a muted session and skips the refresh.
        @Override
        public void onRemoteVideoStateChanged(int uid, String channel, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, channel, state, reason, elapsed);
            LogUtil.i(TAG, "onRemoteVideoStateChanged:uid=" + uid + ",state(stop:0,starting:1,decoding:2,frozen:3)=" + state + ",reason=" + reason);
            if (isScreenShareUid(uid)) {
                return;
            }
            SessionManager sessionManager = getMeetingData().getSessionManager();
            if (sessionManager == null || getMeetingData() == null) {
                return;
            }

            if (state == 0 || state == 4) {
                boolean needRefresh = onRemoteVideoStop(sessionManager, getMeetingData(), uid);
                if (!needRefresh) {
                    return;
                }
            } else if (state == 2) {
                onRemoteVideoStart(sessionManager, getMeetingData(), uid);
            }
            //当前画面为屏幕共享时不刷新   freeze&starting:
            if (state == 3 || state == 1 || isCurShareScreen(getMeetingData(), uid)) {
                LogUtil.d(TAG, "onRemoteVideoStateChanged cur frozen or starting or refresh is screen user");
            } else {
                refreshListItem(uid);
            }
        }

        // Rotation is stored only here; the first-frame callbacks set width and height alone.
        @Override
        public void onVideoSizeChanged(int uid, String channel, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, channel, width, height, rotation);
            Log.i(TAG, "onVideoSizeChanged uid =" + uid);
            if (isScreenShareUid(uid)) {
                return;
            }
            if (getMeetingData().getSessionManager() == null) {
                return;
            }
            VideoSession videoSession = getMeetingData().getSessionManager().getVideoSession(uid);
            if (videoSession == null) {
                return;
            }
            videoSession.setFrameWidth(width);
            videoSession.setFrameHeight(height);
            videoSession.setRotation(rotation);
            VideoSizeChangedForItem(uid);
        }

        /**
         * 宫格模式下刷新对应条目的渲染模式
         */
        public void VideoSizeChangedForItem(int uid) {
            // On pads, no render-mode update happens.
            if (MeetingSDKApp.getInstance().isPad()) {
                return;
            }
            if (uid == 0 && getMeetingData() != null) {
                uid = getMeetingData().getLocalAgoraUid();
            }

            // Only a MeetingChildBaseView in grid mode is asked to update the item; other body
            // views get no call on size changes.
            if (meetingBodyView instanceof MeetingChildBaseView && ((MeetingChildBaseView) meetingBodyView).isGridViewMode()) {
                LogUtil.i(TAG, "VideoSizeChangedForItem:agoraId =" + uid);
                meetingBodyView.updateListItemRenderMode(uid);
            }
        }

    };

    /**
     * False when there is no screen share, so every uid is then handled as camera video.
     */
    private boolean isScreenShareUid(int uid) {
        return getMeetingData() != null && getMeetingData().hasMeetingShareScreen() && uid == getMeetingData().getScreenShareInfo().getRtcUserId();
    }

    /**
     * Posted to the UI thread like the fan-out, so the list is changed on the same thread that
     * iterates it; a listener already present is not added again.
     */
    public void registerUserUpdateCallBlack(MeetingUserUpdateCallBlack meetingUserUpdateCallBlack) {

        ThreadManager.getInstance().runOnUi(() -> {
            if (userUpdateCallBlackList.contains(meetingUserUpdateCallBlack)) {
                return;
            }
            userUpdateCallBlackList.add(meetingUserUpdateCallBlack);
        });
    }

    public void unRegisterUserUpdateCallBlackList(MeetingUserUpdateCallBlack meetingUserUpdateCallBlack) {

        ThreadManager.getInstance().runOnUi(() -> userUpdateCallBlackList.remove(meetingUserUpdateCallBlack));
    }

    /**
     * Ordinary refreshes are observed with observeSafely, while the high-frequency channel below
     * uses plain observe.
     */
    public void setAgoraUserRefreshListener(LifecycleOwner lifecycleOwner, Observer<AgoraUserRefreshBean> uidObserver) {
        agoraUserRefreshListener.observeSafely(lifecycleOwner, uidObserver);
    }

    public void setHighFrequencyRefreshListener(LifecycleOwner lifecycleOwner, Observer<AgoraUserRefreshBean> observer) {
        highFrequencyRefreshListener.observe(lifecycleOwner, observer);
    }

    /**
     * Null is accepted and clears the view, which stops doc-follow, grid and toast updates.
     */
    public void setIMeetingBodyCallback(IMeetingBodyView meetingBodyCallback) {
        if (meetingBodyCallback != null) {
            Log.d(TAG, "setIMeetingBodyCallback " + meetingBodyCallback.getClass().getSimpleName());
        }
        meetingBodyView = meetingBodyCallback;
    }

    @Override
    public void showNetStatusTip(int netType) {
        if (mEngine != null) {
            mEngine.showNetStatusTip(netType);
        }
    }


    /**
     * Mic-helper callback. It acts only when this device holds the local audio device and meeting
     * control state exists, and the 3000 ms reminder toast also needs the body view to be a
     * CommonBaseFragment.
     */
    @Override
    public void onVolume(double volume) {
        if (!getMeetingData().isLocalUsedAudioDevice()) {
            return;
        }
        if (getMeetingData() == null) {
            return;
        }
        if (getMeetingData().getMeetingControl() == null) {
            return;
        }
        MeetingControlStateBus.MeetingControlState controlState = getMeetingData().getMeetingControl();
        //主讲人或未被禁止开麦时提醒打开麦克风
        if (getMeetingData().isSpeaker() || !controlState.getMute() || !controlState.getMuteForbidOpen()) {
            if (meetingBodyView instanceof CommonBaseFragment) {
                ((CommonBaseFragment) meetingBodyView).showToast(R.string.meetingsdk_remind_open_micro, 3000);
            }
        }
    }


}
