/*
 * Wraps the repository's MergeMessagesData in a KIMCoreMergeMessages before handing it to an
 * optional IResultCallback, so callers get the API type rather than the sync-layer data. Errors
 * reach the caller as ErrorCode values.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreMergeMessages
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.RepositoryCallbacks
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.MergeMessagesData
import com.norvavio.woa.lib.wlog.WLog

internal class GetMergeMessagesCallback(private val callback: IResultCallback?) : RepositoryCallbacks.ResultCallback<MergeMessagesData> {

    override fun onSuccess(result: MergeMessagesData) {
        // The log text reads getMessage, so merge results share a log label with single-message
        // fetches when searching logs.
        WLog.infoFiltered("KIMCoreClient", "getMessage onSuccess")
        callback?.onSuccess(KIMCoreMergeMessages(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getMessage onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
