package com.velberia.kim.core.db.entity

/** A chat box (a group of chats under one entry) with the sum of its chats' unread counts and its read seq. */
class BoxEntity(
    var boxType: Int = 0,
    var boxName: String? = null,
    var lastMsg: String? = null,
    var muted: Boolean = false,
    var pinned: Boolean = false,
    var lastTime: Long = 0,
    var createTime: Long = 0,
    var unreadNum: Int = 0,
    var extra: String? = null,
    var lastReadSeq: Long = 0,
)
