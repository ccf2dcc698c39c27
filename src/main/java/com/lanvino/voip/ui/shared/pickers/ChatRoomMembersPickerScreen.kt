/*
 * A member picker screen: the user selects buddies for a chat room from a filterable list, and
 * each selection is mirrored as a chip in a search field. On first creation, onCreate seeds the
 * presenter from the arguments bundle, then wires up the availability spinner, the chips view and
 * the recycler adapter. The selected-key set in presenter.adapterState is shared by list clicks,
 * chip deletions and the adapter, and every change to it is followed by
 * adapter.selectionStateChangedFor. Submitting publishes a Result and dismisses the holder dialog,
 * but only if at least one buddy is selected.
 */
package com.lanvino.voip.ui.shared.pickers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.customelements.internal.SpinnerUtils
import com.lanvino.common.databinding.ChatRoomMembersPickerScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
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

open class ChatRoomMembersPickerScreen :
    AbstractScreen<ChatRoomMembersPickerPresenter, ChatRoomMembersPickerScreenBinding>() {

    /**
     * Assigned in onCreate, so onStart and the click and chip handlers depend on onCreate having
     * run first.
     */
    private lateinit var adapter: ChatRoomMembersPickerAdapter
    private val branding: Branding
        get() = BriaGraph.branding

    override fun onPresenterEvent(event: PresenterEvent) {
        val updatesEvent = event.type as ChatRoomMembersPickerPresenter.Event
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ChatRoomMembersPickerScreenBinding {
        return ChatRoomMembersPickerScreenBinding.inflate(inflater)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // SCREEN_STATE is written only by onSaveState, so if it is absent this is a fresh start.
        // Only then are the launch arguments pushed into the presenter; on a restore, the
        // presenter's existing filter, selection and query are not overwritten. The bundle is
        // asserted non-null.
        if (bundle!!.containsKey(SCREEN_STATE).not()) {
            presenter.setOnlineStatusFilter(BuddyAvailability.All)
            // A missing list becomes an empty set, and duplicate member ids collapse.
            val members: Set<String> =
                bundle.getStringArrayList(CHAT_ROOM_MEMBERS)?.toSet() ?: setOf()
            presenter.setChatRoomsMembers(members)
            val selectedBuddies: List<String> =
                bundle.getStringArrayList(INITIALLY_SELECTED_BUDDIES) ?: listOf()
            presenter.setSelectedBuddies(selectedBuddies)
            presenter.searchQuery = ""

        }
        SpinnerUtils.populateSpinner(
            binding.chatRoomMembersPickerScreenSpinner,
            getString(R.string.tDisplayAllBuddies),
            getString(R.string.tDisplayOnlyOnlineBuddies)
        )
        // These positions must match the order of the two labels passed to populateSpinner above:
        // 0 means all buddies and 1 means online only.
        val selectedPosition = when (presenter.buddyAvailability) {
            BuddyAvailability.Online -> 1
            BuddyAvailability.All -> 0
        }
        // Calls setSelection only for an in-range position that differs from the current one, so
        // the spinner is not reselected needlessly.
        if (selectedPosition >= 0 && selectedPosition < binding.chatRoomMembersPickerScreenSpinner.adapter.count && selectedPosition != binding.chatRoomMembersPickerScreenSpinner.selectedItemPosition) {
            binding.chatRoomMembersPickerScreenSpinner.setSelection(selectedPosition)
        }
        SpinnerUtils.setSpinnerListener(binding.chatRoomMembersPickerScreenSpinner,
            object : SpinnerUtils.OnItemSelectedAdapter() {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Any position other than 0 or 1 falls back to showing all buddies.
                    presenter.setOnlineStatusFilter(
                        when (position) {
                            0 -> BuddyAvailability.All
                            1 -> BuddyAvailability.Online
                            else -> BuddyAvailability.All
                        }
                    )
                }
            })
        binding.chatRoomMembersPickerScreenRecycler.colorFastRecycler()
        binding.chatRoomMembersPickerScreenChipsView.apply {
            mode = ChipsView.Mode.ONLY_SUGGESTIONS
            setHint(R.string.tSearch)
            setText(presenter.searchQuery)
        }
        presenter.selectedBuddies.forEach {
            val chipEntry = createChipEntry(it)
            binding.chatRoomMembersPickerScreenChipsView.addChip(chipEntry)

        }
        binding.chatRoomMembersPickerScreenChipsView.setChipsListener(chipsListener)

        binding.chatRoomMembersPickerScreenRecycler.apply {
            layoutManager = PatchedLinearLayoutManager(activity)
            // The adapter receives the same adapterState object that the click and chip handlers
            // mutate, so it reads the live selection set.
            adapter = ChatRoomMembersPickerAdapter(
                adapterState = presenter.adapterState,
                dataFlowable = presenter.dataFlowable,
                onItemClicked = ::onBuddyClicked,
                branding = branding
            ).also { this@ChatRoomMembersPickerScreen.adapter = it }
        }
        // Restores the scroll position saved in onSaveState. On a fresh start there is no saved
        // entry, so null is passed.
        binding.chatRoomMembersPickerScreenRecycler.layoutManager?.onRestoreInstanceState(bundle.getParcelable<Parcelable>(
            RECYCLER_STATE))
    }


    /**
     * Toggles a buddy's selection and keeps the chip list in step with it. Nothing changes while
     * the presenter reports no network.
     */
    private fun onBuddyClicked(itemBuddy: ChatRoomMembersPickerPresenter.Item.Buddy) {
        if (!presenter.isNetworkAvailable) {
            Snackbar.make(layout, R.string.tNoInternetConnection, Snackbar.LENGTH_SHORT).show()
            return
        }
        val newChipEntry = createChipEntry(itemBuddy.buddy)
        binding.chatRoomMembersPickerScreenChipsView.setChipsListener(null)
        if (itemBuddy.buddyKey !in presenter.adapterState.selectedBuddies) {
            presenter.adapterState.selectedBuddies.add(itemBuddy.buddyKey)
            binding.chatRoomMembersPickerScreenChipsView.addChip(newChipEntry)
            binding.chatRoomMembersPickerScreenChipsView.setText("")
            presenter.searchQuery = ""
        } else {
            presenter.adapterState.selectedBuddies.remove(itemBuddy.buddyKey)
            // A freshly built entry can remove the existing chip because ChipEntry is a data class
            // whose equality uses only key. The lateinit fields sit outside the primary
            // constructor, so two entries for the same key are equal.
            binding.chatRoomMembersPickerScreenChipsView.removeChipBy(newChipEntry)
        }
        // Lets the adapter redraw just this buddy's selected state.
        adapter.selectionStateChangedFor(itemBuddy.buddyKey)
        binding.chatRoomMembersPickerScreenChipsView.setChipsListener(chipsListener)
    }

    private val chipsListener = object : ChipsListener<ChipEntry> {
        override fun onTextChanged(text: CharSequence) {
            // Every keystroke becomes the presenter's search query, which drives the filtered
            // list.
            presenter.searchQuery = text.toString()

        }

        override fun onEditorAction(
            v: TextView?,
            actionId: Int,
            event: KeyEvent?,
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitData()
            }
            return false
        }

        override fun onChipAdded(chip: Chip<ChipEntry>) {
            // Do nothing
        }

        // Fires when the user removes a chip. The buddy's key is dropped from the shared
        // selection, and the adapter is told so that the row's check state matches.
        override fun onChipDeleted(chip: Chip<ChipEntry>?) {
            chip?.entry?.let { chipEntry ->
                presenter.adapterState.selectedBuddies.remove(chipEntry.xmppBuddy.key)
                adapter.selectionStateChangedFor(chipEntry.xmppBuddy.key)
            }
        }
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        // The adapter's subscriptions and the indexer-visibility subscription are added to
        // mStartStopDisposables, the same container passed in both places.
        adapter.onStart(mStartStopDisposables)
        subscribeOnStart(presenter.isIndexerVisible, mStartStopDisposables) { isIndexerVisible ->
            binding.chatRoomMembersPickerScreenRecycler.setAlphabetIndexerVisibility(
                isIndexerVisible
            )
        }
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        // The value is irrelevant; onCreate only checks whether the key is present.
        stateBundle.putString(SCREEN_STATE, "x")
        stateBundle.putParcelable(
            RECYCLER_STATE,
            binding.chatRoomMembersPickerScreenRecycler.layoutManager?.onSaveInstanceState()
        )
    }

    override fun getPresenterClass(): Class<out ChatRoomMembersPickerPresenter> {
        return ChatRoomMembersPickerPresenter::class.java
    }

    override fun getTitle(): String {
        return activity.getString(R.string.tAddMembers)
    }

    override fun getMenuId(): Int = R.menu.picker_screen_menu

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.picker_screen_menu_item_done) {
            submitData()
            return true
        }
        return super.onMenuItemClick(menuItem)
    }

    private fun submitData() {
        // An empty selection shows a prompt and publishes nothing, so the dialog stays open.
        if (presenter.adapterState.selectedBuddies.isEmpty()) {
            Snackbar.make(layout, R.string.tPleaseSelectAContact, Snackbar.LENGTH_SHORT).show()
            return
        }
        // The published list comes from presenter.selectedBuddies as XmppBuddy objects, not from
        // the raw key set in adapterState.
        val result: List<XmppBuddy> = presenter.selectedBuddies
        publishResultObject(Result(result))
        dismissScreenHolderDialog()
    }

    /**
     * Fills in both lateinit fields immediately, because getDisplayName and getPreloadedBitmap
     * read them. Every chip is built here.
     */
    private fun createChipEntry(xmppBuddy: XmppBuddy): ChipEntry {
        return ChipEntry(xmppBuddy.key).apply {
            this.xmppBuddy = xmppBuddy
            this.buddyDisplayName = xmppBuddy.formattedNames.nameForDisplay
        }
    }

    /**
     * Chip payload keyed by participant key. The buddy and display name must be set before the
     * chips view asks for the name or avatar bitmap; getAvatarUri always returns null, so
     * getPreloadedBitmap is where the avatar comes from.
     */
    data class ChipEntry(val key: XmppChatParticipantKey) : com.seraphim.chips.ChipEntry {
        override fun getDisplayName(): String = buddyDisplayName
        override fun getAvatarUri(): Uri? = null

        lateinit var xmppBuddy: XmppBuddy
        lateinit var buddyDisplayName: String

        override fun getPreloadedBitmap(context: Context?): Bitmap? {
            return xmppBuddy.avatarIcon
        }
    }

    companion object {
        /**
         * Argument keys that callers put in the launch bundle: the current room members and the
         * buddies to preselect.
         */
        const val CHAT_ROOM_MEMBERS: String = "CHAT_ROOM_MEMBERS"
        const val INITIALLY_SELECTED_BUDDIES: String = "INITIALLY_SELECTED_BUDDIES"
        private const val RECYCLER_STATE: String = "ChatRoomMembersPickerScreenRECYCLER_STATE"
        private const val SCREEN_STATE: String = "ChatRoomMembersPickerScreenSCREEN_STATE"
    }

    /**
     * Published through publishResultObject when the user confirms a non-empty selection.
     */
    class Result(val buddies: List<XmppBuddy>)
}
