/*
 * Maps a session from JSON, reading userId from the key useris or from its alternate name userid,
 * and the other fields from their own keys.
 */
package login.model

import com.google.gson.annotations.SerializedName

data class Session(
    @SerializedName("useris", alternate = ["userid"])
    val userId: Long,
    @SerializedName("wps_sid")
    val wpsSid: String?,
    @SerializedName("accessid")
    val accessId: String?,
    @SerializedName("secretkey")
    val secretKey: String?,
    @SerializedName("companyid")
    val companyId: Long
)
