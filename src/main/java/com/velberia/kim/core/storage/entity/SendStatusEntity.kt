package com.velberia.kim.core.storage.entity

/**
 * Send state of one message: status 0 sent, 1 sending, 2 failed, 5 canceled; progress is the
 * upload percentage or -1.
 */
class SendStatusEntity(
    var msgId: String = "",
    var chatId: String = "",
    var status: Int = 1,
    var progress: Int = -1,
    var timestamp: Long = 0,
)
