/*
 * Serves voicemail status and voicemail dialing over the API, and posts an event when voicemail
 * counts change. At construction the handler registers with the accounts store as a change
 * observer. From then on, a change to a SIP account's new or saved message count or its
 * waiting-message flag posts a "voiceMail" statusChange event. The status route lists each SIP
 * account that has a voicemail number, with its id, identifier and new-message count. The check
 * route reads an XML request and passes the matching account to the phone controller.
 */
package com.lanvino.common.briaapi.handlers.voicemail

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.voicemail.dtos.CheckVoiceMailRequest
import com.lanvino.common.briaapi.handlers.voicemail.dtos.VoiceMail
import com.lanvino.common.briaapi.handlers.voicemail.dtos.VoiceMailResponse
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

import org.simpleframework.xml.core.Persister

class VoiceMailHandler(
        eventHandler: EventHandler,
        val accounts: IAccounts, val phoneController: PhoneController)
    : HandlerBase(eventHandler), IAccountsChangeObserver {

    override val routes = listOf(
        Route("/status/voiceMail") { statusVoiceMail() },
        Route("/checkVoiceMail") { request -> checkVoiceMail(request) }
    )

    init {
        accounts.attachChangeObserver(this)
    }

    override fun onAccountsChanged(changes: AccountsChangeInfo) {
        if (changes.hasUpdatedAccounts()) {
            // Each matching account posts its own event, so two accounts changing in one batch
            // produce two identical events.
            changes.updatedAccounts.filter { it.type == EAccountType.Sip }.forEach { account ->
                if (changes.getChangedSettings(account).let {
                        it.contains(EAccountSetting.NewVMCount)
                        || it.contains(EAccountSetting.SavedVMCount)
                        || it.contains(EAccountSetting.MwiWaitingMsg)
                    }
                )
                // The event carries only the name "voiceMail"; the counts themselves are read
                // through the /status/voiceMail route.
                eventHandler.onNewEvent(ApiEvent(
                    Header(Header.Method.POST, "/statusChange"),
                    ApiEvent.Body(Event("voiceMail"))
                ))
            }
        }
    }

    private fun statusVoiceMail(): Response {
        val accounts = accounts.getAccounts(AccountsFilter.SIP).filter { it.getStr(EAccountSetting.VMNumber).isNotBlank() }
        return if (accounts.isNotEmpty()) {
            // The count is sent only when MWI subscription is on; with it off, an account holding
            // 3 new messages reports -1.
            Response(Header(statusCode = Header.StatusCode.OK_200), Response.Body(VoiceMailResponse(
                    accounts.map { account -> VoiceMail(
                            account.id,
                            account.identifier,
                            if (account.getBool(EAccountSetting.MwiSubscription)) account.getInt(EAccountSetting.NewVMCount) else -1) }
            )))
        } else {
            // No account has a voicemail number; reply with a placeholder entry
            Response(Header(statusCode = Header.StatusCode.OK_200), Response.Body(VoiceMailResponse(
                    listOf(VoiceMail(0, "", 0))
            )))
        }
    }

    private fun checkVoiceMail(request: Request) =
        if (request.body == null) {
            // Without a body there is nothing to parse, so the request is rejected with an empty
            // 400.
            Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)
        } else {
            // Malformed XML makes read throw instead of producing a 400.
            val checkVoiceMailRequest = Persister().read(CheckVoiceMailRequest::class.java, request.body.xml)
            // An unknown account id is skipped silently and is still answered with 200 below.
            accounts.getAccount(checkVoiceMailRequest.accountId)?.let {
                phoneController.callVoiceMail(it, checkVoiceMailRequest.suppressMainWindow)
            }
            Response(Header(statusCode = Header.StatusCode.OK_200), null)
        }
}
