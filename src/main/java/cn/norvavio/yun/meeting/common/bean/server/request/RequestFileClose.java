/*
 * Request to close the shared file. args is an empty map so it is sent as {} rather than left out.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;
import java.util.HashMap;

public class RequestFileClose extends RequestCommonCommand<Object> implements Serializable {
    { command = "file.close"; args = new java.util.HashMap<String, Object>(); }
}
