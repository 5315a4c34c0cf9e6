/*
 * Login request body that Gson serializes as userid and ssid; ssid may be null.
 */
package com.velberia.kim.core.event.request.login

import com.google.gson.annotations.SerializedName

data class LoginBody(
    @SerializedName("userid")
    private val userId: Long,
    @SerializedName("ssid")
    private val ssid: String?
)
