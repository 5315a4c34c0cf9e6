package com.velberia.kim.core.persistence.entity

import com.velberia.kim.core.upload.model.StorageInfo

/**
 * A multipart upload under way, by its local upload id: the store key and upload id the server
 * gave, the parts sent so far, the file's size and part count, and where the file is stored.
 */
class PartsUploadRecord(
    val localId: String,
    val key: String,
    val uploadId: String,
    var parts: List<UploadPart>?,
    var uploadedSize: Long,
    val size: Long,
    val partCount: Int,
    val storeInfo: StorageInfo?,
)
