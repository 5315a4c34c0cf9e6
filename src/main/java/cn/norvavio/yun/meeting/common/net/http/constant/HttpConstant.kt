package cn.norvavio.yun.meeting.common.net.http.constant

object HttpConstant {

    /** Host tags a request names its server by; each has a private-deployment base URL. */
    object HostTag {
        const val MEETING = "meeting"
        const val ACCOUNT = "account"
        const val PLUSSVR = "plussvr"
        const val DRIVE = "drive"
        const val RILI = "rili"

        @JvmField
        val HOST_TAG_SET: Set<String> = linkedSetOf(MEETING, ACCOUNT, PLUSSVR, DRIVE, RILI)
    }
}
