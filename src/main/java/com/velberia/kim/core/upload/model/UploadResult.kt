/*
 * Gson model of an upload response; every parameter has a default, so fields missing from the JSON
 * keep their empty strings, and only ukey is readable from outside.
 */
package com.velberia.kim.core.upload.model

import com.google.gson.annotations.SerializedName

class UploadResult (
    @SerializedName("etag")
    private var etag: String = "",
    @SerializedName("key")
    private var key: String = "",
    @SerializedName("store_info")
    private var storeInfo: String = "",
    @SerializedName("ukey")
    var ukey: String = "",
) {
}
