/*
 * Shows a searchable contact list and returns the tapped contact as a Result to whoever opened the
 * screen. The presenter owns the search query, adapter state, data and two streams: which layout
 * to show and whether the alphabet indexer is visible. onCreate wires the search box and recycler
 * to that presenter state. onStart subscribes to the streams, so onCreate must run first because
 * it creates the lateinit adapter. onSaveState writes a marker key that onCreate checks: with it
 * the presenter state is kept, without it the presenter starts clean.
 */
package com.lanvino.voip.ui.shared.pickers

import android.os.Bundle
import android.view.LayoutInflater
import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.ContactPickerScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.im.chatroom.add.afterChange

class ContactPickerScreen : AbstractScreen<ContactPickerPresenter, ContactPickerScreenBinding>() {

    private val sipBuddies: SipBuddies by BriaGraph::sipBuddies
    private val branding: Branding by BriaGraph::branding
    private lateinit var adapter: ContactPickerAdapter
    private lateinit var createBundle: Bundle

    override fun getPresenterClass(): Class<out ContactPickerPresenter> = ContactPickerPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = ContactPickerScreenBinding.inflate(inflater)

    override fun getTitle(): String = getString(R.string.tSelectContact)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Needs a non-null bundle. It is kept so the click result can hand the opener's creation
        // arguments back.
        createBundle = bundle!!

        // No marker means a first opening rather than a restore, so earlier query and results are
        // cleared.
        if(!bundle.containsKey("ContactPickerScreenSCREEN_STATE")) presenter.cleanSlate()

        // The text is set before the listener is attached, so restoring the query does not write
        // it back into the presenter.
        binding.contactPickerScreenSearchText.setText(presenter.searchQuery)
        binding.contactPickerScreenSearchText.afterChange { presenter.searchQuery = it }

        binding.contactPickerScreenRecycler.colorFastRecycler()
        binding.contactPickerScreenRecycler.layoutManager = PatchedLinearLayoutManager(activity)

        // Clicks on rows go to onContactClicked, which closes the screen with the chosen contact.
        adapter = ContactPickerAdapter(presenter.adapterState, presenter.data, ::onContactClicked, sipBuddies, branding)

        binding.contactPickerScreenRecycler.adapter = adapter

        // Reads the scroll state stored under the same key in onSaveState.
        binding.contactPickerScreenRecycler.layoutManager?.onRestoreInstanceState(bundle.getParcelable("ContactPickerScreenRECYCLER_STATE"))//retain scroll position
    }

    override fun onPresenterEvent(event: PresenterEvent) {
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)

        // Adapter subscriptions share the start/stop disposable set with the ones below.
        adapter.onStart(mStartStopDisposables)

        // Each ShowInUI value picks one view. Progress shows the spinner, Recycler shows the list,
        // and the two empty cases show the no-data text with different messages. Other values hide
        // that text.
        presenter.visibleLayout.subscribeOnStart(mStartStopDisposables) {
            binding.contactPickerScreenProgress.setVisible(it == ContactPickerPresenter.ShowInUI.Progress)

            when (it) {
                ContactPickerPresenter.ShowInUI.EmptyNoContacts -> {
                    binding.contactPickerScreenNoData.setText(R.string.tContactsEmpty)
                    binding.contactPickerScreenNoData.setVisible(true)
                }
                ContactPickerPresenter.ShowInUI.EmptyNoMatches -> {
                    binding.contactPickerScreenNoData.setText(R.string.tNoMatchesFound)
                    binding.contactPickerScreenNoData.setVisible(true)
                }
                else -> binding.contactPickerScreenNoData.setVisible(false)
            }

            binding.contactPickerScreenRecycler.setVisible(it == ContactPickerPresenter.ShowInUI.Recycler)
        }
        presenter.isIndexerVisible.subscribeOnStart(mStartStopDisposables) { binding.contactPickerScreenRecycler.setAlphabetIndexerVisibility(it) }
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorProgressBar(binding.contactPickerScreenProgress, ESetting.ColorBrandTint)
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)

        // Only the key's presence is checked in onCreate; the value is never read.
        stateBundle.putString("ContactPickerScreenSCREEN_STATE", "x")

        stateBundle.putParcelable("ContactPickerScreenRECYCLER_STATE", binding.contactPickerScreenRecycler.layoutManager?.onSaveInstanceState())
    }


    private fun onContactClicked(contact: AndroidContact) {
        dismissWithObjectResult(Result(createBundle, contact))
    }


    /**
     * Carries the original creation bundle alongside the picked contact.
     */
    class Result(val createBundle: Bundle, val androidContact: AndroidContact)

}
