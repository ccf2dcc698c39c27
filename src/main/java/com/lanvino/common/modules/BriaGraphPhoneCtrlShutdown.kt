/*
 * The phone controller factory uses this for both controller classes it builds; invoking it calls
 * destroy.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.phone.PhoneController

/**
 * Shutdown action of [PhoneController]: destroys the phone controller.
 */
internal object BriaGraphPhoneCtrlShutdown : (PhoneController) -> Unit {
    override fun invoke(value: PhoneController) {
        value.destroy()
    }
}
