/*
 * Turns each user-level and device-level entry of PushSettingData into a setting object, taking
 * its key as cfgKey and its value as operateStatusValue.
 */
package com.velberia.kim.core.api

import com.velberia.kim.core.sync.PushSettingData
import java.io.Serializable

/** Push switches; operateStatusValue 1 turns a key on, 0 off. */
class KIMCorePushSetting(data: PushSettingData) : Serializable {
    val userLevel: List<KIMCoreUserLevelSetting> = data.userLevel.map { KIMCoreUserLevelSetting(it.key, it.value) }
    val deviceLevel: List<KIMCoreUserDeviceLevelSetting> = data.deviceLevel.map { KIMCoreUserDeviceLevelSetting(it.key, it.value) }

    class KIMCoreUserLevelSetting(val cfgKey: String, val operateStatusValue: Int) : Serializable

    class KIMCoreUserDeviceLevelSetting(val cfgKey: String, val operateStatusValue: Int) : Serializable
}
