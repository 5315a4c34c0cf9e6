package com.velberia.kim.core.sync

/** Push switches of the user and of one device, by key; a value is 1 on or 0 off. */
class PushSettingData(val userLevel: Map<String, Int>, val deviceLevel: Map<String, Int>)
