/*
 * Holds the buddy request that a dialog acts on and turns the chosen response into calls on the
 * shared buddy request store. setConfiguration must succeed before handleFriendRequestResponse
 * runs, because the latter dereferences the stored request with !!. The four items list the
 * offered actions and their label string ids in display order.
 */
package com.lanvino.voip.ui.main.contacts.genband

import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.contacts.buddy.BuddyRequests
import com.lanvino.common.controller.contacts.genband.GenbandContactDataConversion
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R

class GenbandBuddyRequestActionPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum

    private var buddyRequest: BuddyRequest? = null

    val items = listOf(
            Item(BuddyRequest.EGenbandResponseType.Approve, R.string.tApprove),
            Item(BuddyRequest.EGenbandResponseType.ApproveAndAdd, R.string.tApproveAndAdd),
            Item(BuddyRequest.EGenbandResponseType.Decline, R.string.tDecline),
            Item(BuddyRequest.EGenbandResponseType.ShowOffline, R.string.tShowOffline)
    )

    private val buddyRequests: BuddyRequests
        get() = BriaGraph.buddyRequests

    /**
     * Takes the first request in the store whose uri equals the given one, so a null uri matches
     * only a request with a null uri. With no match it returns false so the caller can abort, and
     * any previously stored request is left as it was.
     */
    fun setConfiguration(uri: String?): Boolean {
        val buddyRequest = buddyRequests.buddyRequestsList.firstOrNull { it.uri == uri }
        if (buddyRequest == null) {
            CrashInDebug.with("GenbandBuddyRequestActionPresenter", "Could not find buddy request for $uri.")
            return false
        }
        this@GenbandBuddyRequestActionPresenter.buddyRequest = buddyRequest
        return true
    }

    fun getBuddyRequest() = buddyRequest

    fun handleFriendRequestResponse(responseType: BuddyRequest.EGenbandResponseType) {
        // Approve-and-add first creates an address book entry from the request, then sends the
        // response like every other type. The !! makes a missing contact module throw before any
        // response is sent.
        if (responseType == BuddyRequest.EGenbandResponseType.ApproveAndAdd) {
            BriaGraph.genbandContactModule!!.addAddressBookEntry(GenbandContactDataConversion.getDataObject(buddyRequest!!))
        }

        buddyRequests.handleGenbandResponse(buddyRequest!!, responseType)
    }

    /**
     * Pairs a response type with the string resource id shown for it.
     */
    data class Item(val action: BuddyRequest.EGenbandResponseType, val text: Int)
}
