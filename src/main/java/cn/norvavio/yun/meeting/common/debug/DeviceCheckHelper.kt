/*
 * Checks the running device's model string against known model names, through one shared instance
 * from a holder object that Java callers reach as a static field or getter.
 */
package cn.norvavio.yun.meeting.common.debug

import android.os.Build

class DeviceCheckHelper {

    companion object {
        @JvmField
        val instance: DeviceCheckHelper = InstanceHolder.instance

        @JvmStatic
        fun getInstance() = instance
    }

    object InstanceHolder {
        val instance = DeviceCheckHelper()
    }

    fun isMiTVANSP0(): Boolean {
        return Build.MODEL.contains("MiTV-ANSP0")
    }

    fun isLowPerformanceDeviceModel(): Boolean {
        // Matching is by substring, so any model whose name contains MiTV4 counts.
        val lowPerformanceDeviceList = mutableListOf("MiTV4")
        for (deviceModel in lowPerformanceDeviceList) {
            if (Build.MODEL.contains(deviceModel)) {
                return true
            }
        }
        return false
    }

}
