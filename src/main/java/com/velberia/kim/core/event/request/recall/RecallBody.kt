/*
 * Request body whose only field serializes as action with the fixed value "recall".
 */
package com.velberia.kim.core.event.request.recall

import com.google.gson.annotations.SerializedName

class RecallBody {
    @SerializedName("action")
    private var action = "recall"

    companion object {
    }
}
