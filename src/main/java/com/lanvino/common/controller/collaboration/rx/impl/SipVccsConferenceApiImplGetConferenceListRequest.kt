/*
 * Request step given the SDK api: it logs, then calls queryConferenceList for the account and
 * returns the status code as is; the list itself arrives later through a listener.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Asks the SDK for the conference list of the account.
 */
internal class SipVccsConferenceApiImplGetConferenceListRequest(private val accountId: Int) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Query conference list")
        return api.queryConferenceList(accountId)
    }
}
