/*
 * Declares the contract for managing collaboration accounts that the SDK holds, keyed by integer
 * id. Create, update and delete return their result directly. Enable and disable return
 * Observables of account state-change events, and a separate call streams those events.
 */
package com.lanvino.common.controller.collaboration.rx.api

import com.rendator.sdk.SipVccsAccountApi
import com.rendator.sdk.pb.VccsAccount

import io.reactivex.Observable

interface CollabAccountsSdkApi {
    companion object {
        const val K_ERROR = Int.MIN_VALUE + 1
        const val K_SUCCESS = 0
    }

    fun parseUrl(url: String): SipVccsAccountApi.CrackVCCSURLResult?
    fun createAccount(): Int
    fun updateAccount(id: Int, settings: VccsAccount.VccsAccountSettings): Boolean
    fun deleteAccount(id: Int): Boolean
    fun enableAccount(id: Int, immediate: Boolean = false): Observable<VccsAccount.VccsAccountStateChangedEvent>
    fun disableAccount(id: Int, immediate: Boolean = false): Observable<VccsAccount.VccsAccountStateChangedEvent>

    fun observeAccounts(): Observable<VccsAccount.VccsAccountStateChangedEvent>
}
