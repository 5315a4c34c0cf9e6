package com.norvavio.woa.lib.wlog.bean

/** Log kinds that can be switched off at run time. */
enum class WLogType(@Volatile var enabled: Boolean) {
    Activity(true),
    Network(true)
}
