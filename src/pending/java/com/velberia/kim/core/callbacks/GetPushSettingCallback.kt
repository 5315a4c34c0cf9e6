/*
 * Delivers a fetched PushSettingData to an optional IResultCallback after wrapping it in
 * KIMCorePushSetting. It logs the delivering thread on success and the CommonError on failure
 * before converting the error with ErrorCode.create.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCorePushSetting
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.chat.dto.PushSettingData
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

internal class GetPushSettingCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<PushSettingData> {

    override fun onSuccess(result: PushSettingData) {
        WLog.infoFiltered("KIMCoreClient", "getPushSetting success Thread:${Thread.currentThread()}")
        // Callers of this adapter receive the wrapper, never the raw PushSettingData.
        callback?.onSuccess(KIMCorePushSetting(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getPushSetting error:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
