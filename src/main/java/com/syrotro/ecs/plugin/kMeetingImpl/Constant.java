package com.syrotro.ecs.plugin.kMeetingImpl;

/**
 * What the meeting module keeps between JS calls: the session from the last login and the one
 * meeting callback.
 */
public class Constant {
    public static String wpssid;
    public static MeetingCallback meetingCallback;
}
