/*
 * A notification whose data carries one message string.
 */
package cn.norvavio.yun.meetingbase.bean.websocket;

public class NotificationShowToast extends BaseNotificationMessage {
    public DataBean data;

    public static class DataBean {
        public String message;
    }
}
