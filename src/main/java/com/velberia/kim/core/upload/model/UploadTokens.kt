/*
 * Gson model of a list of upload tokens, each pairing a target URL and its request headers with a
 * number; all fields default to empty or zero.
 */
package com.velberia.kim.core.upload.model

import com.google.gson.annotations.SerializedName

class UploadTokens(
    @SerializedName("tokens")
    val tokens: ArrayList<UploadToken> = ArrayList()
) {

    class UploadToken(
        @SerializedName("url")
        var url: String = "",
        @SerializedName("headers")
        var headers: Map<String, String> = emptyMap(),
        @SerializedName("number")
        var number: Int = 0
    )

}
