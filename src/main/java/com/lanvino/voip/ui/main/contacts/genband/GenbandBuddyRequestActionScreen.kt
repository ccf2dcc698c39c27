/*
 * A dialog screen that lets the user pick a response to one buddy request. onCreate asks the
 * presenter to resolve the request from a uri in the saved state and aborts creation if none
 * matches. It then titles the dialog with the request's display name and fills the list from the
 * presenter's items. A tapped item sends its response type through the presenter and dismisses the
 * dialog, and the screen is subscribed to presenter events from onStart until onStop.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.databinding.BuddyRequestActionLayoutBinding

class GenbandBuddyRequestActionScreen : AbstractScreen<GenbandBuddyRequestActionPresenter, BuddyRequestActionLayoutBinding>() {

    private val branding: Branding
        get() = BriaGraph.branding

    private val recyclerView: RecyclerView
        get() = binding.buddyRequestActionRecycler

    private val dialogTitle: TextView
        get() = binding.buddyRequestActionTitle.dialogScreenTitle

    private lateinit var adapter: GenbandBuddyRequestActionAdapter

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): BuddyRequestActionLayoutBinding = BuddyRequestActionLayoutBinding.inflate(inflater)

    override fun getPresenterClass() = GenbandBuddyRequestActionPresenter::class.java

    override fun getTitle() = null

    override fun onPresenterEvent(event: PresenterEvent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The uri is read under the key BUDDY_REQUEST_URI; when the bundle is null the lookup
        // receives a null uri. Returning right after the abort keeps the title and list setup from
        // running without a request.
        if (presenter.setConfiguration(savedInstanceState?.getString("BUDDY_REQUEST_URI")) == false) {
            abortScreenCreation()
            return
        }

        val buddyRequest = presenter.getBuddyRequest()
        dialogTitle.text = buddyRequest?.displayName

        // The adapter keeps the presenter's item list and calls onItemClick with whichever item
        // was tapped.
        adapter = GenbandBuddyRequestActionAdapter(presenter.items, ::onItemClick, branding)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
    }

    override fun onStop(triggeredThroughPop: Boolean) {
        // Unsubscribes before calling super, the reverse of onStart, which subscribes after super.
        presenter.unsubscribe(this)
        super.onStop(triggeredThroughPop)
    }

    private fun onItemClick(item: GenbandBuddyRequestActionPresenter.Item) {
        presenter.handleFriendRequestResponse(item.action)
        dismissScreenHolderDialog()
    }
}
