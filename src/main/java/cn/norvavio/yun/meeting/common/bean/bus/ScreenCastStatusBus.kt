/*
 * Carries screen-cast connection details as an event: the bus takes an event name, normally one of
 * the companion constants, and uses ScreenCastStatus as its payload. Callers fill a
 * ScreenCastStatus through one of its three secondary constructors, because all its setters are
 * internal and code in other modules can only read it. Any field a constructor does not set keeps
 * its default of -1 or an empty string, so readers should treat -1 as "not supplied".
 */
package cn.norvavio.yun.meeting.common.bean.bus

import java.io.Serializable

/**
 * 投屏连接的相关信息
 */
class ScreenCastStatusBus(eventName: String = "") :
    NotifyBeanBus<ScreenCastStatusBus.ScreenCastStatus>(eventName) {

    companion object {
        const val TAG = "ScreenCastStatusBus"
        const val START_CAST_SCREEN = "start_cast_screen"
        const val STOP_CAST_SCREEN = "stop_cast_screen"
        const val VIDEO_INFO_CHANGED = "video_info_changed"
    }

    class ScreenCastStatus() : Serializable {

        var remoteDeviceName: String = ""
            internal set
        var remoteDeviceIP: String = ""
            internal set
        /**
         * No constructor takes remoteDeviceStatus, so it stays -1 unless code in the same module
         * assigns it.
         */
        var remoteDeviceStatus: Int = -1
            internal set
        var remoteDeviceType: Int = -1
            internal set
        var videoWidth: Int = -1
            internal set
        var videoHeight: Int = -1
            internal set

        constructor(remoteDeviceIP: String, remoteDeviceName: String) : this() {

            this.remoteDeviceName = remoteDeviceName
            this.remoteDeviceIP = remoteDeviceIP
        }

        constructor(remoteDeviceIP: String, remoteDeviceName: String, remoteDeviceType: Int) : this() {
            this.remoteDeviceName = remoteDeviceName
            this.remoteDeviceIP = remoteDeviceIP
            this.remoteDeviceType = remoteDeviceType
        }

        /**
         * This overload fills in the video size, so remoteDeviceType stays -1; the three-argument
         * overload does the opposite.
         */
        constructor(remoteDeviceIP: String, remoteDeviceName: String, videoWidth: Int, videoHeight: Int) : this() {
            this.remoteDeviceName = remoteDeviceName
            this.remoteDeviceIP = remoteDeviceIP
            this.videoWidth = videoWidth
            this.videoHeight = videoHeight
        }

        override fun toString(): String {
            return "ScreenCastStatus(remoteDeviceName='$remoteDeviceName', remoteDeviceIP='$remoteDeviceIP', remoteDeviceStatus=$remoteDeviceStatus, remoteDeviceType=$remoteDeviceType, videoWidth=$videoWidth, videoHeight=$videoHeight)"
        }


    }
}
