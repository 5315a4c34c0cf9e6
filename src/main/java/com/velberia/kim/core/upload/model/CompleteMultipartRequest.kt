/*
 * Gson-serialized body carrying the upload id, the part ETags and the object key that complete a
 * multipart upload.
 */
package com.velberia.kim.core.upload.model

import com.google.gson.annotations.SerializedName

class CompleteMultipartRequest(
    @SerializedName("uploadId")
    private val uploadId: String,
    @SerializedName("etags")
    private val etags: Array<String>,
    @SerializedName("key")
    private val key: String
) {
}
