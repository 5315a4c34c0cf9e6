/*
 * Singleton facade that turns TV-control actions into posts on SimpleEventBus. Each method builds
 * a new MessageEntity with a fixed event string; the two switch methods also put their int
 * argument in the body. Observers registered on SimpleEventBus receive these messages
 * synchronously on the calling thread.
 */
package cn.norvavio.yun.meetingsdk.tvlink.event;

/**
 * 给tv发送控制指令事件
 */
public class TVCtrEventBus {

    public static TVCtrEventBus getInstance() {
        return TvCtrEventHolder.instance;
    }

    private TVCtrEventBus() {

    }

    public static class TvCtrEventHolder {
        private static final TVCtrEventBus instance = new TVCtrEventBus();

        private TvCtrEventHolder() {
        }
    }


    public void response() {
        MessageEntity msg = new MessageEntity();
        // No body is set, so observers receive null in body for this event.
        msg.event = "ws.event.response.result";
        SimpleEventBus.getInstance().post(msg);
    }


    public void switchAudio(int audioRoute) {
        MessageEntity msg = new MessageEntity();
        msg.event = "tv.event.switch.audio";
        // The int is autoboxed, so observers must cast body to Integer, for example 2 arrives as
        // Integer.valueOf(2).
        msg.body = audioRoute;
        SimpleEventBus.getInstance().post(msg);
    }

    public void switchCameraDevice(int device) {
        MessageEntity msg = new MessageEntity();
        msg.event = "tv.event.switch.camera_device";
        msg.body = device;
        SimpleEventBus.getInstance().post(msg);
    }

    public void tvUserLeaveMeeting() {
        MessageEntity msg = new MessageEntity();
        msg.event = "tv.event.user.leave_meeting";
        SimpleEventBus.getInstance().post(msg);
    }

}
