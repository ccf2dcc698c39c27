/*
 * RxJava predicate over account state change events that lets only the registered state through
 * and, when asked, turns an unregistering or unregistered state into a stream error. Each event is
 * logged first, then its new state is compared against EAccountState state ids; the old state is
 * logged but never consulted.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.account.EAccountState
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabAccountException
import com.lanvino.common.util.Log
import com.rendator.sdk.pb.VccsAccount
import io.reactivex.functions.Predicate

/**
 * When errorOnFlakyNetwork is set, an unregistering or unregistered state fails the stream instead
 * of being skipped.
 */
internal class ReactiveCollabApiImplRegisteredAccountFilter(private val errorOnFlakyNetwork: Boolean) : Predicate<VccsAccount.VccsAccountStateChangedEvent>{
    /**
     * With errorOnFlakyNetwork false, an UNREGISTERED event just returns false and the stream
     * keeps waiting for a later REGISTERED event.
     */
    override fun test(it: VccsAccount.VccsAccountStateChangedEvent): Boolean {
        Log.d(TAG, "Vccs account new state: " + it.newState + " old state: " + it.oldState);
        // Both the in-progress and the finished unregister state count as failing.
        val isFailingState = EAccountState.UNREGISTERING.stateId == it.newState || EAccountState.UNREGISTERED.stateId == it.newState
        if(errorOnFlakyNetwork && isFailingState) {
            Log.e(TAG, "Vccs account errorOnFlakyNetwork && isFailingState");
            // Throwing inside a predicate turns into an onError carrying the account handle.
            throw CollabAccountException(it.vccsAccountHandle, "Collab account disconnected");
        } else {
            Log.d(TAG, "Vccs account registered");
            // Every state other than REGISTERED is filtered out, including the failing ones when
            // errorOnFlakyNetwork is false.
            return EAccountState.REGISTERED.stateId == it.newState
        }
    }

    companion object {
        /**
         * One log tag shared by all three log calls in test.
         */
        private const val TAG = "ReactiveCollabApiImpl"
    }
}
