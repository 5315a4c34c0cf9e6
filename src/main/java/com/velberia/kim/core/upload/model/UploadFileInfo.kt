/*
 * Gson model describing a file before upload: its byte size, content type, checksum with an
 * integer selecting the checksum function, and target store names.
 */
package com.velberia.kim.core.upload.model

import com.google.gson.annotations.SerializedName

/**
 * When no stores are passed, both "ks3" and "wps3" are sent.
 */
class UploadFileInfo (
    @SerializedName("size")
    private val size: Long,
    @SerializedName("content_type")
    private val contentType: String,
    @SerializedName("checksum")
    private val checksum: String,
    @SerializedName("checksum_func")
    private val checksumFunc: Int,
    @SerializedName("stores")
    private val stores: List<String> = listOf("ks3","wps3")
)
