package com.velberia.kim.core.persistence.entity

/** One uploaded part of a multipart upload: its number, the ETag the store answered, its size. */
class UploadPart(val number: Int, val etag: String, val size: Long)
