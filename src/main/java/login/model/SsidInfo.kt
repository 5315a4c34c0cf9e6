/*
 * Carries the result text and ssid string of a response, mapped from JSON by Gson.
 */
package login.model

import com.google.gson.annotations.SerializedName

data class SsidInfo(
    @SerializedName("result")
    val result: String?,
    @SerializedName("ssid")
    val ssid: String?
)
