package com.velberia.kim.core.chat.dto

import com.google.gson.annotations.SerializedName

/**
 * Where a file may be sent: one or more store units, each with the key the file is kept under and
 * the address (method, URL, headers) that takes the file's bytes.
 */
class UploadUrlResponse(
    @SerializedName("store_units")
    val storeUnits: List<StoreUnit>? = null,
) {
    class StoreUnit(
        @SerializedName("store_key")
        val storeKey: String = "",
        @SerializedName("url")
        val url: String = "",
        @SerializedName("method")
        val method: String? = null,
        @SerializedName("headers")
        val headers: Map<String, String>? = null,
    )
}
