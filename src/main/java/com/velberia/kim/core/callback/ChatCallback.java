/*
 * Adds attachment-related events on top of the base lifecycle hooks: success, upload progress and
 * cancellation.
 */
package com.velberia.kim.core.callback;

import com.velberia.kim.core.sync.ChatMessage2;

/**
 * 发送消息回调
 */
public interface ChatCallback extends BaseCallback {

    /**
     * Success also carries the file key, url and thumb strings for the message.
     */
    void onSuccess(ChatMessage2 chatMessage, String fileKey, String url, String thumb);

    /**
     * 上传附件进度
     */
    void onProgress(ChatMessage2 chatMessage, int progress);

    /**
     * 取消上传
     */
    void onCancel(ChatMessage2 chatMessage);
}
