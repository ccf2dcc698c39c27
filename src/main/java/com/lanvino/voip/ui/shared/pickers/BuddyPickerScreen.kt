/*
 * Lets the user pick one or more buddies from a filterable, searchable list and hands the choice
 * back to the caller. Launch arguments seed the presenter only on first creation; after that the
 * presenter's own state is reused. The selection lives in presenter.adapterState.selectedBuddies,
 * and both the chips view and the list adapter mirror it. A tap on a row either returns a single
 * buddy at once or toggles that buddy's chip. Subscriptions are opened in onStart and end through
 * mStartStopDisposables and presenter.unsubscribe in onStop.
 */
package com.lanvino.voip.ui.shared.pickers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView

import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ChatParticipantKey
import com.lanvino.common.customelements.internal.SpinnerUtils
import com.lanvino.common.databinding.BuddyPickerScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.Optional
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.voip.R
import com.google.android.material.snackbar.Snackbar
import com.seraphim.chips.Chip
import com.seraphim.chips.ChipsListener
import com.seraphim.chips.ChipsView

class BuddyPickerScreen : AbstractScreen<BuddyPickerPresenter, BuddyPickerScreenBinding>() {
    companion object {
        /**
         * Argument keys that callers put in the launch bundle, read in onCreate.
         */
        const val MAX_NUMBER_OF_CHOICES = "max_number_of_choices"
        const val BUDDY_TYPE = "BUDDY_TYPE"
        const val ALREADY_PRESENT_PARTICIPANTS = "present"
        const val KEY_OPAQUE_PAYLOAD_BUNDLE = "KEY_OPAQUE_PAYLOAD_BUNDLE"
        /**
         * Only the presence of this key is checked: it marks a restored screen, so onCreate skips
         * cleanSlate and keeps the presenter's existing selection and filters.
         */
        private const val SCREEN_STATE = "BuddyPickerScreenSCREEN_STATE"
        private const val RECYCLER_STATE = "BuddyPickerScreenRECYCLER_STATE"
    }

    /**
     * Only key is a constructor property, so equality and hashCode depend on the participant key
     * alone. A fresh entry built for the same buddy therefore equals the chip already shown, which
     * onItemClicked relies on when calling removeChipBy. The lateinit fields must be set before
     * use, as createChipEntry does.
     */
    data class ChipEntry(val key: ChatParticipantKey) : com.seraphim.chips.ChipEntry {
        lateinit var buddy: Buddy
        lateinit var buddyDisplayName: String
        override fun getDisplayName() = buddyDisplayName

        /**
         * Only XMPP buddies supply a preloaded bitmap; every other buddy type yields null.
         */
        override fun getPreloadedBitmap(context: Context?): Bitmap? {
            return (buddy as? XmppBuddy)?.avatarIcon
        }

        /**
         * Only SIP buddies with a contact photo string yield a URI; all other cases give null.
         */
        override fun getAvatarUri(): Uri? = (buddy as? SipBuddy)?.contact?.photoUri?.let { Uri.parse(it) }
    }

    private lateinit var adapter : BuddyPickerAdapter
    /**
     * Returned unchanged in Result, and written back in onSaveState so it survives recreation.
     */
    private var mOpaquePayload: Bundle? = null
    /**
     * Launch bundle kept so it can be returned to the caller as Result.originalBundle.
     */
    private lateinit var mBundle: Bundle

    private val branding: Branding
        get() = BriaGraph.branding

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The screen requires a bundle; a null one throws here.
        mBundle = bundle!!
        mOpaquePayload = bundle.getBundle(KEY_OPAQUE_PAYLOAD_BUNDLE)
        if (!bundle.containsKey(SCREEN_STATE)) {
            val buddyType = Optional.fromNullable(bundle.getSerializable(BUDDY_TYPE) as? Class<out Buddy>)
            val alreadyPresent = bundle.getStringArrayList(ALREADY_PRESENT_PARTICIPANTS)
            // Stays null when the key is absent, because getInt would otherwise report 0.
            val maxNumberOfChoices = if (bundle.containsKey(MAX_NUMBER_OF_CHOICES)) bundle.getInt(MAX_NUMBER_OF_CHOICES) else null
            presenter.cleanSlate(buddyType, alreadyPresent, maxNumberOfChoices)
        }

        val buddyPickerScreenRecycler = binding.buddyPickerScreenRecycler
        buddyPickerScreenRecycler.colorFastRecycler()

        // Entry order defines the positions used below: 0 means all buddies and 1 means online
        // only.
        SpinnerUtils.populateSpinner(binding.buddyPickerScreenSpinner, *arrayOf(getString(R.string.tDisplayAllBuddies), getString(R.string.tDisplayOnlyOnlineBuddies)))
        val buddyAvailability = presenter.buddyAvailability
        val position =
                when (buddyAvailability) {
                    BuddyAvailability.All -> 0
                    BuddyAvailability.Online -> 1
                }
        val spinner = binding.buddyPickerScreenSpinner
        // Selects only an index that exists in the spinner and differs from the current one, so an
        // unchanged selection is not re-applied.
        if (position >= 0 && position < spinner.adapter.count && position != spinner.selectedItemPosition) {
            spinner.setSelection(position)
        }

        SpinnerUtils.setSpinnerListener(binding.buddyPickerScreenSpinner, object: SpinnerUtils.OnItemSelectedAdapter() {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Any position other than 1 falls back to All.
                val buddyAvailability = if (position == 1) BuddyAvailability.Online else BuddyAvailability.All
                presenter.setOnlineStatusFilter(buddyAvailability)
            }
        })

        binding.buddyPickerScreenChipsView.apply {
            mode = ChipsView.Mode.ONLY_SUGGESTIONS
            setHint(R.string.tSearch)
            // Restores the query held by the presenter, so a recreated screen keeps its search
            // text.
            text = presenter.searchQuery
        }

        // Rebuilds a chip for each buddy already selected in the presenter before the listener is
        // attached.
        presenter.adapterState.selectedBuddies.forEach {
            binding.buddyPickerScreenChipsView.addChip(createChipEntry(it))
        }

        binding.buddyPickerScreenChipsView.setChipsListener(chipsListener)

        binding.buddyPickerScreenRecycler.apply {
            layoutManager = PatchedLinearLayoutManager(activity)
        }

        // The adapter shares presenter.adapterState, so changes to selectedBuddies made here are
        // visible to it. selectionStateChangedFor tells it which key to redraw.
        adapter = BuddyPickerAdapter(presenter.adapterState, presenter.data, this::onItemClicked, branding)

        binding.buddyPickerScreenRecycler.adapter = adapter

        (binding.buddyPickerScreenRecycler.layoutManager)?.onRestoreInstanceState(bundle.getParcelable(RECYCLER_STATE))
    }

    //<editor-fold desc="Lifecycle">
    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)

        // Paired with unsubscribe in onStop.
        presenter.subscribe(this)

        adapter.onStart(mStartStopDisposables)

        // Both empty states show the no-data text with their own message. Any other state hides
        // that text, and the list shows only for Recycler.
        subscribeOnStart(presenter.visibleLayout, mStartStopDisposables) { showInUI ->
            when (showInUI) {
                BuddyPickerPresenter.ShowInUI.EmptyNoBuddies -> {
                    binding.buddyPickerScreenNoData.setText(R.string.tBuddiesEmpty)
                    binding.buddyPickerScreenNoData.setVisible(true)

                }
                BuddyPickerPresenter.ShowInUI.EmptyNoMatches -> {
                    binding.buddyPickerScreenNoData.setText(R.string.tNoMatchesFound)
                    binding.buddyPickerScreenNoData.setVisible(true)
                }
                else -> {
                    binding.buddyPickerScreenNoData.setVisible(false)
                }
            }
            binding.buddyPickerScreenRecycler.setVisible(showInUI == BuddyPickerPresenter.ShowInUI.Recycler)
        }

        // An empty query shows the alphabet indexer and scrolls back to the top of the full list.
        subscribeOnStart(presenter.isSearchQuarryEmpty(), mStartStopDisposables) { isEmpty ->
            binding.buddyPickerScreenRecycler.setAlphabetIndexerVisibility(isEmpty)
            if (isEmpty) {
                binding.buddyPickerScreenRecycler.scrollToPosition(0)
            }
        }

    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        stateBundle.putBundle(KEY_OPAQUE_PAYLOAD_BUNDLE, mOpaquePayload)
        // The value is irrelevant; onCreate only checks that the key exists.
        stateBundle.putString(SCREEN_STATE, "x")
        // Scroll position is restored by the layout manager at the end of onCreate.
        stateBundle.putParcelable(RECYCLER_STATE, binding.buddyPickerScreenRecycler.layoutManager?.onSaveInstanceState())
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        //Nothing
    }

    override fun getTitle(): String = activity.getString(R.string.tAddParticipant)


    override fun getMenuId() = R.menu.picker_screen_menu

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // The Done menu item submits the current selection; other items go to the base class.
        if (menuItem.itemId == R.id.picker_screen_menu_item_done) {
            submitData()
            return true
        }
        return super.onMenuItemClick(menuItem)
    }
    //</editor-fold>

    //<editor-fold desc="Chips">
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = BuddyPickerScreenBinding.inflate(inflater)

    override fun getPresenterClass() = BuddyPickerPresenter::class.java

    /**
     * Keeps presenter state in step with user edits in the chips field. onItemClicked detaches
     * this listener while it changes chips itself.
     */
    private val chipsListener = object : ChipsListener<ChipEntry?> {
        override fun onChipDeleted(chip: Chip<ChipEntry?>?) {
            val entry = chip?.entry
            entry?.let {
                //buddy picker (chips view) chip has been removed, adapter need to know about it
                presenter.adapterState.selectedBuddies = presenter.adapterState.selectedBuddies.filterNot { it.chatParticipantKey == entry.key }.toMutableSet()
                adapter.selectionStateChangedFor(entry.key)
            }
        }

        override fun onTextChanged(text: CharSequence) {
            val searchQuery = text.toString()
            presenter.setSearchQuery(searchQuery)
        }

        override fun onChipAdded(chip: Chip<ChipEntry?>) {
            // Clears the typed search text whenever a chip is added.
            binding.buddyPickerScreenChipsView.text = ""
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitData()
            }
            // Returning false leaves the action for the editor to handle as well.
            return false // do not consume
        }
    }

    private fun submitData() {
        // At least one buddy must be selected; otherwise the user sees a snackbar and the screen
        // stays open.
        if (presenter.adapterState.selectedBuddies.isEmpty()) {
            Snackbar.make(layout, R.string.tPleaseSelectAContact, Snackbar.LENGTH_SHORT).show()
            return
        }
        dismissWithObjectResult(Result(presenter.adapterState.selectedBuddies.toList(), mBundle, mOpaquePayload))
    }

    /**
     * Requires network. With nothing selected yet, the presenter's shouldSubmit can return the
     * tapped buddy at once. Otherwise the tap adds or removes that buddy's chip.
     */
    private fun onItemClicked(item: BuddyPickerPresenter.Item) {
        if (!presenter.isNetworkAvailable) {
            Snackbar.make(layout, R.string.tNoInternetConnection, Snackbar.LENGTH_SHORT).show()
            return
        }
        if (presenter.adapterState.selectedBuddies.isEmpty() && presenter.shouldSubmit(item)) {
            dismissWithObjectResult(Result(listOf(item.buddy), mBundle, mOpaquePayload))
            return
        }
        val entry = createChipEntry(item.buddy)

        // Detached so programmatic chip and text changes are not treated as user edits. It is
        // reattached on both exits below: the limit return and the normal end.
        binding.buddyPickerScreenChipsView.setChipsListener(null)
        if (presenter.adapterState.selectedBuddies.none { it.chatParticipantKey == item.buddy.chatParticipantKey }) {
            // Adding stops at the limit. For example, with a maximum of 3 and 3 already chosen, a
            // fourth tap only shows a snackbar.
            if (presenter.adapterState.selectedBuddies.size >= presenter.maxNumberOfSelectedBuddies) {
                Snackbar.make(layout, R.string.tMaximumSelectionsReached, Snackbar.LENGTH_SHORT).show()
                binding.buddyPickerScreenChipsView.setChipsListener(chipsListener)
                return
            }
            presenter.adapterState.selectedBuddies.add(item.buddy)
            binding.buddyPickerScreenChipsView.addChip(entry)
            binding.buddyPickerScreenChipsView.text = ""
            // Clears the presenter's query too, so the list returns to its unfiltered state after
            // a pick.
            presenter.setSearchQuery("")
            // The first selected buddy is recorded when the set grows from 0 to 1 and cleared when
            // it drops back to 0.
            if (presenter.adapterState.selectedBuddies.size == 1) {
                presenter.setFirstSelectedBuddy(item.buddy)
            }
        } else {
            // Removal matches on participant key, not object identity.
            presenter.adapterState.selectedBuddies = presenter.adapterState.selectedBuddies.filter { it.chatParticipantKey != item.buddy.chatParticipantKey }.toMutableSet()
            binding.buddyPickerScreenChipsView.removeChipBy(entry)

            if (presenter.adapterState.selectedBuddies.isEmpty()) {
                presenter.setFirstSelectedBuddy(null)
            }
        }
        // Runs after either branch so the tapped row redraws with its new selection state.
        adapter.selectionStateChangedFor(item.buddy.chatParticipantKey)
        binding.buddyPickerScreenChipsView.setChipsListener(chipsListener)
    }

    private fun createChipEntry(buddy: Buddy): ChipEntry {
        // Fills both lateinit fields, so the entry is safe to hand to the chips view.
        return ChipEntry(buddy.chatParticipantKey).apply {
            this.buddy = buddy
            buddyDisplayName = buddy.formattedNames.nameForDisplay
        }
    }
    //</editor-fold>

    class Result(val buddies: Collection<Buddy>, val originalBundle: Bundle, val opaquePayload: Bundle?)
}
