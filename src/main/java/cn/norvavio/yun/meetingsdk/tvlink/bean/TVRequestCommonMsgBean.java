package cn.norvavio.yun.meetingsdk.tvlink.bean;

import java.util.List;

/**
 * A message the phone sends to TV devices over the session socket: an event, the sending device,
 * the receiving devices and the event's arguments.
 */
public class TVRequestCommonMsgBean {
    public String event;
    public String from;
    public List<String> to;
    public Object args;
}
