package com.velberia.kim.core.api;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.velberia.kim.core.UserSession;
import com.velberia.kim.core.api.callback.IMediaUploadCallback;
import com.velberia.kim.core.api.callback.IOperationCallback;
import com.velberia.kim.core.api.callback.IResultCallback;
import com.velberia.kim.core.api.callback.ISendMediaMessageCallback;
import com.velberia.kim.core.api.callback.ISendMessageCallback;
import com.velberia.kim.core.api.callback.KIMBoxPropsListener;
import com.velberia.kim.core.api.callback.KIMChatPropsListener;
import com.velberia.kim.core.api.callback.KIMGroupEventListener;
import com.velberia.kim.core.api.callback.OnChatSyncServerListener;
import com.velberia.kim.core.api.callback.OnConnectStatusListener;
import com.velberia.kim.core.api.callback.OnDraftChangeListener;
import com.velberia.kim.core.api.callback.OnMessageQuickReplyListener;
import com.velberia.kim.core.api.callback.OnMessageReadStatusListener;
import com.velberia.kim.core.api.callback.OnReceiveMessageListener;
import com.velberia.kim.core.api.callback.OnReceiveTransparentMessageListener;
import com.velberia.kim.core.api.callback.ext.KIMCustomEventListener;
import com.velberia.kim.core.api.config.ICustomMessageSenderFactory;
import com.velberia.kim.core.api.content.KIMCoreMergeForwardMessage;
import com.velberia.kim.core.callbacks.ChatClient;
import com.velberia.kim.core.callbacks.KIMCoreConnector;
import com.velberia.kim.core.util.DeviceUtil2;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * KIMCore 门面类
 */
public class KIMCore {

  /**
   * Sending, queries, drafts, chat data and custom sender factories go through this client.
   */
  private final ChatClient coreClient;

  /**
   * Init, activation, connection, session and most event listeners go through this connector.
   */
  private final KIMCoreConnector socketClient;

  /**
   * This is volatile so that a thread passing the unlocked null check sees a fully constructed
   * facade, not one that is only partly initialised.
   */
  private static volatile KIMCore sInstance;

  /**
   * This is private so the only instance comes from instance(). Both clients are created here once
   * and shared by every caller.
   */
  private KIMCore() {
    coreClient = new ChatClient();
    socketClient = new KIMCoreConnector();
  }

  /**
   * Double-checked locking. The outer check skips the lock once the instance exists. The inner
   * check, under the lock, stops two threads that both saw null from each building a facade with
   * its own pair of clients.
   */
  public static KIMCore instance() {
    if (sInstance == null) {
      synchronized (KIMCore.class) {
        if (sInstance == null) {
          sInstance = new KIMCore();
        }
      }
    }
    return sInstance;
  }

  /**
   * Only the appId is passed here. active() takes an appId again and forwards it separately.
   */
  public void init(String appId) {
    socketClient.init(appId);
  }

  /**
   * 激活IM服务
   *
   * @param appId    appId
   * @param token    token
   * @param callback 激活回调
   */
  public void active(String appId, String token, ActiveCallback callback) {
    // The outcome arrives through callback.onFail with a message, or through onSuss.
    socketClient.activate(appId, token, callback);
  }

  /**
   * 建立用户与服务的连接
   * @param callback 连接回调
   */
  public void connect(ConnectCallback callback) {
    socketClient.connect(callback);
  }

  /**
   * 设置 sid
   * @param access 标识
   */
  public void setSid(String access){
    socketClient.setSid(access);
  }

  /**
   * 使用 token 建立连接
   * @param token  token
   * @param callback callback
   */
  public void connectWithToken(String token,ConnectWithTokenCallback callback){
    socketClient.connectWithToken(token,callback);
  }

  /**
   * 断开IM服务连接
   */
  public void disconnect() {
    socketClient.disconnect();
  }

  /**
   * 用户注销
   */
  public void logout(IResultCallback callback) {
    socketClient.logout(callback);
  }

  /**
   * 获取 session
   */
  public String getSession() {
    // The session comes from the connector. getSessionId and getUserId below read static
    // UserSession state instead, so these are separate sources.
    return socketClient.getSession();
  }

  /**
   * 获取 session id
   */
  public String getSessionId() {
    return UserSession.getSessionId();
  }

  /**
   * 获取用户id
   */
  public String getUserId() {
    return UserSession.getUserId();
  }


//  ************* 设备相关 ************

  /**
   * 获取设备id
   */
  public String getDeviceId() {
    // This Android ID is also the device id sent with the push-setting requests below.
    return DeviceUtil2.getAndroidId();
  }

//  ************* 设备相关 ************


//  ************* 监听器相关 ************

  /**
   * 增加自定义事件监听器。
   *
   * @param lifecycle        lifecycle
   * @param customEventListener listener
   */
  public void addCustomEventListener(LifecycleOwner lifecycle,
      KIMCustomEventListener customEventListener) {
    // Each add method passes the LifecycleOwner together with the listener. The matching remove
    // method takes only the listener, so keep a reference to remove it.
    socketClient.addCustomEventListener(lifecycle, customEventListener);
  }

  /**
   * 移除自定义事件监听器。
   *
   * @param customEventListener listener
   */
  public void removeCustomEventListener(KIMCustomEventListener customEventListener) {
    socketClient.removeCustomEventListener(customEventListener);
  }

  /**
   * 增加收到消息监听器。
   * @param lifecycle lifecycle
   * @param l listener
   */
  public void addOnReceiveMessageListener(LifecycleOwner lifecycle,
      OnReceiveMessageListener l) {
    socketClient.addReceiveMessageListener(lifecycle, l);
  }

  /**
   * 移除收到消息监听器
   * @param l l
   */
  public void removeOnReceiveMessageListener(OnReceiveMessageListener l) {
    socketClient.removeReceiveMessageListener(l);
  }


  /**
   * 增加透传消息监听器
   *
   * @param lifecycle 订阅者
   * @param l         接收监听器
   */
  public void addOnReceiveTransparentMessageListener(LifecycleOwner lifecycle,
      OnReceiveTransparentMessageListener l) {
    socketClient.addTransparentMessageListener(lifecycle, l);
  }

  /**
   * 移除透传消息监听器
   *
   * @param l 需要移除的监听器
   */
  public void removeOnReceiveTransparentMessageListener(OnReceiveTransparentMessageListener l) {
    socketClient.removeTransparentMessageListener(l);
  }

  /**
   * 增加会话（群聊）事件监听器。
   *
   * @param groupEventListener listener
   */
  public void addChatEventListener(LifecycleOwner lifecycle,
      KIMGroupEventListener groupEventListener) {
    socketClient.addGroupEventListener(lifecycle, groupEventListener);
  }

  /**
   * 移除会话（群聊）事件监听器。
   *
   * @param groupEventListener listener
   */
  public void removeChatEventListener(KIMGroupEventListener groupEventListener) {
    socketClient.removeGroupEventListener(groupEventListener);
  }

  /**
   * 增加会话（群聊）属性变化监听器。
   *
   * @param listener 监听器生命周期
   */
  public void addChatPropsListener(LifecycleOwner listener,
      KIMChatPropsListener kimChatPropsListener) {
    socketClient.addChatPropsListener(listener, kimChatPropsListener);
  }

  /**
   * 移除会话（群聊）属性变化监听器。
   *
   * @param kimChatPropsListener 监听器
   */
  public void removeChatPropsListener(KIMChatPropsListener kimChatPropsListener) {
    socketClient.removeChatPropsListener(kimChatPropsListener);
  }

  /**
   * 增加连接状态改变监听器。
   *
   * @param listener lifecycle
   * @param l        listener
   */
  public void addOnConnectStatusListener(LifecycleOwner listener, OnConnectStatusListener l) {
    socketClient.addConnectStatusListener(listener, l);
  }

  /**
   * 移除连接状态改变监听器
   *
   * @param l listener
   */
  public void removeOnConnectStatusListener(OnConnectStatusListener l) {
    socketClient.removeConnectStatusListener(l);
  }

  /**
   * 增加会话草稿修改监听器.
   *
   * @param lifecycle lifecycle
   * @param listener  listener
   */
  public void addOnDraftChangeListener(LifecycleOwner lifecycle, OnDraftChangeListener listener) {
    // Draft listeners are registered on coreClient, unlike the other event listeners here, which
    // go to the connector.
    coreClient.addDraftChangeListener(lifecycle, listener);
  }

  /**
   * 移除会话草稿修改监听器
   *
   * @param listener 草稿修改监听器
   */
  public void removeOnDraftChangeListener(OnDraftChangeListener listener) {
    coreClient.removeDraftChangeListener(listener);
  }


  /**
   * 增加消息已读监听器。
   *
   * @param lifecycle lifecycle
   * @param listener  listener
   */
  public void addOnMessageReadStatusListener(LifecycleOwner lifecycle,
      OnMessageReadStatusListener listener) {
    socketClient.addReadStatusListener(lifecycle, listener);
  }

  /**
   * 移除消息已读监听器。
   *
   * @param listener listener
   */
  public void removeMessageReadStatusListener(OnMessageReadStatusListener listener) {
    socketClient.removeReadStatusListener(listener);
  }

  /**
   * 增加会话同步监听器。
   *
   * @param lifecycle lifecycle
   * @param listener listener
   */
  public void addChatSyncServerListener(LifecycleOwner lifecycle, OnChatSyncServerListener listener) {
    socketClient.addChatSyncListener(lifecycle, listener);
  }

  /**
   * 移除会话同步监听器
   *
   * @param listener listener
   */
  public void removeChatSyncServerListener(OnChatSyncServerListener listener) {
    socketClient.removeChatSyncListener(listener);
  }

  /**
   * 增加盒子属性监听器。
   *
   * @param lifecycle      lifecycle
   * @param boxPropsListener listener
   */
  public void addBoxPropsListener(LifecycleOwner lifecycle,
      KIMBoxPropsListener boxPropsListener) {
    socketClient.addBoxPropsListener(lifecycle, boxPropsListener);
  }

  /**
   * 移除盒子属性监听器。
   *
   * @param boxPropsListener listener
   */
  public void removeBoxPropsListener(KIMBoxPropsListener boxPropsListener) {
    socketClient.removeBoxPropsListener(boxPropsListener);
  }

  /**
   * 增加发送消息状态监听器。
   *
   * @param lifecycleOwner lifecycle
   * @param l              listener
   */
  public void addSendMsgStatusListener(LifecycleOwner lifecycleOwner,
      SendStatusManager.SendMsgStatusListener l) {
    // Send-status listeners are held by the SendStatusManager singleton, not by either client of
    // this facade.
    SendStatusManager.instance().addSendMsgStatusListener(lifecycleOwner, l);
  }

  /**
   * 移除发送消息状态监听器
   *
   * @param l listener
   */
  public void removeMsgStatusListener(SendStatusManager.SendMsgStatusListener l) {
    SendStatusManager.instance().removeSendMsgStatusListener(l);
  }

  /**
   * 设置全局的媒体文件发送状态监听器。
   * @param listener listener
   */
  public void setGlobalCustomizeMediaUpdateListener(SendStatusManager.OnCustomizeMediaUpdateListener listener) {
    // This is set, not added, and is passed straight to SendStatusManager.
    SendStatusManager.instance().setGlobalCustomizeMediaUpdateListener(listener);
  }

  /**
   * 增加自定义消息发送器工厂
   *
   * @param factory factory
   */
  public void addCustomMessageSenderFactory(ICustomMessageSenderFactory factory) {
    // Factories are registered on coreClient. This facade offers no method to unregister them.
    coreClient.registerCustomSenderFactory(factory);
  }

  /**
   * 增加消息快捷回复监听器。
   * @param lifecycleOwner lifecycleOwner
   * @param listener listener
   */
  public void addOnMessageQuickReplyListener(LifecycleOwner lifecycleOwner,
      OnMessageQuickReplyListener listener) {
    socketClient.addQuickReplyListener(lifecycleOwner, listener);
  }

  /**
   * 移除消息快捷回复监听器
   * @param listener listener
   */
  public void removeMessageQuickReplyListener(OnMessageQuickReplyListener listener) {
    socketClient.removeQuickReplyListener(listener);
  }

  //  ************* 监听器相关 ************

//  ************* 消息相关接口 ************

  /**
   * 发送消息
   * @param message  消息对象
   * @param callback 回调对象
   */
  public void sendMessage(KIMCoreMessage message, ISendMessageCallback callback) {
    coreClient.sendMessage(message, callback);
  }

  /**
   * 发送图文消息
   *
   * @param message          消息对象
   * @param mediaList        媒体文件列表
   * @param localThumbList   本地缩略图文件列表
   * @param mediaCallback    回调对象
   */
  public void sendPicText(KIMCoreMessage message, List<File> mediaList, List<File> localThumbList,
      ISendMediaMessageCallback mediaCallback) {
    coreClient.sendPicText(message, mediaList, localThumbList, mediaCallback);
  }

  /**
   * 发送图文消息，不带缩略图
   * @param message  图文对象
   * @param mediaList  媒体文件列表
   * @param mediaCallback 回调对象
   */
  public void sendPicText(KIMCoreMessage message, List<File> mediaList,
      ISendMediaMessageCallback mediaCallback) {
    // This overload hands coreClient a null thumbnail list.
    sendPicText(message, mediaList, null, mediaCallback);
  }

  /**
   * 发送媒体文件的消息
   *
   * @param message          消息对象
   * @param localFile        本地文件
   * @param localThumbFile   本地缩略图文件
   * @param mediaCallback    回调对象
   */
  public void sendMedia(KIMCoreMessage message, File localFile, File localThumbFile,
      ISendMediaMessageCallback mediaCallback) {
    coreClient.sendMediaMessage(message, localFile, localThumbFile, mediaCallback);
  }

  /**
   * 发送媒体文件的消息，不带缩略图，见 {@link KIMCore#sendMedia(KIMCoreMessage, File, File, ISendMediaMessageCallback)}
   * @param message 媒体消息
   * @param localFile 本地文件
   * @param mediaCallback  mediaCallback
   */
  public void sendMedia(KIMCoreMessage message, File localFile,
      ISendMediaMessageCallback mediaCallback) {
    // This overload hands coreClient a null thumbnail file.
    sendMedia(message, localFile, null, mediaCallback);
  }

  /**
   * 取消发送媒体文件消息
   *
   * @param kimCoreMessage msg
   * @param callback       callback
   */
  public void cancelSendMediaMessage(long kimCoreMessage, IOperationCallback callback) {
    // Cancelling works by deleting the message through coreClient.deleteMessage. The long argument
    // is the id of the message to delete.
    coreClient.deleteMessage(kimCoreMessage, callback);
  }

  /**
   * 取消上传媒体文件
   *
   * @param key      key
   * @param callback callback
   */
  public void cancelUploadMedia(String key, IOperationCallback callback) {
    coreClient.cancelUploadMedia(key, callback);
  }

  /**
   * 重发送消息
   *
   * @param rowId    消息实体ROWID
   * @param callback 回调
   */
  public void resendMessage(long rowId, ISendMediaMessageCallback callback) {
    // Every resend goes through the media resend path, so the callback is a media callback even
    // for plain messages.
    coreClient.resendMessage(rowId, callback);
  }

  /**
   * 删除本地消息
   *
   * @param rowId    要删除的rowId
   * @param callback 回调对象
   */
  public void deleteLocalMsg(long rowId, IResultCallback<Boolean> callback) {
    coreClient.deleteLocalMessage(rowId, callback);
  }

  /**
   * 批量更新消息已读状态
   *
   * @param chatId 会话id
   * @param messageIds 需要更新的消息msgId列表
   * @param callback callback
   */
  public void updateMsgReadStatus(String chatId, List<String> messageIds,
      IResultCallback<Boolean> callback) {
    // Only the listed msgIds in this chat are affected. The Boolean result is reported through the
    // callback.
    coreClient.updateMsgReadStatus(chatId, messageIds, callback);
  }

  /**
   * 撤回消息
   * @param chatId chatId
   * @param msgId msgId
   * @param callback callback
   */
  public void recallMessage(String chatId, String msgId,IResultCallback<KIMCoreMessage> callback) {
    coreClient.recallMessage(chatId, msgId, callback);
  }
//  ************* 消息相关接口 ************

//  ************* 会话相关接口 ************

  /**
   * 获取用户会话列表
   * @param callback 回调
   */
  public void getChatList(IResultCallback<List<KIMCoreChat>> callback) {
    coreClient.getChatList(callback);
  }

  /**
   * 分页获取用户会话列表
   *
   * @param type     类型
   * @param loadSize 分页参数
   * @param callback 回调
   */
  public void getChatList(int type, long loadSize, IResultCallback<List<KIMCoreChat>> callback) {
    // loadSize is a long here and goes to coreClient unchanged with the type filter.
    coreClient.getChatList(type, loadSize, callback);
  }

  /**
   * 获取全部的会话列表
   *
   * @param callback 获取会话列表的回调
   */
  public void getChatListAll(IResultCallback<List<KIMCoreChat>> callback) {
    coreClient.getChatListAll(callback);
  }

  /**
   * 从云端获取会话数据
   * @param boxType 盒子类型
   * @param serverTime 分页用的时间
   * @param reload  是否重新加载
   * @param l  回调
   */
  public void getChatListFromCloud(int boxType, long serverTime, boolean reload, IResultCallback<KIMCoreChats> l) {
    // serverTime is the paging position and reload is passed through as given. The result type is
    // KIMCoreChats, not a list.
    coreClient.getChatListFromCloud(boxType,serverTime,reload,l);
  }

  /**
   * 根据盒子类型，批量获取会话列表
   *
   * @param boxTypes 盒子类型
   * @param callback 回调
   */
  public void getChatListByBoxType(List<Integer> boxTypes,
      IResultCallback<Map<Integer, List<KIMCoreChat>>> callback) {
    // The result is a map keyed by box type, one list per requested type.
    coreClient.getChatListByBoxType(boxTypes, callback);
  }

  /**
   * 根据会话类型，批量获取会话列表
   *
   * @param typeList 会话类型
   * @param callback 回调
   */
  public void getChatListByType(List<Integer> typeList, IResultCallback<List<KIMCoreChat>> callback) {
    coreClient.getChatListByType(typeList, callback);
  }

  /**
   * 获取某个盒子内部的未读消息总和
   * @param boxType 盒子类型
   * @return LiveData<Integer> 盒子总未读数
   */
  public LiveData<Integer> boxUnreadTotalCount(int boxType) {
    // The LiveData from coreClient is returned directly. Observe it to receive later count changes
    // instead of polling.
    return coreClient.getUnreadCountByBox(boxType);
  }

  /**
   * 所有会话未读总数
   *
   * @return 所有会话未读总数的LiveData
   */
  public LiveData<Integer> chatUnreadTotalCount() {
    return coreClient.getChatUnreadCount();
  }

  /**
   * 某些会话类型未读总数
   *
   * @param chatTypes 会话类型
   * @return 对应会话未读总数的LiveData
   */
  public LiveData<Integer> chatUnreadTotalCount(List<Integer> chatTypes) {
    // This counts only the given chat types. The no-argument overload above counts all chats.
    return coreClient.getUnreadCountByTypes(chatTypes);
  }

  /**
   * 清除某个会话未读数
   *
   * @param chatId   chatId
   * @param callback 结果返回是否清除成功
   */
  public void clearChatUnreadCountBy(String chatId, IResultCallback<Boolean> callback) {
    coreClient.clearChatUnreadCount(chatId, callback);
  }

  /**
   * 查询会话草稿
   *
   * @param chatId   chatId
   * @param callback 获取成功后回调 草稿字符串
   */
  public void getDraft(String chatId, IResultCallback<String> callback) {
    coreClient.getDraft(chatId, callback);
  }

  /**
   * 给会话设置草稿.
   *
   * @param chatId     会话id
   * @param dratString 草稿
   * @param callback   设置成功或者失败的回调
   */
  public void setDraft(String chatId, String dratString, IResultCallback<Boolean> callback) {
    coreClient.setDraft(chatId, dratString, callback);
  }

  /**
   * 删除会话草稿
   *
   * @param chatId   会话id
   * @param callback 删除草稿成功与失败的回调
   */
  public void clearDraft(String chatId, IResultCallback<Boolean> callback) {
    coreClient.clearDraft(chatId, callback);
  }

  /**
   * 获取与某个用户的P2P会话.
   *
   * @param userId 对方用户的id
   * @param callback 返回P2P的会话
   */
  public void findP2PChat(String userId, IResultCallback<KIMCoreChat> callback) {
    coreClient.findP2PChat(userId, callback);
  }

  /**
   * 根据类型获取盒子
   * @param boxType 盒子类型
   * @param kimCoreBoxIResultCallback kimCoreBoxIResultCallback
   */
  public void getBoxByType(int boxType,IResultCallback<KIMCoreBox> kimCoreBoxIResultCallback){
    coreClient.getBoxByType(boxType,kimCoreBoxIResultCallback);
  }

  /**
   * 获取盒子列表
   * @param kimCoreBoxIResultCallback kimCoreBoxIResultCallback
   */
  public void getBoxList(IResultCallback<List<KIMCoreBox>> kimCoreBoxIResultCallback){
    coreClient.getBoxList(kimCoreBoxIResultCallback);
  }
//  ************* 会话相关接口 ************

//  ************* 群聊相关接口 ************

  /**
   * 获取 chatMember
   * @param chatId chatId
   * @param keyId  keyId
   * @param kimCoreChatMemberIResultCallback resultCallback
   */
  public void getChatMember(String chatId,String keyId,IResultCallback<KIMCoreChatMember> kimCoreChatMemberIResultCallback) {
    // There are three getChatMember overloads that call different coreClient methods: a single
    // member by keyId, a page by offset and limit, and the whole member list.
    coreClient.getChatMember(chatId, keyId,kimCoreChatMemberIResultCallback);
  }

  /**
   * 分页获取会话成员
   *
   * @param chatId chatId
   * @param offset 偏移量
   * @param limit  数量
   * @param memberIResultCallback 回调
   */
  public void getChatMember(String chatId,int offset,int limit,IResultCallback<List<KIMCoreChatMember>> memberIResultCallback) {
    // Paging here uses offset and limit. getChatDisableMember below uses page and size instead.
    coreClient.getChatMembers(chatId, offset, limit, memberIResultCallback);
  }

    /**
     * 获取某个会话的成员列表
     * @param callback 回调
     */
  public void getChatMember(String chatId,IResultCallback<List<KIMCoreChatMember>> callback){
    coreClient.getChatMemberList(chatId,callback);
  }

  /**
   * 分页查询会话中被禁言的成员列表
   *
   * @param chatId  会话/频道ID
   * @param page    页数
   * @param size    每页大小
   * @param resultCallback 回调
   */
  public void getChatDisableMember(String chatId, int page, int size,
      IResultCallback<List<KIMCoreChatMember>> resultCallback) {
    // Paging is by page number and page size, both passed unchanged.
    coreClient.getChatDisableMembers(chatId, page, size, resultCallback);
  }

  /**
   * 上传媒体资源
   * @param file          需要上传的文件
   * @param storageSpace  命名空间
   * @param fileTag       文件tag
   * @param uploadCallback 上传回调
   */
  public String uploadMedia(File file,String storageSpace,int fileTag,IMediaUploadCallback uploadCallback) {
    // The String returned by coreClient is returned to the caller as is. Progress and the result
    // also arrive through uploadCallback.
    return coreClient.uploadMedia(file,storageSpace,fileTag,uploadCallback);
  }

  /**
   * 获取群公告信息
   * @param chatId       chatId
   * @param serverId     serverId
   * @param isSynch      isSynch
   * @param callback     callback
   */
  public void findChatNotices(String chatId, long serverId, int pageSize, boolean isSynch,
      List<String> extraData,IResultCallback<KIMCoreChatNotices> callback){
    // pageSize and extraData go to coreClient unchanged along with serverId and isSynch.
    coreClient.findChatNotices(chatId,serverId,pageSize,isSynch,extraData,callback);
  }


  /**
   * 获取会话元数据
   * @param chatId chatId
   * @param callback  回调metaData
   */
  public void getChatMetaInfo(String chatId, IResultCallback<KIMCoreChatMeta> callback) {
    coreClient.getChatMetaInfo(chatId,callback);
  }

  /**
   * 获取会话
   * @param chatId chatId
   * @param callback callback
   */
  public void getChat(String chatId, IResultCallback<KIMCoreChat> callback){
    coreClient.getChat(chatId,callback);
  }

  /**
   * 批量获取会话
   * @param chatIdList chatIdList
   * @param callback   callback
   */
  public void getBatchChat(List<String> chatIdList,IResultCallback<List<KIMCoreChat>> callback){
    coreClient.getBatchChats(chatIdList,callback);
  }

  //  ************* 群聊相关接口 ************

//  ************* 消息相关接口 ***********
  /**
   * 分页获取本地消息列表
   *
   * @param chatId  会话的Id
   * @param msgTime 消息条件时间
   * @param size    每页数量
   * @param callback 返回查询的结果
   */
  public void getHistoryMessagesFromLocal(String chatId, long msgTime, int size,
      IResultCallback<List<KIMCoreMessage>> callback) {
    // Results come from local storage only. msgTime is the paging position and size is the page
    // length.
    coreClient.getHistoryMessagesFromLocal(chatId, msgTime, size, callback);
  }

  /**
   * 查询指定时间范围内的消息
   *
   * @param chatId 要查询的会话的chatId
   * @param startTime 开始时间
   * @param endTime 结束时间
   * @param callback 回调.
   */
  public void getHistoryMessagesByRange(String chatId, long startTime, long endTime,
      IResultCallback<List<KIMCoreMessage>> callback) {
    coreClient.getHistoryMessagesByRange(chatId, startTime, endTime, callback);
  }

  /**
   * 从云端分页获取历史消息
   *
   * @param chatId 要查询的会话的chatId
   * @param msgId 分页条件
   * @param count 每页数量
   * @param callback 回调.
   */
  public void getHistoryMessagesFromCloud(String chatId, long msgId, int count,
      IResultCallback<List<KIMCoreMessage>> callback) {
    // The msgId is a long here, while getMessage and the other message calls take it as a String.
    coreClient.getHistoryMessagesFromCloud(chatId, msgId, count, callback);
  }

  /**
   * 向新的消息分页获取历史消息
   *
   * @param chatId   消息所在的会话的Id
   * @param msgTime  消息条件时间
   * @param size     每页数量
   * @param callback 返回查询的结果.
   */
  public void getHistoryMessagesForward(String chatId, long msgTime, int size,
      IResultCallback<List<KIMCoreMessage>> callback) {
    // This delegates to getHistoryMessages2, which is a separate coreClient path from
    // getHistoryMessages below.
    coreClient.getHistoryMessagesForward(chatId, msgTime, size, callback);
  }

  /**
   * 分页查询会话中的消息
   * @param chatId 会话的Id
   * @param msgTime 消息条件时间
   * @param loadMoreSize 每页数量
   * @param callback 返回查询的结果.
   */
  public void getHistoryMessages(String chatId, long msgTime, int loadMoreSize,
      IResultCallback<List<KIMCoreMessage>> callback) {
    // This uses coreClient.getHistoryMessages with the same kind of arguments as the forward
    // variant above.
    coreClient.getHistoryMessages(chatId, msgTime, loadMoreSize, callback);
  }

  /**
   * 获取消息
   *
   * @param chatId   该条消息所在的会话的Id
   * @param serverId 消息id
   * @param callback 消息结果的返回值
   */
  public void getMessage(String chatId, String serverId, IResultCallback<KIMCoreMessage> callback) {
    coreClient.getMessage(chatId, serverId, callback);
  }

  /**
   * 分页获取消息的已读成员。
   * @param chatId  chatId
   * @param msgId   msgId
   * @param isRead  是否是已读
   * @param offset  偏移量
   * @param count   单次获取元素的个数
   * @param resultCallback resultCallback
   */
  public void getMessageReadMembers(String chatId, String msgId, boolean isRead, int offset,
                                    int count, IResultCallback<KIMCoreMessage.KIMCoreMessageReadStatus> resultCallback) {
    // isRead chooses which member set is paged, and offset and count bound the page.
    coreClient.getMessageReadMembers(chatId, msgId, isRead, offset, count, resultCallback);
  }
//  ************* 消息相关接口 ***********

//  ************* 系统服务设置相关 ***********

  /**
   * 获取用户的推送设置<br>
   *
   * @param resultCallback  回调对象
   */
  public void getPushSetting(IResultCallback<KIMCorePushSetting> resultCallback){
    // The device id is added automatically, so callers only supply the callback.
    coreClient.getPushSetting(getDeviceId(), resultCallback);
  }

  // 更新用户的推送设置
  public void updatePushSetting(KIMCorePushSetting.KIMCoreUserLevelSetting userLevelSetting, IResultCallback<Boolean> resultCallback){
    // This user-level overload sends no device id.
    coreClient.updateUserLevelPushSetting(userLevelSetting,resultCallback);
  }

  // 更新用户在本设备上的推送设置
  public void updatePushSetting(KIMCorePushSetting.KIMCoreUserDeviceLevelSetting deviceLevelSetting, IResultCallback<Boolean> resultCallback){
    // This device-level overload attaches this device's id, so it affects only the current
    // device's setting.
    coreClient.updateDeviceLevelPushSetting(deviceLevelSetting,getDeviceId(),resultCallback);
  }
//  ************* 系统服务设置相关 ***********

  /**
   * 获取全局配置
   */
  public KIMCoreGlobalConfig getGlobalConfig() {
    // The result is returned synchronously from coreClient, with no callback.
    return coreClient.getGlobalConfig();
  }

  /**
   * 更改盒子属性
   */
  public void setBoxProps(String boxType, int boxId, IResultCallback<Boolean> callback) {
    // boxType is a String here, although box types are ints elsewhere in this facade. It is passed
    // unchanged.
    coreClient.setBoxProperty(boxType, boxId, callback);
  }


  /**
   * 设置会话属性
   *
   * @param chatId     chatId
   * @param props      属性
   * @param callback   callback
   */
  public void setChatProps(String chatId, String props,
      IResultCallback<Boolean> callback) {
    coreClient.setChatProps(chatId, props, callback);
  }

  /**
   * 获取媒体文件的下载地址
   *
   * @param key      key
   * @param callback 结果回调
   */
  public void getMediaDownloadUrl(String key, IResultCallback<String> callback) {
    coreClient.getMediaDownloadUrl(key, callback);
  }

  /**
   * 根据消息id批量获取消息
   *
   * @param chatId chatId
   * @param list   msgIds
   * @param l      l
   */
  public void getBatchMsgs(String chatId, List<String> list,IResultCallback<List<KIMCoreMessage>> l) {
    // The msgIds in list are looked up within the single chat given by chatId.
    coreClient.getBatchMessages(chatId, list,l);
  }

  /**
   * 更新卡片消息的操作
   *
   * @param chatId   chatId
   * @param msgId    msgId
   * @param actions  actions
   * @param callback callback
   */
  public void updateCardMessageAction(String chatId, String msgId, Map<String, String> actions,
      IResultCallback<Boolean> callback) {
    // The actions map goes to coreClient unchanged.
    coreClient.updateCardMessageAction(chatId, msgId, actions, callback);
  }

  /**
   * 消息快捷回复
   *
   * @param chatId   chatId
   * @param msgId    msgId
   * @param body     body
   * @param callback callback
   */
  public void messageQuickReply(String chatId, String msgId,
      KIMCoreQuickReplyRequest.Body body,
      IResultCallback<KIMCoreQuickReplyRequest.Result>callback) {
    coreClient.messageQuickReply(chatId, msgId, body, callback);
  }

  /**
   * 分页获取消息的快捷回复
   *
   * @param chatId   chatId
   * @param msgId    msgId
   * @param body     分页参数
   * @param callback callback
   */
  public void getMessageQuickReplies(String chatId, String msgId,
      KIMCoreQuickReplyRequest.PageBody body,
      IResultCallback<KIMCoreQuickReplyRequest.PageResult> callback) {
    coreClient.getMessageQuickReplies(chatId, msgId, body, callback);
  }

  /**
   * 获取合并转发的消息
   */
  public void getForwardMergeMessages(String chatId, String msgId, String forwardId,
      IResultCallback<KIMCoreMergeMessages> callback){
    // forwardId together with chatId and msgId selects the merged content to fetch.
    coreClient.getForwardMergeMessages(chatId,msgId,forwardId,callback);
  }

  /**
   * 逐条转发消息
   * @param forwardParam forwardParam
   * @param callback 转发结果回调
   */
  public void forwardOneByOneMessage(KIMCoreMessage.KIMCoreForwardParam forwardParam,
      IResultCallback<KIMCoreMergeForwardMessage.ForwardResult> callback) {
    // Both forwarding modes take the same KIMCoreForwardParam and report a ForwardResult. Only the
    // coreClient method differs.
    coreClient.forwardOneByOneMessage(forwardParam, callback);
  }

  /**
   * 合并转发消息
   * @param forwardParam forwardParam
   * @param callback 转发结果回调
   */
  public void forwardMergeMessage(KIMCoreMessage.KIMCoreForwardParam forwardParam,
      IResultCallback<KIMCoreMergeForwardMessage.ForwardResult> callback) {
    coreClient.forwardMergeMessage(forwardParam, callback);
  }

  /**
   * 获取用户在会话中的角色
   *
   * @param chatId   chatId
   * @param userId   userId
   * @param callback 回调
   */
  public void getRoleInChat(String chatId, String userId, IResultCallback<KIMCoreChatMember> callback) {
    coreClient.getRoleInChat(chatId, userId, callback);
  }

  /**
   * 获取最近联系人
   * @param callback callback
   */
  public void getRecentContacts(int mode,long syncKey, boolean size,
                                IResultCallback<KIMCoreContacts> callback) {
    // mode, syncKey and size go to coreClient unchanged.
    coreClient.getRecentContacts(mode,syncKey,size, callback);
  }

  public interface ConnectWithKimSidCallback {
    void onFail(String msg);

    void onSuss();
  }

  /**
   * 激活回调
   */
  public interface ActiveCallback {
    /**
     * Failure carries only a message string. Success carries no payload.
     */
    void onFail(String msg);

    void onSuss();
  }

  /**
   * 连接回调
   */
  public interface ConnectCallback {
    /**
     * Failure carries only a message string. Success carries no payload.
     */
    void onFail(String msg);

    void onSuss();
  }

  /**
   * 使用 token 连接的回调
   */
  public interface ConnectWithTokenCallback {
    /**
     * Failure carries only a message string. Success carries no payload.
     */
    void onFail(String msg);

    void onSuss();
  }


}
