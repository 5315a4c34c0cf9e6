package com.velberia.kim.core.sync

/** Content of a merged-forward message: its title, the forwarded ids and their previews. */
class MergeForwardInfo(
    val title: String?,
    val msgIds: List<Long>,
    val startTime: Long,
    val endTime: Long,
    val previews: List<MsgPreview>?,
) {
    class MsgPreview(
        val msgId: Long,
        val sender: String?,
        val name: String?,
        val contentPreviews: String?,
        val ctime: Long,
    )
}
