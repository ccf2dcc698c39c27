/*
 * Compares VCCS account state-change events by their new state only. Events from different account
 * handles with the same newState therefore count as equal too.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.pb.VccsAccount
import io.reactivex.functions.BiPredicate

internal object ReactiveCollabApiImplIsSameAccountState : BiPredicate<VccsAccount.VccsAccountStateChangedEvent, VccsAccount.VccsAccountStateChangedEvent> {
    /**
     * Treats two events as equal when newState matches, so used with distinctUntilChanged repeated
     * reports of one state collapse into one.
     */
    override fun test(first: VccsAccount.VccsAccountStateChangedEvent, second: VccsAccount.VccsAccountStateChangedEvent) = first.newState == second.newState
}
