/*
 * Carries eleven boolean switches for meeting features such as calendar, chat, screen and file
 * sharing, reporting and attachments, each with a matching is/set pair. Every flag starts false
 * and stays false until its setter is called. The class only stores values; it holds no logic and
 * calls nothing else.
 */
package com.syrotro.ecs.plugin.meeting;

import java.io.Serializable;

/**
 * Implements Serializable so a filled instance can pass through Java serialization, for example as
 * an Intent extra, without conversion; all of its state is primitive booleans.
 */
public class MeetingConfig implements Serializable {
    //是否使用会议日历过滤
    private boolean disableCalendarFilter;
    //不使用日历
    private boolean disableCalendar;
    //禁用系统悬浮窗
    private boolean disableSystemFloatWindow;
    //禁用会议聊天窗口
    private boolean disableChat;
    //禁用共享屏幕
    private boolean disableShareScreen;
    //禁用共享文件
    private boolean disableShareFile;
    //禁用共享电视
    private boolean disableScanTV;
    //禁用举报
    private boolean disableReport;
    //日历地址
    private boolean disableRiliUrl;
    //通讯录链接
    private boolean disableContactsUrl;
    //是否禁用附件更多按钮
    private boolean disableAttach;

    /**
     * Each accessor pair follows JavaBean naming (isX/setX for a boolean), which lets
     * property-based mappers such as fastjson read and write the flag under the field's own name,
     * e.g. the key disableCalendarFilter.
     */
    public boolean isDisableCalendarFilter() {
        return disableCalendarFilter;
    }

    public void setDisableCalendarFilter(boolean disableCalendarFilter) {
        this.disableCalendarFilter = disableCalendarFilter;
    }

    public boolean isDisableCalendar() {
        return disableCalendar;
    }

    public void setDisableCalendar(boolean disableCalendar) {
        this.disableCalendar = disableCalendar;
    }

    public boolean isDisableSystemFloatWindow() {
        return disableSystemFloatWindow;
    }

    public void setDisableSystemFloatWindow(boolean disableSystemFloatWindow) {
        this.disableSystemFloatWindow = disableSystemFloatWindow;
    }

    public boolean isDisableChat() {
        return disableChat;
    }

    public void setDisableChat(boolean disableChat) {
        this.disableChat = disableChat;
    }

    public boolean isDisableShareScreen() {
        return disableShareScreen;
    }

    public void setDisableShareScreen(boolean disableShareScreen) {
        this.disableShareScreen = disableShareScreen;
    }

    public boolean isDisableShareFile() {
        return disableShareFile;
    }

    public void setDisableShareFile(boolean disableShareFile) {
        this.disableShareFile = disableShareFile;
    }

    public boolean isDisableScanTV() {
        return disableScanTV;
    }

    public void setDisableScanTV(boolean disableScanTV) {
        this.disableScanTV = disableScanTV;
    }

    public boolean isDisableReport() {
        return disableReport;
    }

    public void setDisableReport(boolean disableReport) {
        this.disableReport = disableReport;
    }

    public boolean isDisableRiliUrl() {
        return disableRiliUrl;
    }

    public void setDisableRiliUrl(boolean disableRiliUrl) {
        this.disableRiliUrl = disableRiliUrl;
    }

    public boolean isDisableContactsUrl() {
        return disableContactsUrl;
    }

    public void setDisableContactsUrl(boolean disableContactsUrl) {
        this.disableContactsUrl = disableContactsUrl;
    }

    public boolean isDisableAttach() {
        return disableAttach;
    }

    /**
     * Setters only assign, with no validation and no rule linking flags, so disableCalendar and
     * disableCalendarFilter may both be true at once and repeating a call with the same value
     * changes nothing.
     */
    public void setDisableAttach(boolean disableAttach) {
        this.disableAttach = disableAttach;
    }
}
