package com.velberia.kim.core.event.request.login

import com.google.gson.annotations.SerializedName

/** Answer of GET /api/v3/login/users: the accounts the session may sign in as. */
class AuthResponse {
    @SerializedName("items")
    val items: List<Item>? = null

    class Item {
        @SerializedName("userid")
        var userId: Long = 0
    }
}
