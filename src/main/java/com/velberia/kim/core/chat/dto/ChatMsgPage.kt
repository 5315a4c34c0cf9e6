package com.velberia.kim.core.chat.dto

import com.velberia.kim.proto.kim.msg.v3.MsgType

/** One page of chat history; the cursor not used by the query is -1. */
class ChatMsgPage(val msgs: List<MsgType.ChatMsg>, val nextSeq: Long, val nextPos: Long)
