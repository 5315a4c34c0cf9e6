package com.velberia.kim.core.event.request.model

import com.google.gson.annotations.SerializedName

/** Answer of the message action (recall) request. */
class RecallResult {
    @SerializedName("result")
    var result: String? = null
}
