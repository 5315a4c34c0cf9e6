/*
 * Request for the enter-apply list. args is set to an empty map so Gson sends it as {} instead of
 * dropping a null field.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;
import java.util.HashMap;

public class RequestApplyList extends RequestCommonCommand<Object> implements Serializable {
    { command = "user.enter.apply.list"; args = new java.util.HashMap<String, Object>(); }
}
