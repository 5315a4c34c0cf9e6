package app.meeting.chat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meetingbase.bean.chat.IMRoomInfoBean;
import cn.norvavio.yun.meetingsdk.bean.meeting.FIleStatus;

/**
 * The meeting's data repository as the engine hands it out (getDataRepository): the linked-device
 * RTC state, the IM room, the counts of entry and speak requests, the shared file's state, the
 * subscribed audio and video users by RTC uid, and the user sharing the screen.
 */
public class MeetingChatViewModel extends ViewModel {

    public final MutableLiveData<Integer> roomState = new MutableLiveData<>();
    public final MutableLiveData<IMRoomInfoBean> roomInfo = new MutableLiveData<>();
    /** The entry applications waiting (MeetingDataViewModel's enter-apply count). */
    public final MutableLiveData<Integer> unreadCount = new MutableLiveData<>();
    /** The chat's unread messages (the IM control's count). */
    public final MutableLiveData<Integer> chatUnreadCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> pendingCount = new MutableLiveData<>();
    public final MutableLiveData<FIleStatus> fileShareStatus = new MutableLiveData<>();
    public final MutableLiveData<MeetingUserBean> currentUser = new MutableLiveData<>();
    public final HashMap<Integer, String> userNames = new HashMap<>();
    public final HashMap<Integer, String> fileNames = new HashMap<>();

    public MutableLiveData<Integer> getRoomState() {
        return roomState;
    }

    /** The linked-device status of this member's audio and camera (what roomState holds). */
    public MutableLiveData<Integer> getRtcDeviceUserStatusData() {
        return roomState;
    }

    /** The same linked-device status, as the bars observe it. */
    public MutableLiveData<Integer> statusLiveData() {
        return roomState;
    }

    /** The same linked-device status, as the multi-function bar observes it. */
    public MutableLiveData<Integer> getRtcDeviceUserStatus() {
        return roomState;
    }

    /** The same linked-device status, as the phone bottom bar observes it. */
    public MutableLiveData<Integer> getRtcDeviceStatus() {
        return roomState;
    }

    /** Same as getRtcDeviceUserStatusData, as the bottom bars read it. */
    public MutableLiveData<Integer> getUserRtcStatus() {
        return roomState;
    }

    public MutableLiveData<IMRoomInfoBean> getRoomInfo() {
        return roomInfo;
    }

    public MutableLiveData<Integer> getUnreadCount() {
        return unreadCount;
    }

    public MutableLiveData<Integer> getChatUnreadCount() {
        return chatUnreadCount;
    }

    public MutableLiveData<Integer> getPendingCount() {
        return pendingCount;
    }

    public MutableLiveData<FIleStatus> getFileShareStatus() {
        return fileShareStatus;
    }

    public MutableLiveData<MeetingUserBean> getCurrentUser() {
        return currentUser;
    }

    public HashMap<Integer, String> getUserNames() {
        return userNames;
    }

    public HashMap<Integer, String> getFileNames() {
        return fileNames;
    }
}
