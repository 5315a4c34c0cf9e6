/*
 * Gson model of a multipart upload, holding its object key, its upload id and a list of parts,
 * each with a part number and a byte size.
 */
package com.velberia.kim.core.upload.model

import com.google.gson.annotations.SerializedName

class MultipartUploadInfo (
    @SerializedName("key")
    private val key: String,
    @SerializedName("uploadId")
    private val uploadId: String,
    @SerializedName("parts")
    private val parts: List<Part>
) {
    class Part (
        @SerializedName("number")
        private val number: Int,
        @SerializedName("size")
        private val size: Long
    ) {}
}
