/*
 * Builds the ChatMessageBean objects shown in the chat list. toBean maps an SDK ChatMessage to a
 * left or right bubble. The create methods make locally generated bubble and centered system
 * entries, each with a suffixed generated id and an HH:mm time string. resolveUserInfo and
 * fillUserInfo look up the sender in MeetingDataBase to add avatar and nickname. All methods are
 * static and keep no state.
 */
package app.chat.manager;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meetingbase.bean.chat.ChatMessageBean;
import cn.norvavio.yun.meetingbase.bean.chat.GetUserInfoResult;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.GenerateID;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;

/**
 * 聊天消息与原始消息转换工具
 * <p>
 * 聊天消息转换和补全工具
 * 将SDK消息转换为对话层消息 填充头像昵称 创建系统消息/气泡消息
 */
public class ChatMessageBeanUtil {

  /**
   * 创建提示气泡消息
   */
  public static ChatMessageBean createBubbleMessage(String content) {
    // usageType 1 and the "_bubble" id suffix set this apart from system entries, whose ids end in
    // "_system".
    ChatMessageBean message = new ChatMessageBean(ChatMessageBean.MsgPositionType.LEFT);
    message.usageType = 1;
    message.content = content;
    message.id = GenerateID.getGeneratID() + "_bubble";
    message.sendTime = System.currentTimeMillis();
    message.sendTimeStr = CommonUtil.getStrDate(message.sendTime, "HH:mm");
    return message;
  }

  public static GetUserInfoResult resolveUserInfo(MeetingDataBase meetingDataBase, ChatMessageBean chatMessage){
    if (meetingDataBase == null) {
      return null;
    }

    if (chatMessage == null) {
      return null;
    }

    // sendID is text; a missing or non-numeric value parses to -1 and, like zero, skips the
    // lookup, so "abc" yields null.
    long nsendID = CommonUtil.parseLong(chatMessage.sendID, -1L);
    if (nsendID > 0) {
      MeetingUserBase userBase = meetingDataBase.getUserWithWpsUserId(nsendID);
      if (userBase != null) {
        String userName = userBase.getName();
        String userPic = userBase.getPictureUrl();
        String userId = userBase.getWpsUserId() + "";
        return new GetUserInfoResult(userPic, userName, userId);
      }
    }

    return null;
  }

  /**
   * 原始消息转换为ChatMessageBean
   */
  public static ChatMessageBean toBean(ChatMessage rawMessage) {
    ChatMessageBean result = new ChatMessageBean(ChatMessageBean.MsgPositionType.CENTER);
    if (rawMessage == null) {
      return new ChatMessageBean(ChatMessageBean.MsgPositionType.CENTER);
    }

    String wpsUserId = MeetingSDKApp.getInstance().getWpsUserId();
    // The two assignments decide the side together: a sender equal to the local id gives RIGHT
    // unless direction is 2, and any other sender gives LEFT. For example, direction 1 from
    // another user is first RIGHT and is then overwritten to LEFT, so the CENTER set at
    // construction never survives for a non-null message.
    result.messageType = (rawMessage
        .getMessageDirection() == 1 || TextUtils.equals(wpsUserId, rawMessage.getSenderUserId())) ?
        ChatMessageBean.MsgPositionType.RIGHT :
        ChatMessageBean.MsgPositionType.CENTER;

    result.messageType = (rawMessage.getMessageDirection() == 2 || !TextUtils.equals(wpsUserId,
        rawMessage
            .getSenderUserId())) ?
        ChatMessageBean.MsgPositionType.LEFT :
        result.messageType;

    result.sendID = rawMessage.getSenderUserId();
    result.content = rawMessage.getContent();
    result.id = rawMessage.getMessageId();
    result.chatID = rawMessage.getTargetId();
    result.sendTime = rawMessage.getSentTime();
    result.sendTimeStr = CommonUtil.getStrDate(rawMessage.getSentTime(), "HH:mm");
    return result;
  }

  public static ChatMessageBean createSystemTimeMessage(long time, String chatID) {
    // The content is just the formatted clock time, so a time at 14:05 gives the text "14:05".
    String timeStr = CommonUtil.getStrDate(time, "HH:mm");
    return ChatMessageBeanUtil.createSystemMessage(timeStr, time, chatID);
  }

  public static ChatMessageBean createSystemMessage(String content, long sendTime, String chatID) {
    ChatMessageBean message = new ChatMessageBean(ChatMessageBean.MsgPositionType.CENTER);
    message.content = content;
    message.id = GenerateID.getGeneratID() + "_system";
    message.chatID = chatID;
    message.sendTime = sendTime;
    String time = CommonUtil.getStrDate(sendTime, "HH:mm");
    message.sendTimeStr = time;
    message.nickName = "系统";
    return message;
  }

  public static void fillUserInfo(MeetingDataBase meetingDataBase, ChatMessageBean chatMessage) {
    if (chatMessage == null) {
      return;
    }

    if (meetingDataBase == null) {
      return;
    }

    // picUrl and nickName are replaced only for a positive sendID found in MeetingDataBase; the
    // local user's own messages are labelled "我" instead of their name.
    long nsendID = CommonUtil.parseLong(chatMessage.sendID, -1L);
    GetUserInfoResult user = resolveUserInfo(meetingDataBase, chatMessage);
    if (user != null && nsendID > 0) {
      chatMessage.picUrl = user.avatar;
      chatMessage.nickName = user.name;
      if (meetingDataBase.isLocalWpsId(nsendID)) {
        chatMessage.nickName = "我";
      }
    }
  }
}
