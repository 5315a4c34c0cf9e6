package com.velberia.kim.core.sync

/** Users this user chatted with one to one, most recent first. */
class ContactsResult(val userIds: List<String>, val nextTimestamp: Long)
