package cn.norvavio.yun.meetingsdk.aidl;

import cn.norvavio.yun.meetingsdk.aidl.IChatIMClient;

// The chat service's side: what a bound client (the meeting's IM control) asks of it.
interface IChatIMServer {
    void init(String appKey);
    void config(String configParams);
    void sendMessage(String word);
    int getUnReadCount();
    void clearAllUnRead(long chatId);
    void registerCallback(IChatIMClient client);
    void unregisterCallback(IChatIMClient client);
}
