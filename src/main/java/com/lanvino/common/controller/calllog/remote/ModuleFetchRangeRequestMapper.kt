/*
 * Stateless RxJava map step turning a sync account into a fresh fetch request. Only the account
 * comes from the input, and every other argument is fixed.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.remotesync.FetchRangeRevisionRequest
import com.lanvino.common.controller.remotesync.SyncAccount
import io.reactivex.functions.Function

/**
 * Builds a fetch request for the given account, starting at revision zero with a limit of 200.
 */
internal object ModuleFetchRangeRequestMapper : Function<SyncAccount, FetchRangeRevisionRequest> {

    /**
     * A new mutable list is created on each call, so no two requests share it.
     */
    override fun apply(it: SyncAccount) = FetchRangeRevisionRequest(
            0L,
            0L,
            mutableListOf(3),
            "",
            it.account,
            true,
            200,
            0,
            false
    )
}
