/*
 * Represents a job failure as an exception whose message is a string code, so callers classify
 * failures by comparing message text rather than by subclass. Companion factories build one per
 * fixed code or copy a CommonError's result, and the two checks below test the message against
 * known codes.
 */
package com.velberia.kim.core.jobs.error

import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.service.ws.WebSocketRequestManager

class JobError(code: String?) : Exception(code) {

    companion object JobErrorFactory {

        fun customSenderNotFound(): JobError {
            return JobError("CustomSenderNotFound")
        }

        @JvmStatic
        fun fromErrorInfo(error: CommonError): JobError {
            // The message is taken as-is from the CommonError's result field.
            return JobError(error.result)
        }

        @JvmStatic
        fun fileNotFound(): JobError {
            return JobError("FileNotFound")
        }

        @JvmStatic
        fun msgAlreadySent(): JobError {
            return JobError("MsgAlreadySent")
        }

        @JvmStatic
        fun msgNotFound(): JobError {
            return JobError("MsgNotFound")
        }

        fun networkError(): JobError {
            return JobError("NetworkError")
        }

        @JvmStatic
        fun sendJobInterrupted(): JobError {
            return JobError("SendJobInterrupted")
        }

        @JvmStatic
        fun sendJobTimeout(): JobError {
            return JobError("SendJobTimeout")
        }

        @JvmStatic
        fun storeUnitError(): JobError {
            return JobError("StoreUnitError")
        }

        @JvmStatic
        fun msgNotSupported(): JobError {
            // The code text is "MsgNotSupport", so any comparison must use that spelling rather
            // than the method name.
            return JobError("MsgNotSupport")
        }
    }

    fun isNetworkOrTimeout(): Boolean {
        // No factory here produces "TIMEOUT", so that code only arrives through fromErrorInfo or
        // the constructor.
        return "NetworkError" == message || "TIMEOUT" == message
    }

    fun isCantConnectToHost(): Boolean {
        // Compares against the enum constant's name, the text "CANT_CONNECT_TO_HOST".
        return WebSocketRequestManager.LocalErrorCode.CANT_CONNECT_TO_HOST.name == message
    }
}
