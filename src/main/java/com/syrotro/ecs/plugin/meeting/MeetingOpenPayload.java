/*
 * Holds what showMeetingPage needs to join a meeting: three device switches, the meeting string
 * and an optional function config.
 */
package com.syrotro.ecs.plugin.meeting;

import cn.norvavio.yun.meetingsdk.KMeetingInitConfig;

import java.io.Serializable;

public class MeetingOpenPayload implements Serializable {
    /**
     * Copied to EnterMeetingParams isOpenMic, isOpenSpeaker and isOpenCamera; a key missing from
     * the payload leaves the value false.
     */
    private boolean microphoneOn;
    private boolean speakerOn;
    private boolean cameraOn;
    /**
     * Becomes EnterMeetingData.accessCode unchanged; nothing checks it for null or empty.
     */
    private String meetingData;
    /**
     * When null, showMeetingPage substitutes a default-constructed function config.
     */
    private KMeetingInitConfig.KMeetingFunctionConfig config;

    public boolean isMicrophoneOn() {
        return microphoneOn;
    }

    public void setMicrophoneOn(boolean microphoneOn) {
        this.microphoneOn = microphoneOn;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    public String getMeetingData() {
        return meetingData;
    }

    public void setMeetingData(String meetingData) {
        this.meetingData = meetingData;
    }

    public KMeetingInitConfig.KMeetingFunctionConfig getConfig() {
        return config;
    }

    public void setConfig(KMeetingInitConfig.KMeetingFunctionConfig config) {
        this.config = config;
    }
}
