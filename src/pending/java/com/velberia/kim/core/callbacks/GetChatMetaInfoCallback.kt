/*
 * Forwards chat meta info to an optional IResultCallback without conversion, because the result
 * already arrives as a KIMCoreChatMeta. A CommonError is mapped with ErrorCode.create and logged.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreChatMeta
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.norvavio.woa.lib.wlog.WLog

class GetChatMetaInfoCallback(private val callback: IResultCallback?) :
    ResultCallback<KIMCoreChatMeta> {
    override fun onSuccess(result: KIMCoreChatMeta) {
        WLog.infoFiltered("KIMCoreClient", "getChatMetaInfo onSuccess Thread:" + Thread.currentThread())
        // The same KIMCoreChatMeta instance is handed on, with no copy made here.
        callback?.onSuccess(result)
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getChatMetaInfo onError:$errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
