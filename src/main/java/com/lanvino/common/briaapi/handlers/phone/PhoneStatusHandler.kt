/*
 * Answers the /status/phone route with a summary of the primary account's registration, and pushes
 * a bare "phone" statusChange event to the event handler when accounts change state. Construction
 * registers the handler as a state observer on the accounts layer. Events flow from that layer
 * through onStateChanged into eventHandler, while requests arrive through the route list into
 * phoneStatus. Both paths read the primary account from iAccounts at the time of the call rather
 * than caching it, and the mapping helpers fill the response fields.
 */
package com.lanvino.common.briaapi.handlers.phone

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.phone.dtos.PhoneStatusResponse
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccountError
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState

class PhoneStatusHandler(
    eventHandler: EventHandler,
    private val iAccounts: IAccounts
) : HandlerBase(eventHandler), IAccountsStateObserver {

    override val routes: List<Route> = mutableListOf(
        Route("/status/phone") { phoneStatus(it) },
    )

    init {
        // From this point on, every account state change calls onStateChanged; this class makes no
        // matching detach.
        iAccounts.attachStateObserver(this)
    }


    override fun onStateChanged(account: Account, state: ERegistrationState) {

        // With no primary account set, every state change on any account emits the event, whatever
        // the state.
        if (iAccounts.primaryAccount == null) {
            // The event carries only the "phone" name, not the account or its new state.
            eventHandler.onNewEvent(
                ApiEvent(
                    Header(
                        method = Header.Method.POST,
                        route = "/statusChange",
                    ),
                    body = ApiEvent.Body(
                        Event("phone")
                    )
                )
            )
            return
        }

        // With a primary account set, changes on other accounts are ignored. The primary only
        // emits when its current account.state is Registered, Unregistered or RegistrationFailed:
        // a primary moving to Registering emits nothing, while one reaching Registered does.
        if (iAccounts.isPrimaryAccount(account)) {
            if (account.state == ERegistrationState.Registered || account.state == ERegistrationState.Unregistered || account.state == ERegistrationState.RegistrationFailed) {
                eventHandler.onNewEvent(
                    ApiEvent(
                        Header(
                            method = Header.Method.POST,
                            route = "/statusChange",
                        ),
                        body = ApiEvent.Body(
                            Event("phone")
                        )
                    )
                )
            }
        }
    }

    // Channel-level changes are not reported to API clients
    override fun onChannelStateChanged(
        account: Account,
        channel: AbstractRegistrationManager.RegistrationChannelId,
        state: IRegistrationChannelState
    ) {}

    private fun phoneStatus(request: Request): Response
    {
        // A request without a body is rejected with 400 before the primary account is looked up.
        if (request.body == null) {
            return Response(
                Header(statusCode = Header.StatusCode.BAD_REQUEST_400),
                null
            )
        }
        val header = Header(statusCode = Header.StatusCode.OK_200)
        // Having no primary account also yields 400 with no body, so the OK header built above is
        // only used when a primary exists.
        val primary = iAccounts.primaryAccount
            ?: return Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)

        val state = getPhoneState(primary)

        // state, accountStatus and accountFailureCode all come from the same primary Account read
        // once above. For a registered, active account this gives "ready", "connected" and 0.
        val phoneStatusResponse = PhoneStatusResponse(
            state = state,
            call = "allow",
            maxLines = 6,
            accountStatus = getAccountStatus(primary),
            accountFailureCode = getAccountFailureCode(primary)
        )

        return Response(
            header = header,
            body = Response.Body(
                phoneStatusResponse
            )
        )
    }

    /**
     * Only Registered maps to "ready"; every other state, including Registering, reports "not
     * ready".
     */
    fun getPhoneState(account: Account): String {
        return when (account.state) {
            ERegistrationState.Registered -> "ready"
            else -> "not ready"
        }
    }

    fun getAccountStatus(account: Account): String {
        // Branch order matters: registration state is checked before isEnabled, so a disabled
        // account still in one of these four states reports that state instead of "disabled". Any
        // enabled account whose registration failed reports "failureAtServer"; any other state on an
        // enabled account falls through to "connected".
        return when {
            account.state == ERegistrationState.Registered -> "connected"
            account.state == ERegistrationState.Registering -> "connecting"
            account.state == ERegistrationState.Unregistering -> "failureContactingServer"
            account.state == ERegistrationState.Unregistered -> "failureAtServer"
            !account.isEnabled -> "disabled"
            account.state == ERegistrationState.RegistrationFailed -> "failureAtServer"
            else -> "connected"
        }
    }

    private fun getAccountFailureCode(account: Account): Int {
        // An active account reports 0; otherwise the code of the first entry in allErrors is used,
        // or 0 when allErrors is empty.
        return if (account.isActive) {
            0
        } else {
            val accountError = account.allErrors.firstOrNull() as IAccountError? ?: return 0
            accountError.code
        }
    }
}
