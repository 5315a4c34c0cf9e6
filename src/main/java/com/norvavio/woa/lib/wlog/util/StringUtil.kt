/*
 * Holds shared string helpers: fixed-size splitting of long messages, JSON output through one
 * lazily built Gson with HTML escaping disabled, and a date stamp for today.
 */
package com.norvavio.woa.lib.wlog.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtil {
     /**
      * Cuts msg into full chunks of segmentSize characters followed by whatever remains. For
      * example, length 10 with size 4 gives "abcd", "efgh", "ij", and length 8 with size 4 gives
      * two chunks and then "". A segmentSize of zero throws ArithmeticException.
      */
     fun split(msg: String, segmentSize: Int): List<String> {
        val segmentList = mutableListOf<String>()

        val count: Int = msg.length / segmentSize

        if(count > 0){
            var index = 0
            for(i in 0 until count) {
                val next = index + segmentSize
                segmentList.add(msg.substring(index, next))
                index = next
            }
            segmentList.add(msg.substring(index))
        } else {
            segmentList.add(msg)
        }
        return segmentList
    }

    fun toJsonString(any: Any): String {
        // A serialization failure prints the stack trace and returns an empty string.
        return try {
            gson.toJson(any)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    val gson: Gson by lazy {
        GsonBuilder().disableHtmlEscaping().create()

    }

    val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    }

    fun formatToday(): String {
        return simpleDateFormat.format(Date())
    }
}
