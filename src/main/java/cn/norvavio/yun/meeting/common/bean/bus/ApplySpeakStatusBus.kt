/*
 * Carries one speak-request status change under APPLY_SPEAK_STATUS_CHANGE. copyFromTo fills a Data
 * from a NotificationApplySpeakStatus.DataBean. The companion constants and the ApplySpeakStatus
 * annotation let lint check that status holds one of the codes -1 to 5.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import androidx.annotation.IntDef
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplySpeakStatus

class ApplySpeakStatusBus :
    NotifyBeanBus<ApplySpeakStatusBus.Data?>(APPLY_SPEAK_STATUS_CHANGE) {
    class Data {
        var applyId: String = ""
            internal set
        @ApplySpeakStatus
        var status: Int = -1
            internal set

        override fun toString(): String {
            // Maps each code to its label for logging. Any value outside -1..5 falls to the else
            // branch, so status 7 prints as "异常".
            var statusStr = when (status) {
                -1 -> "未知"
                0 -> "申请中"
                1 -> "同意"
                2 -> "超时同意"
                3 -> "拒绝"
                4 -> "主动取消"
                5 -> "超时取消"
                else -> "异常"
            }
            return "ApplySpeakStatusBus(applyId='$applyId', status=$statusStr)"
        }

        companion object {
            /**
             * A null target makes this a no-op, and a null source leaves the target's previous
             * values in place. A null applyRecordId is stored as "", so applyId is never null.
             */
            fun copyFromTo(from: NotificationApplySpeakStatus.DataBean?, to: Data?) {
                if (to == null) {
                    return
                }
                from?.let {
                    to.applyId = (from.applyRecordId ?: "")
                    to.status = from.status
                }
            }
        }
    }

    companion object {
        const val APPLY_SPEAK_STATUS_CHANGE: String = "apply_speak_status_change"

        //举手状态：-1 未知，0=举手申请，1=申请通过， 2=同意超时， 3=拒绝，4=主动取消 5=超时取消
        const val UN_KNOW: Int = -1
        const val APPLYING: Int = 0
        const val AGREE: Int = 1
        const val AGREE_OVER_TIME: Int = 2
        const val REFUSE: Int = 3
        const val REFUSE_CANCEL: Int = 4
        const val REFUSE_OVER_TIME: Int = 5

        @IntDef(
            value = [UN_KNOW,
                APPLYING,
                AGREE,
                AGREE_OVER_TIME,
                REFUSE,
                REFUSE_CANCEL,
                REFUSE_OVER_TIME]
        )
        /**
         * SOURCE retention drops the annotation after compilation, so it only guides static checks
         * and does not stop other ints at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        @Target(
            AnnotationTarget.PROPERTY,
            AnnotationTarget.TYPE,
            AnnotationTarget.VALUE_PARAMETER
        )
        annotation class ApplySpeakStatus
    }
}
