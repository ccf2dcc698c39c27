/*
 * Lets the user pick Android contacts as favorites and shows each pick twice: as a chip in a
 * search field and as selection state in a list. The shared selection lives in
 * presenter.adapterState.selectedContacts. Chip deletions and list clicks both edit it, then tell
 * the adapter which contact id changed. Text typed into the chips view becomes the presenter's
 * search query, and the presenter's visible-layout stream decides whether the progress bar, an
 * empty message or the list shows. onCreate must run before onStart, because it creates the
 * adapter that onStart subscribes.
 */
package com.lanvino.voip.ui.shared.pickers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.lanvino.common.androidcontacts.AndroidContact
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.FavoritePickerScreenBinding
import com.lanvino.common.modules.BriaGraph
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

class FavoritePickerScreen : AbstractScreen<FavoritePickerPresenter, FavoritePickerScreenBinding>() {

    companion object {
        /**
         * The presence of this key in the bundle, not its value, tells onCreate that the screen is
         * being restored rather than opened fresh.
         */
        private const val SCREEN_STATE = "FavoritePickerScreenSCREEN_STATE"
        private const val RECYCLER_STATE = "FavoritePickerScreenRECYCLER_STATE"
    }

    /**
     * Only id is in the primary constructor, so equality and hashing use the contact id alone; two
     * entries built separately for the same contact compare equal even though contact and name are
     * set afterwards.
     */
    data class ChipEntry(val id: String) : com.seraphim.chips.ChipEntry {
        lateinit var contact: AndroidContact
        lateinit var contactDisplayName: String
        override fun getDisplayName(): String = contactDisplayName
        /**
         * A contact without an avatar string yields a null Uri.
         */
        override fun getAvatarUri(): Uri? = contact.avatarUri?.let { Uri.parse(it) }
        override fun getPreloadedBitmap(context: Context): Bitmap? = null //we're not using this
    }

    private lateinit var adapter: FavoritePickerAdapter

    private val branding: Branding
        get() = BriaGraph.branding

    private val sipBuddies: SipBuddies
        get() = BriaGraph.sipBuddies

    /**
     * onContactClicked detaches this listener while it adds or removes chips itself, so these
     * callbacks only handle changes made in the chips view.
     */
    private val chipsListener = object : ChipsListener<ChipEntry> {
        override fun onChipDeleted(chip: Chip<ChipEntry>?) {
            chip?.entry?.apply {
                presenter.adapterState.apply {
                    // The contact is matched by contactId, and the set is replaced with a filtered
                    // copy rather than changed in place.
                    selectedContacts = selectedContacts.filterNot { chip.entry.id == it.contactId }.toMutableSet()
                }
                // Here id is the ChipEntry id, which is the removed contact's contactId.
                adapter.selectionStateChangedFor(id)
            }
        }
        // Clears the typed search text once a chip is added.
        override fun onChipAdded(chip: Chip<ChipEntry>) { binding.favoritePickerScreenChipsView.text = "" }
        override fun onTextChanged(text: CharSequence) { presenter.searchQuery = text.toString() }
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if(actionId== EditorInfo.IME_ACTION_DONE) {
                submitData()
            }
            // Returning false leaves the editor action unconsumed, even after submitting.
            return false
        }
    }

    override fun getTitle(): String = getString(R.string.tAddFavorites)
    override fun getPresenterClass(): Class<out FavoritePickerPresenter> = FavoritePickerPresenter::class.java
    override fun getMenuId(): Int = R.menu.picker_screen_menu
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): FavoritePickerScreenBinding =
            FavoritePickerScreenBinding.inflate(inflater)
    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)

        adapter.onStart(mStartStopDisposables)

        presenter.getVisibleLayout().subscribeOnStart(mStartStopDisposables) { show ->
            binding.favoritePickerScreenProgress.setVisible(show == FavoritePickerPresenter.ShowInUI.Progress)
            // Only the two empty states show the no-data text, each with its own message; every
            // other state hides it.
            when(show) {
                FavoritePickerPresenter.ShowInUI.EmptyNoContacts -> {
                    binding.favoritePickerScreenNoData.setText(R.string.tContactsEmpty)
                    binding.favoritePickerScreenNoData.setVisible(true)
                }
                FavoritePickerPresenter.ShowInUI.EmptyNoMatches -> {
                    binding.favoritePickerScreenNoData.setText(R.string.tNoMatchesFound)
                    binding.favoritePickerScreenNoData.setVisible(true)
                }
                else -> binding.favoritePickerScreenNoData.setVisible(false)
            }
            binding.favoritePickerScreenRecycler.setVisible(show == FavoritePickerPresenter.ShowInUI.Recycler)
        }

        presenter.isIndexerVisible().subscribeOnStart(mStartStopDisposables) {it ->
            binding.favoritePickerScreenRecycler.setAlphabetIndexerVisibility(it)
        }

    }
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorProgressBar(binding.favoritePickerScreenProgress, ESetting.ColorBrandTint)
    }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // bundle must be non-null here. Without SCREEN_STATE the presenter is reset; with it, the
        // earlier selection and search query are kept.
        if(bundle!!.containsKey(SCREEN_STATE).not()) {
            presenter.cleanSlate()
        }
        binding.favoritePickerScreenRecycler.colorFastRecycler()
        /* set up chips view */
        binding.favoritePickerScreenChipsView.apply {
            this.mode = ChipsView.Mode.ONLY_SUGGESTIONS
            setHint(R.string.tSearch)
            text = presenter.searchQuery
            /* add selected */
            presenter.adapterState.selectedContacts.forEach {
                val chipEntry = createChipEntry(it)
                addChip(chipEntry)
            }
            setChipsListener(chipsListener)
        }
        /* set up adapter */
        binding.favoritePickerScreenRecycler.layoutManager = PatchedLinearLayoutManager(activity)
        adapter = FavoritePickerAdapter(
            adapterState = presenter.adapterState,
            dataFlowable = presenter.data,
            onItemClicked = this::onContactClicked,
            sipBuddies = sipBuddies,
            branding = branding
        )
        binding.favoritePickerScreenRecycler.adapter = adapter
        // Restores the list's scroll position saved by onSaveState.
        binding.favoritePickerScreenRecycler.layoutManager?.onRestoreInstanceState(
            bundle.getParcelable(
                RECYCLER_STATE
            )
        )
    }
    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        // The string is a marker; only the key's presence is checked.
        stateBundle.putString(SCREEN_STATE, "x")
        stateBundle.putParcelable(RECYCLER_STATE, binding.favoritePickerScreenRecycler.layoutManager?.onSaveInstanceState())
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Done from the menu submits the same way as the keyboard's Done action.
            R.id.picker_screen_menu_item_done -> {
                submitData()
                return true
            }
        }
        return super.onMenuItemClick(menuItem)
    }

    override fun onPresenterEvent(e: PresenterEvent) {
    }

    /**
     * Toggles one contact. An unselected contact is added as a chip, and the search is cleared. A
     * selected one is removed. Example: with 20 already selected, clicking a new contact only
     * shows a snackbar, reattaches the listener and returns, so the set never grows past 20 this
     * way.
     */
    private fun onContactClicked(contact: AndroidContact) {
        val chipEntry = createChipEntry(contact)
        binding.favoritePickerScreenChipsView.setChipsListener(null)
        presenter.adapterState.apply {
            // Membership is decided by contactId, not by object identity.
            if (selectedContacts.none { it.contactId == contact.contactId }) {
                if(selectedContacts.size >= 20) {
                    Snackbar.make(layout, R.string.tMaximumSelectionsReached, Snackbar.LENGTH_SHORT).show()
                    binding.favoritePickerScreenChipsView.setChipsListener(chipsListener)
                    return
                }
                selectedContacts.add(contact)
                binding.favoritePickerScreenChipsView.addChip(chipEntry)
                binding.favoritePickerScreenChipsView.text = ""
                // The presenter query is cleared separately, because the chips listener is
                // detached and onTextChanged will not report the empty text.
                presenter.searchQuery = ""
            } else {
                selectedContacts = selectedContacts.filterNot { it.contactId == contact.contactId }.toMutableSet()
                // Works with a newly built entry because ChipEntry equality depends only on the
                // id.
                binding.favoritePickerScreenChipsView.removeChipBy(chipEntry)
            }
        }
        // The adapter refreshes only the row for this contact.
        adapter.selectionStateChangedFor(contact.contactId)
        binding.favoritePickerScreenChipsView.setChipsListener(chipsListener)
    }

    /**
     * The display name is copied as a String when the chip is built.
     */
    private fun createChipEntry(androidContact: AndroidContact) = ChipEntry(androidContact.contactId).apply {
        contact = androidContact
        contactDisplayName = androidContact.nameForDisplay.toString()
    }

    private fun submitData() {
        // An empty selection is rejected with a snackbar, and the screen stays open.
        if(presenter.adapterState.selectedContacts.isEmpty()) {
            Snackbar.make(layout, R.string.tPleaseSelectAContact, Snackbar.LENGTH_SHORT).show()
            return
        }

        // The success toast depends on the presenter's result, but the dialog is dismissed in
        // either case.
        if(presenter.addSelectedContactsToFavorites()) {
            toastShort(R.string.tFavoriteAddSuccess)
        }
        dismissScreenHolderDialog()
    }
}
