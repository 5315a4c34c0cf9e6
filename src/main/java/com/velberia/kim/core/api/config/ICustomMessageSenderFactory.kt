/*
 * match tells whether this factory handles a message; newSender then creates a sender for it.
 */
package com.velberia.kim.core.api.config

import com.velberia.kim.core.api.KIMCoreMessage

interface ICustomMessageSenderFactory {
    fun match(message: KIMCoreMessage): Boolean
    fun newSender(): KIMCoreBaseCustomSender
}
