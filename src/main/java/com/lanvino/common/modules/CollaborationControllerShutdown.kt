/*
 * A shutdown action whose only step is calling leaveConference on the controller it is given; no
 * other teardown of the controller happens here.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.collaboration.CollaborationController

/**
 * Shutdown action of [CollaborationController]: leaves any conference still joined.
 */
internal object CollaborationControllerShutdown : (CollaborationController) -> Unit {
    override fun invoke(value: CollaborationController) {
        value.leaveConference()
    }
}
