/*
 * Maps each registration state emitted upstream to a Boolean for the buddy display presenter, by
 * an equality test against Registered.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import io.reactivex.functions.Function

internal object XmppBuddyDisplayPresenterIsRegisteredMapper : Function<ERegistrationState, Boolean> {
    /**
     * Only Registered maps to true; every other registration state maps to false.
     */
    override fun apply(it: ERegistrationState) = ERegistrationState.Registered == it
}
