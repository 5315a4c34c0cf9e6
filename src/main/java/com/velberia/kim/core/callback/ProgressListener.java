/*
 * Receives progress, success, failure and cancellation events for one transfer; success delivers a
 * data string plus download URL.
 */
package com.velberia.kim.core.callback;

import com.velberia.kim.core.event.request.CommonError;

/**
 * 文件，图片等，上传和下载，进度回调
 */
public interface ProgressListener {
    void onProgress(int progress);

    void onSuss(String data, String downloadUrl);

    void onError(CommonError commonError);

    /**
     * 取消
     */
    void onCanceled();
}
