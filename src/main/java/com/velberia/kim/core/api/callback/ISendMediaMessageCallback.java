package com.velberia.kim.core.api.callback;

import com.velberia.kim.core.api.KIMCoreMessage;

/**
 * @Description 多媒体消息发送回调
 **/
public interface ISendMediaMessageCallback extends ISendMessageCallback{

    /**
     * 上传进度
     * @param message
     * @param progress
     */
    void onProgress(KIMCoreMessage message, int progress);

    /**
     * 上传成功
     * @param message
     * @param storeKey
     * @param snapshotUrl
     * @param tag
     */
    default void onMediaUploaded(KIMCoreMessage message, String storeKey, String snapshotUrl, String tag) {}

    /**
     * 取消
     * @param message
     */
    void onCanceled(KIMCoreMessage message);

}
