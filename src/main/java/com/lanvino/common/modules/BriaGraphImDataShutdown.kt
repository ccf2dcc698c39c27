/*
 * The ImData factory registers this with the instance from ImData.getInstance; invoking it calls
 * destroy on that instance.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.ImData

/**
 * Shutdown action of [ImData]: stops following the settings owner and closes the chat room database.
 */
internal object BriaGraphImDataShutdown : (ImData) -> Unit {
    override fun invoke(value: ImData) {
        value.destroy()
    }
}
