package com.velberia.kim.core.service.http

/**
 * A server answer with an error body: `errorCode` is its "result", `msg` its "msg" (the code when
 * the body has none).
 */
class CommonErrorException(val errorCode: String, msg: String?) : RuntimeException("$errorCode:$msg") {
    val msg: String = msg ?: errorCode
}
