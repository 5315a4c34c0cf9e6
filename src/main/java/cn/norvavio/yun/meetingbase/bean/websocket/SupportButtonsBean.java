/*
 * One button of a server alert. It has a title, a style code and an action code, plus a URL in
 * action_data that action 2 opens.
 */
package cn.norvavio.yun.meetingbase.bean.websocket;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SupportButtonsBean implements Serializable {
    public String title;
    /**
     * 0 default, 1 cancel, 2 destructive
     */
    public int style;
    /**
     * 0 do nothing, 1 update now, 2 open actionData.url
     */
    public int action;
    @SerializedName("action_data")
    public ActionData actionData;

    public static class ActionData implements Serializable {
        public String url;
    }
}
