/*
 * Carries a login response's result text and optional session, mapped from JSON by Gson.
 */
package login.model

import com.google.gson.annotations.SerializedName

data class LoginInfo(
    @SerializedName("result")
    val result: String?,
    @SerializedName("session")
    val session: Session?
)
