package cn.norvavio.yun.meetingbase.bean;

import java.io.Serializable;

/**
 * A link a web page asks to share; it is handed on to the host's share sheet as it came.
 */
public class ShareLinkBean implements Serializable {
}
