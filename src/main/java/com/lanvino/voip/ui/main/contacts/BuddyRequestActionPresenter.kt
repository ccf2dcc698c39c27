/*
 * Presenter for acting on one incoming buddy request. It offers a fixed list of responses and
 * forwards the chosen one to BriaGraph.buddyRequests. setConfiguration must run first to find and
 * store the request by uri. handleRequestResponse passes whatever is stored, which is still null
 * if setConfiguration failed or never ran. Events has no entries, so this presenter defines no
 * typed events.
 */
package com.lanvino.voip.ui.main.contacts

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.contacts.buddy.BuddyRequest.EXmppResponseType
import com.lanvino.common.controller.contacts.buddy.BuddyRequests
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R

class BuddyRequestActionPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum

    data class Item(
        val action: EXmppResponseType,
        @DrawableRes val icon: Int,
        @StringRes val text: Int,
    )

    /**
     * List order is display order. The Block action is labelled with the tDecline string.
     */
    val items = listOf(
        Item(EXmppResponseType.Accept, R.drawable.check_selected, R.string.tAccept),
        Item(EXmppResponseType.Ignore, R.drawable.check_box_unselected, R.string.tIgnore),
        Item(EXmppResponseType.Block, R.drawable.ic_offline, R.string.tDecline),
    )

    var buddyRequest: BuddyRequest? = null
        private set

    /**
     * The getter reads BriaGraph on every access, so no reference is cached here.
     */
    private val buddyRequests: BuddyRequests get() = BriaGraph.buddyRequests

    fun setConfiguration(buddyRequestUri: String?): Boolean {

        // firstOrNull returns the first match when several requests share a uri. A null uri
        // matches only a request whose uri is also null.
        val buddyRequest =
            buddyRequests.buddyRequestsList.firstOrNull { it.uri == buddyRequestUri }
        if (buddyRequest == null) {
            // The miss is reported through CrashInDebug, and false is returned so that the caller
            // can abort.
            CrashInDebug.with(
                "BuddyRequestActionPresenter",
                "Could not find buddy request for $buddyRequestUri.",
            )
            return false
        }
        this.buddyRequest = buddyRequest
        return true
    }

    fun handleRequestResponse(response: EXmppResponseType) {
        buddyRequests.handleXmppResponse(buddyRequest, response)
    }
}
