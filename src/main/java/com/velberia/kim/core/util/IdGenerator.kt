/*
 * Produces random 32-character hex ids from UUIDs, and a timestamp scaled to nanoseconds.
 */
package com.velberia.kim.core.util

import java.util.UUID

object IdGenerator {

    @JvmStatic
    fun generateId(): String {
        return generateUuid()
    }

    /**
     * e.g. 1000 ms gives 1000000000 plus nanoTime's remainder modulo one million.
     */
    @JvmStatic
    fun currentTimeNanos(): Long {
        //对1e6取余数得到不足一毫秒的纳秒部分
        return System.currentTimeMillis() * 1000000 + System.nanoTime() % 1000000
    }

    fun generateUuid(): String {
        var uuid = UUID.randomUUID().toString()
        //去掉“-”符号
        return uuid.replace("-", "")
    }
}
