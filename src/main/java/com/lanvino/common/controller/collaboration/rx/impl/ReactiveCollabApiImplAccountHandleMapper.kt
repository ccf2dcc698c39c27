/*
 * Maps VCCS account state-change events to the affected account handle for use as an RxJava map
 * step.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.pb.VccsAccount
import io.reactivex.functions.Function

internal object ReactiveCollabApiImplAccountHandleMapper : Function<VccsAccount.VccsAccountStateChangedEvent, Int> {
    /**
     * Emits only the account handle, so downstream sees an Int, not the event.
     */
    override fun apply(it: VccsAccount.VccsAccountStateChangedEvent) = it.vccsAccountHandle
}
