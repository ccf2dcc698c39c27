/*
 * The flatMap step of the disconnect-and-carry transformer: it ends the account that answered the
 * request and passes the result on.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.util.Log
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ReactiveCollabApiImplDisconnectAccountMapper<T, R>(
        private val carry: ReactiveCollabApiImplDisconnectAndCarryTransformer<T>
) : Function<EventHolder<out T>, SingleSource<out T>>
{

    /**
     * Disconnects the account that served the request, then emits the held data instead of the
     * holder.
     */
    override fun apply(it: EventHolder<out T>): SingleSource<out T> {
        Log.d("ReactiveCollabApiImpl", "disconnectAndCarry vccs acc = ${it.accountId}" +
                "conference id = ${it.conferenceId}")
        // The owner is reached through the transformer, which holds the ReactiveCollabApiImpl
        // instance; the data is handed over so the returned source can emit it.
        return carry.owner.disconnectAccount(it.accountId, it.data)
    }
}
