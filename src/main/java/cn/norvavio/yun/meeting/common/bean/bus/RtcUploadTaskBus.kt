/*
 * Bus message that collects local device UI states for upload. Each status setter stores its value
 * and ORs its own bit into itemUpdateType, so the mask records which fields changed. needSend()
 * tells whether anything changed, and obtain() returns a bus already holding a new model.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import cn.norvavio.yun.meeting.common.debug.LogHelper
import java.io.Serializable

class RtcUploadTaskBus(eventName: String? = DEFAULT_EVENT) :
    NotifyBeanBus<RtcUploadTaskBus.RtcUploadTaskModel>(eventName) {

    companion object {

        fun obtain(): RtcUploadTaskBus {
            return RtcUploadTaskBus().apply {
                data = RtcUploadTaskModel()
            }
        }

        const val TAG = "RtcUploadTaskBus"

    }

    class RtcUploadTaskModel : Serializable {
        // 已修改项的位标记
        var itemUpdateType: Int = 0
            internal set

        var microPhoneStatus: Int? = null  //UI状态，0关闭，1打开
            internal set(value) {
                // Assigning null still sets the bit, so clearing a status counts as a change.
                field = value
                itemUpdateType = itemUpdateType or 0x100
            }
        var speakerPhoneStatus: Int? = null   //UI状态，0关闭，1打开
            internal set(value) {
                field = value
                itemUpdateType = itemUpdateType or 0x200
            }
        var cameraStatus: Int? = null   //UI状态，0关闭，1打开
            internal set(value) {
                field = value
                itemUpdateType = itemUpdateType or 1
            }
        var audioStatus: Int? = null   //UI状态，0关闭，1打开
            internal set(value) {
                field = value
                itemUpdateType = itemUpdateType or 2
            }


        /**
         * 是否需要发送
         */
        fun needSend(): Boolean {
            // This is true as soon as any status setter has run, even with a null value, since
            // those setters only add bits.
            return itemUpdateType > 0
        }


        override fun toString(): String {
            return "RtcUploadTaskModel(itemUpdateType=${
                LogHelper.getRefreshType(itemUpdateType)
            }, microPhoneStatus=$microPhoneStatus, speakerPhoneStatus=$speakerPhoneStatus," +
                    " cameraStatus=$cameraStatus, audioStatus=$audioStatus)"
        }
    }

}
