/*
 * Converts a ContactsResult into KIMCoreContacts for an optional IResultCallback and maps a
 * CommonError with ErrorCode.create. Each outcome is logged under the KIMCoreClient tag.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreContacts
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.ContactsResult
import com.norvavio.woa.lib.wlog.WLog

class RecentContactsCallback(private val callback: IResultCallback?) :
    ResultCallback<ContactsResult> {
    override fun onSuccess(result: ContactsResult) {
        WLog.infoFiltered("KIMCoreClient", "getRecentContacts success Thread:" + Thread.currentThread())
        // A null callback still logs the success but drops the result, which is not stored
        // anywhere.
        callback?.onSuccess(KIMCoreContacts(result))
    }

    override fun onError(errorCode: CommonError) {
        WLog.infoFiltered("KIMCoreClient", "getRecentContacts error $errorCode")
        callback?.onError(ErrorCode.create(errorCode))
    }
}
