/*
 * Copies the user ids and next-page timestamp from a ContactsResult for callers.
 */
package com.velberia.kim.core.api

import com.velberia.kim.core.sync.ContactsResult
import java.io.Serializable

class KIMCoreContacts(result: ContactsResult) : Serializable {
    val userIds: List<String> = result.userIds
    val nextTimestamp: Long = result.nextTimestamp
}
