package cn.norvavio.yun.meetingsdk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.rtc.AudioSession;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;

/**
 * Toasts the meeting screens share.
 */
public class MeetingBusinessUtil {

    /**
     * Shown only in a debuggable build.
     */
    public static void showDebugToast(Context context, String content) {
        ToastUtil.showToastDebug(content);
    }

    /**
     * Replaces the toast still on screen.
     */
    public static void showSingletonCenterToast(Context context, String content) {
        ToastUtil.showSingletonCenterToast(content, Toast.LENGTH_SHORT);
    }

    public static void showSingletonCenterToast(Context context, int resId, int length) {
        if (context != null) {
            ToastUtil.showSingletonCenterToast(context.getString(resId), length);
        }
    }

    /**
     * The web view's own user agent with the host's meeting user agent appended.
     */
    public static String genMeetingUA(Context context, String ua) {
        String base = context == null ? "" : WebSettings.getDefaultUserAgent(context);
        return TextUtils.isEmpty(ua) ? base : base + " " + ua;
    }

    /**
     * The microphone icon of the pre-meeting pages for a volume level 0-4 (AudioHelper's meter).
     */
    public static int getLocalAudioVolumeResIdForPrePage(int volumeLevel) {
        switch (volumeLevel) {
            case 1:
                return R.drawable.meetingsdk_icon_microphone_level_1_pre;
            case 2:
                return R.drawable.meetingsdk_icon_microphone_level_2_pre;
            case 3:
                return R.drawable.meetingsdk_icon_microphone_level_3_pre;
            case 4:
                return R.drawable.meetingsdk_icon_microphone_level_4_pre;
            default:
                return R.drawable.meetingsdk_icon_microphone_open_pre_pad;
        }
    }

    /**
     * The pad bottom bar's microphone icon for the local volume (0..255): open without sound, else
     * one of four levels.
     */
    public static int getLocalAudioVolumeResIdForPad(int volume) {
        if (volume <= 0) {
            return R.drawable.meetingsdk_ic_index_audio_open_pad;
        }
        return getLocalAudioVolumeResIdForPrePage(Math.min(4, 1 + volume * 4 / 256));
    }

    /**
     * The phone bar's microphone icon for the local volume (0..255): open without sound, else one
     * of four levels.
     */
    public static int getLocalAudioVolumeResId(int volume) {
        if (volume <= 0) {
            return R.drawable.meetingsdk_ic_index_audio_open;
        }
        return getLocalAudioVolumeResIdForPrePage(Math.min(4, 1 + volume * 4 / 256));
    }

    /** Spins the view around its centre once per duration (ms), repeatCount more times. */
    public static void rotate(View view, int duration, int repeatCount) {
        if (view == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        view.startAnimation(animation);
    }

    /** The meeting time left, in minutes (rounded up) above one minute, else in seconds. */
    public static String getReaminingTimeDesc(long seconds) {
        if (seconds > 60) {
            return "会议剩余时长 " + ((seconds + 59) / 60) + " 分钟";
        }
        return "会议剩余时长 " + Math.max(seconds, 0) + " 秒";
    }

    /** Puts a video view into the container (first), out of the container it was in before. */
    public static void addVideoView(ViewGroup container, View videoView) {
        addVideoView(container, videoView, 0);
    }

    /** Puts a video view into the container at the given place, filling it. */
    public static void addVideoView(ViewGroup container, View videoView, int index) {
        if (container == null || videoView == null) {
            return;
        }
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        container.addView(videoView, Math.min(Math.max(index, 0), container.getChildCount()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A 10-digit access code grouped 3-3-4 ("123 456 7890"); other codes unchanged. */
    public static String getFormatAccessCode(String accessCode) {
        if (accessCode == null || accessCode.length() != 10) {
            return accessCode;
        }
        return accessCode.substring(0, 3) + " " + accessCode.substring(3, 6) + " " + accessCode.substring(6);
    }

    /** The name of a member's kind of device ("pc", "pad", "phone", "tv"), empty for others. */
    public static String getDeviceTypeName(String deviceType) {
        if (deviceType == null) return "";
        switch (deviceType) {
            case "pc":
                return "电脑";
            case "pad":
                return "平板";
            case "phone":
                return "手机";
            case "tv":
                return "电视";
            default:
                return "";
        }
    }

    /** The icon of a member's kind of device ("pc", "pad", "phone", "tv"), -1 for others. */
    public static int getDeviceTypeIcon(String deviceType) {
        if (deviceType == null) return -1;
        switch (deviceType) {
            case "pc":
                return R.drawable.meetingsdk_icon_device_pc;
            case "pad":
                return R.drawable.meetingsdk_icon_device_pad;
            case "phone":
                return R.drawable.meetingsdk_icon_device_phone;
            case "tv":
                return R.drawable.meetingsdk_icon_device_tv;
            default:
                return -1;
        }
    }

    /**
     * The tag icon a pad bar item shows when a linked device of this kind ("pc", "pad", "phone",
     * "tv") carries its audio or camera; -1 (no tag) for others.
     */
    public static int getDeviceTypeIconForPad(String deviceType) {
        if (deviceType == null) return -1;
        switch (deviceType) {
            case "pc":
                return R.drawable.meetingsdk_icon_device_pc_pad;
            case "pad":
                return R.drawable.meetingsdk_icon_device_pad_pad;
            case "phone":
                return R.drawable.meetingsdk_icon_device_phone_pad;
            case "tv":
                return R.drawable.meetingsdk_icon_device_tv_pad;
            default:
                return -1;
        }
    }

    /** A device type's logo on its round background ("pc", "pad", "phone", "tv"), 0 for others. */
    public static int getTypeLogoWithBg(String deviceType) {
        if (deviceType == null) return 0;
        switch (deviceType) {
            case "pc":
                return R.drawable.meetingsdk_icon_device_pc_bg;
            case "pad":
                return R.drawable.meetingsdk_icon_device_pad_bg;
            case "phone":
                return R.drawable.meetingsdk_icon_device_phone_bg;
            case "tv":
                return R.drawable.meetingsdk_icon_device_tv_bg;
            default:
                return 0;
        }
    }

    /** The picture shown for a member without an avatar (or while it loads). */
    public static int getDefaultUserIcon(MeetingUserBase user) {
        return R.drawable.ic_index_default_avatar;
    }

    /** The dark band behind a tile's name and icons while the tile shows video. */
    public static int getStatusBarBgResource() {
        return R.drawable.meetingsdk_item_status_bar_bg;
    }

    /**
     * A tile's microphone icon (item_iv_volume) for the device that carries the member's audio:
     * off, on and silent, or on at its level (the RTC volume of its stream; this client's stream is
     * uid 0); white icons over video, dark ones over the avatar.
     */
    public static void updateAudioStatusWithVideo(RecyclerViewHolder holder, boolean hasVideo,
                                                  cn.norvavio.yun.meetingsdk.bean.rtc.SessionManager sessionManager,
                                                  MeetingUserBean audioUser, String localUserId) {
        if (holder == null || audioUser == null) {
            return;
        }
        holder.setVisibility(R.id.item_pb_loading, View.GONE);
        holder.setVisibility(R.id.item_iv_volume, View.VISIBLE);
        int resId;
        if (audioUser.getMicState() != 2) {
            resId = hasVideo ? R.drawable.meetingsdk_ic_index_audio_close_white : R.drawable.meetingsdk_ic_index_audio_close;
        } else {
            int uid = TextUtils.equals(audioUser.getUserId(), localUserId) ? 0 : audioUser.getAgoraUserId();
            AudioSession session = sessionManager == null ? null : sessionManager.getAudioSession(uid);
            int volume = session == null || session.isMuted() ? 0 : session.getVolume();
            resId = hasVideo ? getLocalAudioVolumeResIdForDark(volume) : getLocalAudioVolumeResId(volume);
        }
        holder.setImageResource(R.id.item_iv_volume, resId);
    }

    /** The microphone icon for the local volume (0..255) on a dark background (white icons). */
    public static int getLocalAudioVolumeResIdForDark(int volume) {
        if (volume <= 0) {
            return R.drawable.meetingsdk_ic_index_audio_open_white;
        }
        return getLocalAudioVolumeResIdForPrePage(Math.min(4, 1 + volume * 4 / 256));
    }

    /**
     * The join tip for the members of the new list who were not in the old one (this client left
     * out): "A 加入会议", "A、B 加入会议", or the first two and the count ("A、B 等3人加入会议");
     * empty when nobody new came.
     */
    public static String getNewJoinMemberToastContent(List<IRecyclerItemType> oldList, List<CombUser> newList) {
        if (newList == null || newList.isEmpty()) {
            return "";
        }
        Set<String> before = new HashSet<>();
        if (oldList != null) {
            for (IRecyclerItemType item : oldList) {
                if (item instanceof CombUser) {
                    before.add(((CombUser) item).getCombUserUniqueKey());
                }
            }
        }
        String localKey = DataEngine.INSTANCE.getDataHelper().getLocalCombUserUniqueKey();
        StringBuilder names = new StringBuilder();
        int count = 0;
        for (CombUser user : newList) {
            String key = user == null ? null : user.getCombUserUniqueKey();
            if (key == null || before.contains(key) || key.equals(localKey)) {
                continue;
            }
            count++;
            if (count <= 2) {
                if (names.length() > 0) names.append("、");
                names.append(user.getName());
            }
        }
        if (count == 0) {
            return "";
        }
        return count > 2 ? names + " 等" + count + "人加入会议" : names + " 加入会议";
    }

    /**
     * The network icon of a member's network quality (RTC codes: 1 excellent, 2 good, 3 poor,
     * 4 bad, 5 very bad, 6 down; 0 and 8 unknown): good, medium or bad, in white over a video and
     * dark over the avatar; 0 (no icon) when unknown.
     */
    public static int getNetworkStatusLevelResId(int networkState, boolean onVideo) {
        if (networkState <= 0 || networkState == 8) {
            return 0;
        }
        if (networkState <= 2) {
            return onVideo ? R.drawable.meetingsdk_icon_network_good_white : R.drawable.meetingsdk_icon_network_good;
        }
        if (networkState == 3) {
            return onVideo ? R.drawable.meetingsdk_icon_network_medium_white : R.drawable.meetingsdk_icon_network_medium;
        }
        return onVideo ? R.drawable.meetingsdk_icon_network_bad_white : R.drawable.meetingsdk_icon_network_bad;
    }

    /** The words for a member's network quality (codes as above), "你的" for this client; empty when unknown. */
    public static String getNetworkStatusLevelTxt(int networkState, boolean isLocalUser) {
        if (networkState <= 0 || networkState == 8) {
            return "";
        }
        String level = networkState <= 2 ? "网络良好" : networkState == 3 ? "网络一般" : networkState >= 6 ? "网络已断开" : "网络较差";
        return isLocalUser ? "你的" + level : level;
    }

    /** Gives a shown meeting dialog's buttons the meeting's colours: blue to go on, black to cancel. */
    public static void setMeetingDialogButtonColor(android.app.AlertDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        android.widget.Button positive = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        android.widget.Button negative = dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        if (positive != null) {
            positive.setTextColor(dialog.getContext().getResources().getColor(R.color.meetingbase_blue));
        }
        if (negative != null) {
            negative.setTextColor(0xFF000000);
        }
    }
}
