/*
 * The setters each store one value and return this, so calls chain, and toUrl then writes the
 * values into the page address's query. Fields never set go out as their defaults: room_id -1,
 * false flags and 0 numbers.
 */
package cn.norvavio.yun.meetingbase.bean;

import android.net.Uri;

/**
 * What the feedback page is told about the meeting just left, as its address's query.
 */
public class FeedBackUrl {
    private String accessCode;
    /**
     * -1 is what room_id carries when setRoomId was never called.
     */
    private int roomId = -1;
    private String ua;
    private boolean meetingFinished;
    private boolean creator;
    private String audioDevice;
    private int externalAudio;
    private boolean whiteUser;
    private long meetingDuration;

    public FeedBackUrl setAccessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    public FeedBackUrl setRoomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public FeedBackUrl setUa(String ua) {
        this.ua = ua;
        return this;
    }

    public FeedBackUrl setMeetingFinished(boolean meetingFinished) {
        this.meetingFinished = meetingFinished;
        return this;
    }

    public FeedBackUrl setCreator(boolean creator) {
        this.creator = creator;
        return this;
    }

    public FeedBackUrl setAudioDevice(String audioDevice) {
        this.audioDevice = audioDevice;
        return this;
    }

    public FeedBackUrl setExternalAudio(int externalAudio) {
        this.externalAudio = externalAudio;
        return this;
    }

    public FeedBackUrl setWhiteUser(boolean whiteUser) {
        this.whiteUser = whiteUser;
        return this;
    }

    /** Seconds spent in the meeting. */
    public FeedBackUrl setMeetingDuration(long meetingDuration) {
        this.meetingDuration = meetingDuration;
        return this;
    }

    /** The page's address with this meeting's values as its query. */
    public String toUrl(String pageUrl) {
        // Parameters are appended after any query pageUrl already has, and Uri.Builder
        // percent-encodes each value. For example, room 42, finished after 90 s, adds room_id=42,
        // meeting_finished=true and duration=90.
        Uri.Builder builder = Uri.parse(pageUrl).buildUpon()
                .appendQueryParameter("access_code", accessCode)
                .appendQueryParameter("room_id", String.valueOf(roomId))
                .appendQueryParameter("meeting_finished", String.valueOf(meetingFinished))
                .appendQueryParameter("creator", String.valueOf(creator))
                .appendQueryParameter("external_audio", String.valueOf(externalAudio))
                .appendQueryParameter("white_user", String.valueOf(whiteUser))
                .appendQueryParameter("duration", String.valueOf(meetingDuration));
        // audio_device and ua are left out entirely when null, whereas the other keys are appended
        // unconditionally.
        if (audioDevice != null) {
            builder.appendQueryParameter("audio_device", audioDevice);
        }
        if (ua != null) {
            builder.appendQueryParameter("ua", ua);
        }
        return builder.build().toString();
    }
}
