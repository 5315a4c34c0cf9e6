package cn.norvavio.yun.meetingbase.bean.websocket;

import java.io.Serializable;
import java.util.List;

/**
 * A notice the server attaches to an answer (e.g. an upgrade prompt), with up to two buttons.
 */
public class SupportAlertBean implements Serializable {
    public String title;
    public String message;
    public List<SupportButtonsBean> buttons;
}
