/*
 * Captures a BoxEntity's fields into mutable properties when constructed, so the snapshot keeps
 * those values even if the entity is changed afterwards.
 */
package com.velberia.kim.core.sync

import com.velberia.kim.core.db.entity.BoxEntity

class BoxSnapshot(boxEntity: BoxEntity) {

    var boxType: Int
    var boxName: String?
    var lastMsg: String?
    var muted: Boolean
    var pinned: Boolean

    var lastTime: Long
    var createTime: Long

    var unreadNum: Int
    var extra: String?

    init {
        // Every property is assigned only here, from the entity, so a non-null BoxEntity is
        // required.
        boxType = boxEntity.boxType
        boxName = boxEntity.boxName
        lastMsg = boxEntity.lastMsg

        muted = boxEntity.muted
        pinned = boxEntity.pinned

        lastTime = boxEntity.lastTime
        createTime = boxEntity.createTime

        unreadNum = boxEntity.unreadNum
        extra = boxEntity.extra
    }
}
