package cn.norvavio.yun.meeting.common.data.plugin.imp

import cn.norvavio.yun.meeting.common.bean.mapper.ScreenShareMapper
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage

/** Screen share switched on or off by the server: the share state is sent under the given event. */
class ScreenShareSwitchMapper : ScreenShareMapper<BaseNotificationMessage>()

/** The sharing user changed. */
class ScreenShareUserSwitchMapper : ScreenShareMapper<BaseNotificationMessage>()

/** Answer to the local user's share-state command. */
class ScreenShareStateMapper : ScreenShareMapper<BaseResponseMessage>()
