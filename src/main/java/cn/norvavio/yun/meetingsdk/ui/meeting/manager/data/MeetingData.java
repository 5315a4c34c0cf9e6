package cn.norvavio.yun.meetingsdk.ui.meeting.manager.data;

import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;

/**
 * The meeting state the meeting screen and its managers share.
 */
public class MeetingData extends MeetingDataBase {
}
