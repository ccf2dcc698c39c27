/*
 * The doOnError side effect of the disconnect-and-carry transformer: it logs the error and
 * disconnects all accounts through the transformer's owner.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import io.reactivex.functions.Consumer

internal class ReactiveCollabApiImplDisconnectAllOnErrorHandler<T>(
        private val carry: ReactiveCollabApiImplDisconnectAndCarryTransformer<T>
) : Consumer<Throwable> {
    /**
     * Any error in the carry step tears down every tracked account, not just the one in use.
     */
    override fun accept(e: Throwable) {
        Log.e("ReactiveCollabApiImpl", "disconnectAndCarry error: $e")

        // doOnError only observes, so the error still reaches the subscriber after this runs.
        carry.owner.disconnectAll()
    }
}
