package com.velberia.kim.core.chat.dto

import com.google.gson.annotations.SerializedName

/** Answer of GET /api/v1/users/token: the connect token and the access key inside it. */
class TokenInfo {
    @SerializedName("token")
    var token: String = ""

    /** Characters 2..41 of the token are the user's access key (see KIMCoreConnector.parseToken). */
    fun getAccessKey(): String = if (token.length >= 42) token.substring(2, 42) else ""
}
