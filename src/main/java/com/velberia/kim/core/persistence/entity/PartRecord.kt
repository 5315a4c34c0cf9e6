package com.velberia.kim.core.persistence.entity

/** A part of a multipart upload as planned: where it starts in the file, its size, whether it is sent (1). */
class PartRecord(val localId: String, val partNumber: Int, val offset: Long, var uploaded: Int, val size: Long)
