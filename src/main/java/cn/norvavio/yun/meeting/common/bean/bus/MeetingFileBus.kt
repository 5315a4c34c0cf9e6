/*
 * A bus event typed by MeetingFile, the document being shared. Its fields start false, zero or
 * null until filled.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

/**
 * The document shared in the meeting.
 */
class MeetingFileBus : NotifyBeanBus<MeetingFileBus.MeetingFile>() {

    class MeetingFile : Serializable {
        var isShareIng: Boolean = false
        var fileId: Long = 0
        var fileUrl: String? = null
        var fileName: String? = null
        var fileSize: Long = 0
        var fileType: Int = 0
        var speakerWpsSid: String? = null

        /**
         * Prints four fields only, so url, size and speakerWpsSid stay out of logs.
         */
        override fun toString(): String {
            return "MeetingFile(isShareIng=$isShareIng, fileId=$fileId, fileName=$fileName, fileType=$fileType)"
        }
    }
}
