/*
 * Copies a box's stickied and deleted flags out of the protobuf setting into mutable fields.
 */
package com.velberia.kim.core.chat.dto

import com.velberia.kim.proto.kim.chat.box.v3.BoxTypeOuterClass

class BoxSetting(setting: BoxTypeOuterClass.BoxSetting) {
    var stickied = false
    var deleted = false

    init {
        stickied = setting.stickied
        deleted = setting.deleted
    }
}
