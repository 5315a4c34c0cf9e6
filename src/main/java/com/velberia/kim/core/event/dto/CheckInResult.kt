package com.velberia.kim.core.event.dto

import com.google.gson.annotations.SerializedName

/** Answer of POST /api/v2/checkin. */
class CheckInResult {
    @SerializedName("result")
    var result: String? = null
}
