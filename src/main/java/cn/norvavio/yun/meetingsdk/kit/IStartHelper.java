/*
 * Declares the four ways a caller can open the meeting UI: the home page, a configured page,
 * creating a meeting, or joining an existing meeting.
 */
package cn.norvavio.yun.meetingsdk.kit;

import cn.norvavio.yun.meetingsdk.external.CreateMeetingData;
import cn.norvavio.yun.meetingsdk.external.EnterMeetingData;

public interface IStartHelper {
    /**
     * 跳转首页
     */
    void startMeetingHomePage();

    /**
     * 跳转会议主页面
     */
    void startMeeting();

    /**
     * 创建会议
     */
    void createMeeting(CreateMeetingData data);

    /**
     * 进入已有会议
     */
    void enterMeeting(EnterMeetingData data);
}
