/*
 * Media upload callback: progress values, a file key with extension on success, or an ErrorCode.
 */
package com.velberia.kim.core.api.callback;

import com.velberia.kim.core.api.ErrorCode;

public interface IMediaUploadCallback {
    void onSuccess(String fileKey, String extension);

    void onProgressUpdate(int progress);

    void onError(ErrorCode errorCode);
}
