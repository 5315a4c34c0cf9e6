/*
 * Holds one bus message: an event name and an untyped body, which TVCtrEventBus sets to a boxed
 * int or leaves null.
 */
package cn.norvavio.yun.meetingsdk.tvlink.event;

import java.io.Serializable;

public class MessageEntity implements Serializable {


    /**
     * 消息命令ID
     */
    public String event;


    /**
     * 消息携带的数据
     */
    public Object body;


}
