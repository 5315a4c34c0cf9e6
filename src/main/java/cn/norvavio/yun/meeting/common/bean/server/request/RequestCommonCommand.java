/*
 * Base of the websocket commands. Each subclass sets command in an instance initializer, and args
 * holds its typed arguments.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestCommonCommand<T> implements Serializable {
    public String type = "request";
    public String command;
    public T args;
}
