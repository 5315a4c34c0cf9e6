package com.velberia.kim.core.sync

/** The messages a merged forward carries. */
class MergeMessagesData(val messages: List<ChatMessage2>)
