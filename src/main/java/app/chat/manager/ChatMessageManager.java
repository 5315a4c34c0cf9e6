/*
 * Holds one chat's display list. addMessage converts SDK messages to beans, fills sender info from
 * MeetingData and drops repeats by message id. Other methods sort by time, insert centered time
 * separators and backfill avatars and nicknames from ChatUserManager. Every method that changes
 * messages or messageById locks on messages, and getMessages returns that same list, so outside
 * readers should hold the lock while iterating.
 */
package app.chat.manager;

import cn.norvavio.yun.meetingbase.bean.chat.ChatMessageBean;
import cn.norvavio.yun.meetingbase.bean.chat.ChatUserBean;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天消息管理
 * <p>
 * 消息集合管理 用于时间消息插入
 */
public class ChatMessageManager {

  public final List<ChatMessageBean> messages = new ArrayList<>();
  /**
   * Keyed by message id and used only for duplicate checks; separators go into messages but never
   * into this map.
   */
  public final HashMap<String, ChatMessageBean> messageById = new HashMap<>();
  public MeetingData meetingData;

  public ChatMessageManager(MeetingData data) {
    this.meetingData = data;
  }

  public void addMessages(List<ChatMessage> dataList) {
    if (CommonUtil.isListValid(dataList)) {
      for (ChatMessage chatMessage : dataList) {
        addMessage(chatMessage);
      }
    }
  }

  /*消息发送/接收人集合*/
  public List<String> getSenderIds() {
    List<String> ids = new ArrayList<>();
    synchronized (messages) {
      for (ChatMessageBean message : messages) {
        // Collects distinct non-empty sender ids in first-seen order; contains makes this
        // quadratic in the message count.
        if (CommonUtil.isStrValid(message.sendID) && !ids.contains(message.sendID)) {
          ids.add(message.sendID);
        }
      }
    }
    return ids;
  }

  public List<ChatMessageBean> getMessages() {
    return messages;
  }

  public int getMessageCount() {
    if (CommonUtil.isListValid(messages)) {
      return messages.size();
    } else {
      return 0;
    }
  }

  public void sortMessages() {
    if (messages == null) {
      return;
    }
    synchronized (messages) {
      // Sorts ascending by sendTime; Collections.sort is stable, so messages with equal times keep
      // their arrival order.
      Collections.sort(messages, new Comparator<ChatMessageBean>() {
        @Override
        public int compare(ChatMessageBean messageBean, ChatMessageBean t1) {
          return Long.compare(messageBean.sendTime, t1.sendTime);
        }
      });
    }
  }

  public void addMessage(ChatMessage chatMessage) {
    if (chatMessage == null) {
      return;
    }
    if (chatMessage.getMessageId() == null) {
      return;
    }
    synchronized (messages) {
      // Checking and recording the id under one lock keeps two threads from both adding the same
      // message.
      if (messageById.containsKey(chatMessage.getMessageId())) {
        return;
      }
      ChatMessageBean message = ChatMessageBeanUtil.toBean(chatMessage);
      if (meetingData != null) {
        ChatMessageBeanUtil.fillUserInfo(meetingData, message);
      }
      messages.add(message);
      messageById.put(chatMessage.getMessageId(), message);
    }
  }

  /*插入最早时间节点*/
  public final void insertLeadingTimeMessage(String chatID) {
    synchronized (messages) {
      if (CommonUtil.isListValid(messages)) {
        ChatMessageBean firstMessage = messages.get(0);
        // A leading CENTER entry already serves as a separator, so no second one is stacked in
        // front of it.
        if (firstMessage.messageType != ChatMessageBean.MsgPositionType.CENTER) {
          messages.add(0, ChatMessageBeanUtil.createSystemTimeMessage(firstMessage.sendTime, chatID));
        }
      }
    }
  }

  /**
   * 按5分钟窗口插入系统时间消息
   */
  public void insertTimeSeparators(String chatID) {
    synchronized (messages) {
      // Runs first so that, when a separator is inserted, index 0 holds it and the loop from 1
      // starts at the first real message; the nested lock on messages is reentrant.
      insertLeadingTimeMessage(chatID);

      if (CommonUtil.isListValid(messages)) {
        if (messages.size() > 1) {
          for (int i = 1; i < messages.size() - 1; i++) {
            try {
              ChatMessageBean current = messages.get(i);
              ChatMessageBean next = messages.get(i + 1);
              long gap = next.sendTime - current.sendTime;
              // Five minutes is 300000 ms: a message at 10:00 followed by one at 10:06 gives a gap
              // of 360000 and a "10:06" separator, unless either side is already a CENTER entry.
              if (gap > 1000 * 60 * 5) {
                if (next.messageType == ChatMessageBean.MsgPositionType.CENTER || current.messageType == ChatMessageBean.MsgPositionType.CENTER) {
                  continue;
                }
                messages.add(i + 1, ChatMessageBeanUtil.createSystemTimeMessage(next.sendTime, chatID));
                // Steps past the separator just inserted; size() is re-read on each pass, so the
                // bound grows with the list.
                i++;
              }
            } catch (IndexOutOfBoundsException e) {
              e.printStackTrace();
              LogUtil.e("ChatMessageManager",e.getMessage());
            }
          }
        }
      }
    }
  }

  public synchronized void addTimeMessageIfNeeded(long sendTime, String chatID) {
    synchronized (messages) {
      if (CommonUtil.isListValid(messages)) {
        ChatMessageBean lastMessage = messages.get(messages.size() - 1);
        // The separator is appended at the end, so it precedes a message only if that message is
        // added afterward; an empty list always gets one, and a CENTER last entry blocks another.
        if (sendTime - lastMessage.sendTime > (1000 * 60 * 5)) {
          if (lastMessage.messageType == ChatMessageBean.MsgPositionType.CENTER) {
            return;
          }
          messages.add(ChatMessageBeanUtil.createSystemTimeMessage(sendTime, chatID));
        }
      } else {
        if (messages != null) {
          messages.add(ChatMessageBeanUtil.createSystemTimeMessage(sendTime, chatID));
        }
      }
    }
  }

  public void updateUserInfo(ChatUserManager userManager) {
    if (CommonUtil.isListValid(messages)) {
      synchronized (messages) {
        for (ChatMessageBean message : messages) {
          ChatUserBean user = userManager.getUser(message.sendID);
          if (user == null) {
            continue;
          }
          // Only fields that isStrNull reports as missing are filled, so values set by
          // fillUserInfo, including "我", are kept.
          if (CommonUtil.isStrNull(message.picUrl)) {
            message.picUrl = user.getPic();
          }
          if (CommonUtil.isStrNull(message.nickName)) {
            message.nickName = user.getNickname();
          }
        }
      }
    }
  }

  public void clear() {
    synchronized (messages) {
      if (messages != null) {
        messages.clear();
      }
      if (messageById != null) {
        messageById.clear();
      }
    }
    // With meetingData null, later addMessage calls skip fillUserInfo.
    meetingData = null;
  }
}
