/*
 * Stateless RxJava map step folding a fetched entity into its stored row, with the pair ordered
 * fetched first and local second as ModuleMergeRemoteLocalPairMapper builds it. No copy is made:
 * the returned object is the local instance the pair already holds, so any other reference to it
 * sees the change.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import io.reactivex.functions.Function

/**
 * Merges the first entity's state into the second and returns the second, mutated.
 */
internal object ModuleMergeRemoteIntoLocalMapper : Function<Pair<CallLogEntity, CallLogEntity>, CallLogEntity> {

    override fun apply(pair: Pair<CallLogEntity, CallLogEntity>) = pair.run {
        // Inside the nested run and apply, this@run is the fetched entity and this is the local
        // one.
        first.run {
            // Unread always follows the first entity, overwriting the second's value.
            second.apply {
                unread = this@run.unread
                // Local incoming call listed as missed remotely becomes "completed elsewhere"
                if (this@run.callType == CallType.INCOMING && second.callType == CallType.MISSED) {
                    // The duration is taken from the incoming call, since the missed entry carries
                    // none worth keeping.
                    second.callType = CallType.COMPLETED_ELSEWHERE
                    // Example: a fetched INCOMING entry of 42 s against a local MISSED row leaves
                    // the local row COMPLETED_ELSEWHERE with 42 s and the fetched unread flag.
                    second.durationSeconds = this@run.durationSeconds
                }
            }
        }
    }
}
