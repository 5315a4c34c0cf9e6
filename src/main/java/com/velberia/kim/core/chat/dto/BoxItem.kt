/*
 * Copies a box record from its protobuf form into mutable fields, and decodes bizInfo as a packed
 * StringValue.
 */
package com.velberia.kim.core.chat.dto

import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.StringValue
import com.velberia.kim.proto.kim.chat.box.v3.BoxTypeOuterClass
import com.norvavio.woa.lib.wlog.WLog

class BoxItem(boxInfo: BoxTypeOuterClass.BoxInfo) {
    var typeValue = 0
    var avatar: String = ""
    var bizInfo: String? = null
    var setting: BoxSetting
    var name = ""
    var lastReadSeq: Long = 0

    init {
        typeValue = boxInfo.typeValue
        avatar = boxInfo.avatar
        // If the packed bytes do not parse as a StringValue, bizInfo stays null and the failure is
        // only logged. The setting, name and lastReadSeq fields are still filled afterwards.
        try {
            val anyInfo = boxInfo.bizInfo
            val value = StringValue.parseFrom(anyInfo.value)
            bizInfo = value.value
        } catch (e: InvalidProtocolBufferException) {
            WLog.infoFiltered("Box bizInfo error")
        }
        setting = BoxSetting(boxInfo.setting)
        name = boxInfo.name
        lastReadSeq = boxInfo.lastReadSeq
    }
}
