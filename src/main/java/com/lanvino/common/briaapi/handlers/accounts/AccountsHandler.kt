/*
 * Serves the /status/account route and pushes status-change notifications for accounts and login.
 * The request body is parsed from XML into a requested account type. That type selects both a
 * filter for the accounts store and the account type each entry must have before it is turned into
 * response XML. The constructor registers this handler as an observer, so the accounts store and
 * provisioning call back into the change methods. Each of those methods posts a POST /statusChange
 * event to the shared event handler.
 */
package com.lanvino.common.briaapi.handlers.accounts

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.accounts.dtos.AccountType
import com.lanvino.common.briaapi.handlers.accounts.dtos.AccountsRequest
import com.lanvino.common.briaapi.handlers.accounts.dtos.AccountsResponse
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.provisioning.core.ProvisioningError
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import org.simpleframework.xml.core.Persister

/**
 * Construction immediately registers this instance with both collaborators, so they must already
 * exist when it is built.
 */
class AccountsHandler(
    eventHandler: EventHandler,
    val iAccounts: IAccounts,
    val iProvisioning: Provisioning
) : HandlerBase(eventHandler), IAccountsChangeObserver, IProvisioningObserver {

    /**
     * This is the only route served here; each call receives the incoming request and returns its
     * response.
     */
    override val routes: List<Route> = mutableListOf(
        Route("/status/account") { statusAccount(it)},
    )

    init {
        iAccounts.attachChangeObserver(this)
        iProvisioning.attachObserver(this)
    }

    /**
     * Posts an authentication status change only when the login state is LoggedIn or LoggedOut;
     * every other state is ignored.
     */
    override fun onProvisioningStateChanged() {
        when (iProvisioning.loginState) {
            EProvisioningState.LoggedIn,
            EProvisioningState.LoggedOut -> {
                eventHandler.onNewEvent(ApiEvent(
                    Header(Header.Method.POST, "/statusChange"),
                    ApiEvent.Body(Event("authentication"))
                ))
            }
            else -> {}
        }
    }

    override fun onProvisioningError(error: ProvisioningError) {}

    /**
     * Any added or removed account, or a new primary account, posts one account event. Otherwise
     * only setting changes on the primary account post one, so edits to other accounts produce no
     * event.
     */
    override fun onAccountsChanged(changes: AccountsChangeInfo) {
        if (changes.hasAddedAccounts() || changes.hasRemovedAccounts() || changes.isPrimaryAccountChanged) {
            eventHandler.onNewEvent(ApiEvent(
                Header(Header.Method.POST, "/statusChange"),
                ApiEvent.Body(Event("account"))
            ))
        } else if (iAccounts.primaryAccount != null) {

            val primaryAccount: Account = iAccounts.primaryAccount!!
            // Holds the settings of the primary account touched by this change set; an empty
            // result means nothing relevant changed.
            val changedSettings = changes.getChangedSettings(primaryAccount)

            if(changedSettings.isNotEmpty()) {
                eventHandler.onNewEvent(ApiEvent(
                    Header(Header.Method.POST, "/statusChange"),
                    ApiEvent.Body(Event("account"))
                ))
            }
        }
    }

    /**
     * Answers 400 when there is no body or no account matches the filter, and 200 with the account
     * list otherwise.
     */
    private fun statusAccount(request: Request): Response {
        return if (request.body == null) {
            Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)
        } else {
            // Simple XML throws on a body that does not fit AccountsRequest, such as one missing
            // accountType, and the exception propagates out of this method.
            val accountsRequest = Persister().read(AccountsRequest::class.java, request.body!!.xml)
            val accounts = iAccounts.getAccounts(switchAccountTypeToAccountFiler(accountsRequest.accountType))
            // Emptiness is tested before the type match below, so a non-empty filter result whose
            // entries all have another type still gives 200 with no account elements.
            if (accounts.isNotEmpty()) {
                // For example, accountType xmpp uses filter XMPP and keeps entries of type Xmpp.
                // Each is written with its AccountName setting, its id as text, enabled, and
                // registered taken from isActive.
                val accountsResponse = AccountsResponse(
                    accounts.filter { it.type == switchAccountTypeToEAccountType(accountsRequest.accountType) }.map {
                    AccountsResponse.AccountXml(
                        it.data.getStr(EAccountSetting.AccountName),
                        it.id.toString(),
                        accountsRequest.accountType,
                        it.isEnabled,
                        it.isActive
                    )
                })
                Response(Header(statusCode = Header.StatusCode.OK_200), Response.Body(accountsResponse))
            } else {
                Response(Header(statusCode = Header.StatusCode.BAD_REQUEST_400), null)
            }
        }
    }

    /**
     * Both when expressions are exhaustive over AccountType, so a new enum value fails compilation
     * until each gets a branch.
     */
    private fun switchAccountTypeToAccountFiler(accountType: AccountType): IAccountsFilter {
        return when (accountType) {
            AccountType.sip -> {
                AccountsFilter.SIP
             }
            AccountType.xmpp -> {
                AccountsFilter.XMPP
             }
        }
    }

    /**
     * Gives the type an entry must have to appear in the response; it pairs with the filter chosen
     * above for the same request.
     */
    private fun switchAccountTypeToEAccountType(accountType: AccountType): EAccountType {
        return when (accountType) {
            AccountType.sip -> {
                EAccountType.Sip
            }
            AccountType.xmpp -> {
                EAccountType.Xmpp
            }
        }
    }
}
