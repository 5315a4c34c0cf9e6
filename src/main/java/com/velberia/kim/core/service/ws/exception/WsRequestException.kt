package com.velberia.kim.core.service.ws.exception

/** A request frame the long connection could not send; `code` is the sender's negative result. */
class WsRequestException(val code: Int) : Exception("websocket send failed: $code")
