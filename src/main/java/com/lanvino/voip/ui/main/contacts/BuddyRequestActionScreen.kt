/*
 * Dialog screen that lists the possible responses to one buddy request. onCreate reads the request
 * uri from its bundle under BUDDY_REQUEST_URI and configures the presenter, and it aborts creation
 * when no matching request exists. Otherwise it sets the dialog title and builds the list from
 * presenter.items. Tapping a row sends that row's action to the presenter and then dismisses the
 * dialog.
 */
package com.lanvino.voip.ui.main.contacts

import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.databinding.BuddyRequestActionLayoutBinding

class BuddyRequestActionScreen :
    AbstractScreen<BuddyRequestActionPresenter, BuddyRequestActionLayoutBinding>() {

    private val recyclerView get() = binding.buddyRequestActionRecycler
    private val titleView get() = binding.buddyRequestActionTitle.dialogScreenTitle
    private val branding get() = BriaGraph.branding

    private lateinit var adapter: BuddyRequestActionAdapter

    override fun getPresenterClass(): Class<out BuddyRequestActionPresenter> = BuddyRequestActionPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): BuddyRequestActionLayoutBinding {
        return BuddyRequestActionLayoutBinding.inflate(inflater)
    }

    override fun getTitle(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val buddyRequestUri = savedInstanceState?.getString(BUDDY_REQUEST_URI)
        // A null bundle yields a null uri, which is still passed to the presenter for lookup.
        if (!presenter.setConfiguration(buddyRequestUri)) {
            abortScreenCreation()
            // The return matters because adapter is lateinit and the list must not be set up
            // without a request.
            return
        }
        val request = presenter.buddyRequest
        // The title is the display name, or the uri when the display name is empty. For example,
        // displayName "" with uri "u1" gives "u1". A null display name leaves the title null.
        titleView.text = request?.displayName?.ifEmpty { request.uri }
        adapter = BuddyRequestActionAdapter(
            presenter.items,
            this::onItemClick,
            branding,
        )
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
    }

    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)
        presenter.unsubscribe(this)
    }

    /**
     * This screen reacts to no presenter events.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
    }

    private fun onItemClick(item: BuddyRequestActionPresenter.Item) {
        // The response is sent before the dialog is dismissed.
        presenter.handleRequestResponse(item.action)
        dismissScreenHolderDialog()
    }

    companion object {
        /**
         * Bundle key under which the buddy request uri is read in onCreate.
         */
        const val BUDDY_REQUEST_URI = "BUDDY_REQUEST_URI"
    }
}
