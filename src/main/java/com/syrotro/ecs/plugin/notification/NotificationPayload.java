/*
 * Seven string bean properties with a getter and a setter each. Because every field is a String,
 * Java's default serialisation carries the whole object as an Intent extra.
 * NotificationCallbackReceiver reads it back with getSerializableExtra and passes it to
 * NotificationModule.invokeCallback.
 */
package com.syrotro.ecs.plugin.notification;

import java.io.Serializable;

/**
 * Payload of NotificationModule.notification, mapped by fastjson from bean property names. It rides in the tap
 * broadcast, and extData is what JS gets back on a tap.
 */
public class NotificationPayload implements Serializable {
    private String groupId;
    private String picUrl;
    private String channelId;
    private String channelName;
    private String title;
    private String text;
    private String extData;

    public String getGroupId() {
        return groupId;
    }

    /**
     * Each getter/setter pair is the bean property fastjson fills, so renaming a pair changes the
     * JSON key it reads. No setter checks its argument, so null is accepted everywhere.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
