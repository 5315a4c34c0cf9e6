package com.velberia.kim.core.sync

/** One page of chats read from the server; nextTimestamp is where the next page starts. */
class CloudChatPage(val chats: List<ChatModel>, val nextTimestamp: Long, val hasMore: Boolean)
