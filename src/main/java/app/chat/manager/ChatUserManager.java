/*
 * Caches chat user profiles by string user id: fetchUsers requests the given ids through ApiServer
 * and stores each returned user with putUser, and getUser serves lookups such as those in
 * ChatMessageManager.updateUserInfo.
 */
package app.chat.manager;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.bean.chat.ChatUserBean;
import cn.norvavio.yun.meetingbase.bean.chat.ChatUserListBean;
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.net.ApiServer;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天用户信息管理
 * <p>
 * 用户信息缓存和拉取 为聊天提供昵称/头像数据
 */
public class ChatUserManager {

  /**
   * ConcurrentHashMap lets response handling and lookups use the cache without an outer lock.
   */
  public final ConcurrentHashMap<String, ChatUserBean> usersById = new ConcurrentHashMap<>();

  public void fetchUsers(List<String> wpsUserIds, NotifyCallback<String> callback) {
    ApiServer.getInstance().getChatUsers(wpsUserIds, new HttpCallback<ChatUserListBean>() {
      @Override
      public void onSucceed(int requestId, ChatUserListBean response) {
        super.onSucceed(requestId, response);
        // Users are cached only when result is "ok" in any letter case and users is non-null, yet
        // the callback still reports success when they are not.
        if (response != null && response.users != null && "ok".equalsIgnoreCase(response.result)) {
          for (ChatUserBean user : response.users) {
            putUser(user);
          }
        }
        if (callback != null) {
          callback.success("用戶信息获取成功！");
        }
      }

      @Override
      public void onFailed(int requestId, int httpCode, String errorMsg) {
        super.onFailed(requestId, httpCode, errorMsg);
        if (callback != null) {
          callback.failed("用戶信息获取失败！");
        }
        LogUtil.e("UserManager", "getUserInfoRemote  onError：" + errorMsg);
      }
    },"ChatUserManager");
  }

  public void putUser(ChatUserBean user) {
    // The key is the numeric id as text, so 1024 becomes "1024", matching the sendID strings used
    // for lookup; ids of zero or below are ignored.
    if (user != null && user.getUserid() > 0) {
      usersById.put(user.getUserid() + "", user);
    }
  }

  public ChatUserBean getUser(String userId) {
    if (TextUtils.isEmpty(userId)) {
      return null;
    }
    return usersById.get(userId);
  }


  public void clear() {
    if (usersById != null) {
      usersById.clear();
    }
  }
}
