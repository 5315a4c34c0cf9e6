/*
 * Gson-mapped error carrying result and msg strings. The companion factories build fixed errors in
 * which result and msg hold the same code, and isExceedLimited checks result against
 * "exceedLimited".
 */
package com.velberia.kim.core.event.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class CommonError {
    @Expose
    @SerializedName("result")
    var result: String? = null

    @Expose
    @SerializedName("msg")
    var msg: String? = null

    constructor()

    constructor(result: String, msg: String) {
        this.result = result
        this.msg = msg
    }

    /**
     * True only for an exact, case-sensitive match; a null result gives false.
     */
    val isExceedLimited: Boolean
        get() = "exceedLimited" == result

    override fun toString(): String {
        return "CommonError{" +
                "result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                '}'
    }

    companion object {
        @JvmStatic
        fun paramError(): CommonError {
            val paramError = "ParamError"
            return CommonError(paramError, paramError)
        }

        @JvmStatic
        fun taskDenied(): CommonError {
            val taskDenied = "taskDenied"
            return CommonError(taskDenied, taskDenied)
        }

        @JvmStatic
        fun unknown(): CommonError {
            return CommonError("Unknown", "Unknown")
        }

        @JvmStatic
        fun networkError(): CommonError {
            val error = "NetworkError"
            return CommonError(error, error)
        }

        @JvmStatic
        fun wsServiceIsNull(): CommonError {
            val error = "ws_service_is_null"
            return CommonError(error, error)
        }
    }
}
