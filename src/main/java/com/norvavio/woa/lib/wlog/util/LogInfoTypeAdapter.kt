/*
 * Writes a LogInfo as a JSON object with up to three string fields and reads one back, for a Gson
 * instance this adapter is registered on. Writing leaves out any field that is null or empty.
 * Reading fills missing keys with empty strings, so an absent key and an empty value give the same
 * LogInfo.
 */
package com.norvavio.woa.lib.wlog.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.norvavio.woa.lib.wlog.bean.LogInfo

class LogInfoTypeAdapter : TypeAdapter<LogInfo>() {
    override fun write(out: JsonWriter?, value: LogInfo?) {
        out?.run {
            beginObject().apply {
                value?.affix?.takeIf {
                    it.isNotEmpty()
                }?.also {
                    name("affix").value(value.affix)
                }
                value?.tag?.takeIf {
                    it.isNotEmpty()
                }?.also {
                    name("tag").value(value.tag)
                }
                value?.msg?.takeIf {
                    it.isNotEmpty()
                }?.also {
                    name("msg").value(value.msg)
                }
                // endObject runs even when value is null, so a null LogInfo is written as {}
                // rather than as JSON null.
                endObject()
            }
        }
    }

    override fun read(reader: JsonReader?): LogInfo {
        reader?.beginObject()

        var tag: String = ""
        var msg: String = ""
        var affix: String = ""
        // A null reader skips the loop and yields a LogInfo of three empty strings.
        while (reader!= null && reader.hasNext()) {
            when (reader.nextName() ?: continue) {
                "msg" -> {
                    msg = reader.nextString()
                }

                "tag" -> {
                    tag = reader.nextString()
                }
                "affix" -> {
                    affix = reader.nextString()
                }
            }
        }
        reader?.endObject()
        return LogInfo(tag, msg, affix)
    }
}
