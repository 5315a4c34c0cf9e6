package com.norvavio.woa.lib.jobmanager

/** How a job ended when it did not succeed: a result code and a message. */
class CommonResult(val result: String, val msg: String) {
    override fun toString(): String = "CommonResult(result=$result, msg=$msg)"

    companion object {
        @JvmStatic
        fun unknownError() = CommonResult("Unknown", "unknown error")
    }
}
