/*
 * Builds the menu items for one member's row and turns a chosen item back into a call on the
 * MenuCallback given at construction. createMoreMenu picks the items by two checks: whether the
 * member is this client, and whether this client is host. handleByMenu or handleByMenuId then
 * sends an item id to exactly one callback method. The MENU_* ids are the shared key: each
 * MenuBean carries one as its id and as its string tag, and the dispatch switch matches on the
 * same constants.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.tool;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface.MenuCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;

/**
 * The menu of a member's row and what each item does. This client's own row offers renaming; the
 * host gets, for another member, its microphone and camera, making it host or presenter, and
 * removing it; an attendee gets nothing for others.
 */
public class MenuHelper {

    /**
     * Item ids; they must stay distinct, because handleByMenuId switches on them and an id
     * matching no case does nothing.
     */
    public static final int MENU_MIC = 0;
    public static final int MENU_SET_HOST = 3;
    public static final int MENU_SET_SPEAKER = 4;
    public static final int MENU_KICK = 5;
    public static final int MENU_RENAME = 6;
    public static final int MENU_CAMERA = 10;

    /**
     * May be null; handleByMenuId then returns before dispatching anything.
     */
    private final MenuCallback callback;

    public MenuHelper(MenuCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns an empty list for a null member or meeting, or when a non-host looks at another
     * member. It returns only the rename item for this client's own row. Otherwise it returns mic,
     * camera, set-host, presenter if not already one, and kick, in that order.
     */
    public List<MenuBean> createMoreMenu(CombUser user, MeetingDataBase meetingData) {
        List<MenuBean> menus = new ArrayList<>();
        if (user == null || meetingData == null) {
            return menus;
        }
        String key = user.getCombUserUniqueKey();
        // Checked before isHost, so a host also gets only the rename item on its own row.
        if (meetingData.isLocalUser(key)) {
            menus.add(new MenuBean(MENU_RENAME, "改名", String.valueOf(MENU_RENAME)));
            return menus;
        }
        if (!meetingData.isHost()) {
            return menus;
        }
        MeetingUserBean audio = user.getAudioUser();
        // Without an audio user, or with any mic state other than 2, micOn is false and the second
        // label is used; mic state 2 picks the first. The camera item below follows the same rule
        // with its camera state.
        boolean micOn = audio != null && audio.getMicState() == 2;
        menus.add(new MenuBean(MENU_MIC, micOn ? "静音" : "解除静音", String.valueOf(MENU_MIC)));
        MeetingUserBean camera = user.getCameraUser();
        boolean cameraOn = camera != null && camera.getCameraState() == 2;
        menus.add(new MenuBean(MENU_CAMERA, cameraOn ? "关闭视频" : "开启视频", String.valueOf(MENU_CAMERA)));
        menus.add(new MenuBean(MENU_SET_HOST, "设为主持人", String.valueOf(MENU_SET_HOST)));
        // An existing presenter gets no presenter item, so a host sees four items for it instead
        // of five.
        if (!meetingData.isSpeaker(key)) {
            menus.add(new MenuBean(MENU_SET_SPEAKER, "设为主讲人", String.valueOf(MENU_SET_SPEAKER)));
        }
        menus.add(new MenuBean(MENU_KICK, "移出会议", String.valueOf(MENU_KICK)));
        return menus;
    }

    /**
     * A null menu is ignored; only the item's id is used, and extra is passed through.
     */
    public void handleByMenu(CombUser user, MenuBean menu, Object extra) {
        if (menu != null) {
            handleByMenuId(user, menu.id, extra);
        }
    }

    /** Runs a menu item for the member; nothing while offline (the callback says so). */
    public void handleByMenuId(CombUser user, int menuId, Object extra) {
        // Short-circuit order matters: checkConnected runs only once callback and user are known
        // non-null.
        if (callback == null || user == null || !callback.checkConnected()) {
            return;
        }
        switch (menuId) {
            case MENU_MIC:
                callback.handleClickUserMic(user);
                break;
            case MENU_CAMERA:
                callback.handleClickUserCamera(user);
                break;
            case MENU_SET_HOST:
                callback.handleSetHost(user);
                break;
            case MENU_SET_SPEAKER:
                callback.handleSetSpeaker(user);
                break;
            case MENU_KICK:
                callback.kickOutMeeting(user);
                break;
            case MENU_RENAME:
                callback.clickNickName(user);
                break;
            default:
                break;
        }
    }
}
