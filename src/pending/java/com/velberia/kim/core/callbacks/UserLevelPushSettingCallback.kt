/*
 * Forwards the result of a user-level push setting update from the repository to an optional
 * IResultCallback. It logs the value and delivering thread on success and the CommonError on
 * failure, converting the error with ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class UserLevelPushSettingCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<Boolean> {

    override fun onSuccess(value: Boolean) {
        WLog.infoFiltered("KIMCoreClient", "updatePushSetting userLevel success $value Thread:${Thread.currentThread()}")
        callback?.onSuccess(value)
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "updatePushSetting userLevel error $errorCode")
        // If the callback is null, this log line is the only trace of the failure.
        callback?.onError(ErrorCode.create(errorCode))
    }
}
