package com.velberia.kim.core.api.content;

/** Content backed by a file; localPath is where the file lies on this device and is not sent. */
public abstract class KIMCoreMediaMessageContent extends KIMCoreMessageContent {

    public transient String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
