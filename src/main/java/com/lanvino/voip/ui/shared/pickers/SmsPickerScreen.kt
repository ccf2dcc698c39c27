/*
 * Lets the user choose SMS recipients, either by tapping contacts in a list or by typing a number
 * and pressing the editor action, and returns the chosen phone numbers to the caller. The
 * presenter owns the state: the current selection is read with blockingFirst and replaced with
 * onNext, and the search query is assigned directly. The chips view and the adapter's selection
 * marks are kept in step with that selection by hand. During programmatic chip changes the chips
 * listener is detached so its callbacks don't update the selection a second time. onCreate
 * restores or resets state, onStart binds presenter streams to views, and the done menu item
 * publishes the result.
 */
package com.lanvino.voip.ui.shared.pickers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.TextView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.SmsPickerScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.colorFastRecycler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.voip.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.seraphim.chips.Chip
import com.seraphim.chips.ChipEntry
import com.seraphim.chips.ChipsListener
import com.seraphim.chips.ChipsView

class SmsPickerScreen : AbstractScreen<SmsPickerPresenter, SmsPickerScreenBinding>() {

    companion object {

        /**
         * Bundle key read in onCreate; when it is absent, cleanSlate receives null instead of a
         * limit.
         */
        const val MAX_NUMBER_OF_CHOICES = "max_number_of_choices"

        /**
         * Key under which the selected phone numbers are published in the result Bundle,
         * as an ArrayList.
         */
        const val SELECTED_NUMBERS = "selected_numbers"

        /**
         * Marker key: only its presence is checked, to tell a restored screen from a new one.
         */
        private const val SCREEN_STATE = "SmsPickerScreenSCREEN_STATE"
        /**
         * Holds the recycler layout manager's saved scroll state between onSaveState and onCreate.
         */
        private const val RECYCLER_STATE = "SmsPickerScreenRECYCLER_STATE"

    }

    private lateinit var adapter: SmsPickerAdapter
    /**
     * The same Bundle passed to onCreate; submitData adds the result to it and publishes it, so
     * any input keys it held go out with the result.
     */
    private lateinit var mBundle: Bundle

    private val branding: Branding
        get() {
            return BriaGraph.branding
        }

    override fun getPresenterClass(): Class<out SmsPickerPresenter> {
        return SmsPickerPresenter::class.java
    }

    override fun getTitle(): String? {
        return getString(R.string.tSelectContact)
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): SmsPickerScreenBinding? {
        return SmsPickerScreenBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?): Unit {
        super.onCreate(savedInstanceState)

        // onCreate requires a non-null bundle, because the !! here throws on null.
        mBundle = savedInstanceState!!

        // A restored screen keeps the presenter's selection and query, while a new one resets them
        // once.
        if (!savedInstanceState.containsKey(SCREEN_STATE) ) {
            // no saved screen state, so the presenter starts from a clean slate
            presenter.cleanSlate(
                    if (savedInstanceState.containsKey(MAX_NUMBER_OF_CHOICES)) savedInstanceState.getInt(MAX_NUMBER_OF_CHOICES) else null)
        }

        binding.smsPickerScreenRecycler.colorFastRecycler()
        binding.smsPickerScreenChipsView.setMode(ChipsView.Mode.ONLY_SUGGESTIONS)
        binding.smsPickerScreenChipsView.setHint(R.string.hintSearchSmsContacts)
        binding.smsPickerScreenChipsView.setText(presenter.searchQuery)

        // Chips are rebuilt from the current selection before the listener is attached, so
        // onChipAdded doesn't run for them.
        for (item in presenter.selectedItems.blockingFirst()) {
            val chipEntry = createChipEntry(item)
            binding.smsPickerScreenChipsView.addChip(chipEntry)
        }
        binding.smsPickerScreenChipsView.setChipsListener(chipsListener)

        binding.smsPickerScreenRecycler.layoutManager = PatchedLinearLayoutManager(activity)
        adapter = SmsPickerAdapter(presenter.cachedData, presenter.data, ::onItemClicked, branding)
        binding.smsPickerScreenRecycler.adapter = adapter
        // getParcelable returns null when no scroll state was saved.
        binding.smsPickerScreenRecycler.layoutManager?.onRestoreInstanceState(savedInstanceState.getParcelable(RECYCLER_STATE))
    }

    override fun onStart(outState: Bundle?) {
        super.onStart(outState)
        // Adapter subscriptions share the screen's start/stop disposables, so both are cleared
        // together when the screen stops.
        adapter.onStart(mStartStopDisposables)

        // Each layout state sets every view: the progress bar shows only for Progress, the list
        // only for Recycler, and the no-data text only for the three empty states, each with its
        // own message.
        presenter.visibleLayout.subscribeOnStart(mStartStopDisposables) {
            binding.smsPickerScreenProgress.setVisible(it == SmsPickerPresenter.ShowInUI.Progress)
            when (it) {
                SmsPickerPresenter.ShowInUI.EmptyNoContacts -> {
                    binding.smsPickerScreenNoData.setText(R.string.tContactsEmpty)
                    binding.smsPickerScreenNoData.setVisible(true)
                }
                SmsPickerPresenter.ShowInUI.EmptyNoMatches -> {
                    binding.smsPickerScreenNoData.setText(R.string.tNoMatchesFound)
                    binding.smsPickerScreenNoData.setVisible(true)
                }
                SmsPickerPresenter.ShowInUI.EmptyPermissionIsMissing -> {
                    binding.smsPickerScreenNoData.setText(R.string.tContactsNoPermission)
                    binding.smsPickerScreenNoData.setVisible(true)
                }
                else -> {
                    binding.smsPickerScreenNoData.setVisible(false)
                }
            }
            binding.smsPickerScreenRecycler.setVisible(it == SmsPickerPresenter.ShowInUI.Recycler)
        }


        presenter.isIndexerVisible.subscribeOnStart(mStartStopDisposables) {
            binding.smsPickerScreenRecycler.setAlphabetIndexerVisibility(it)
        }
    }

    override fun recolorViews(brand: Branding) {
        super.recolorViews(brand)
        brand.colorProgressBar(binding.smsPickerScreenProgress, ESetting.ColorBrandTint)
    }

    /**
     * Handles chip changes made by the user in the chips view.
     */
    private val chipsListener = object : ChipsListener<SmsChipEntry> {
        override fun onChipAdded(chipEntry: Chip<SmsChipEntry>) {
            // Once a chip is added, the typed search text is cleared.
            binding.smsPickerScreenChipsView.setText("")
        }

        override fun onChipDeleted(chip: Chip<SmsChipEntry>?) {
            val chipEntry = chip?.entry ?: return
            // Removal is by id, so every selected item sharing the chip's id is dropped, and the
            // list row is unmarked.
            val updatedSelectedItems = presenter.selectedItems.blockingFirst().filter { it.id != chipEntry.item.id }

            presenter.selectedItems.onNext(updatedSelectedItems)
            adapter.unselect(chipEntry.item)
        }

        override fun onTextChanged(charSequence: CharSequence) {
            presenter.searchQuery = charSequence.toString()
        }

        // Turns acceptable free text into a literal recipient. It always returns false, whether or
        // not a chip was added.
        override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (SmsPickerPresenter.freeTextOkAsRecipient(binding.smsPickerScreenChipsView.text)) {
                val freeTextAsItem = SmsPickerPresenter.Item.literal(binding.smsPickerScreenChipsView.getText().toString(),
                        activity::getString)
                val selectedItems = presenter.selectedItems.blockingFirst()
                // This duplicate check uses Item equality, not the id comparison used elsewhere.
                if (selectedItems.contains(freeTextAsItem)) {
                    Snackbar.make(layout, R.string.tSmsPickerNumberAlreadySelected, BaseTransientBottomBar.LENGTH_SHORT).show()
                    return false
                }

                // For example, with a limit of 3 and 3 items already selected, a fourth is refused
                // with a snackbar.
                if (selectedItems.size >= presenter.maxNumberOfSelectedItems) {
                    Snackbar.make(layout, R.string.tMaximumSelectionsReached, BaseTransientBottomBar.LENGTH_SHORT).show()
                    return false
                }
                presenter.selectedItems.onNext(selectedItems + freeTextAsItem)
                // listener is detached so that adding the chip doesn't trigger its callbacks
                binding.smsPickerScreenChipsView.setChipsListener(null)
                binding.smsPickerScreenChipsView.addChip(createChipEntry(freeTextAsItem))
                binding.smsPickerScreenChipsView.setText("")
                presenter.searchQuery = ""
                binding.smsPickerScreenChipsView.setChipsListener(this)
            }

            return false
        }
    }

    /**
     * Toggles an item. If its id is already selected it is removed; otherwise it is added if the
     * limit allows. The listener is reattached on every exit path, including the early return.
     */
    private fun onItemClicked(item: SmsPickerPresenter.Item) {
        val chipEntry = createChipEntry(item)

        // listener is detached so that chip changes made here don't trigger its callbacks
        binding.smsPickerScreenChipsView.setChipsListener(null)

        val itemUntouchable = presenter.selectedItems.blockingFirst().any { it.id == item.id }
        if (!itemUntouchable) {
            if (presenter.selectedItems.blockingFirst().size >= presenter.maxNumberOfSelectedItems) {
                Snackbar.make(layout, R.string.tMaximumSelectionsReached, BaseTransientBottomBar.LENGTH_SHORT).show()
                binding.smsPickerScreenChipsView.setChipsListener(chipsListener)
                return
            }
            val selectedItems = presenter.selectedItems.blockingFirst()
            presenter.selectedItems.onNext(selectedItems + item)

            binding.smsPickerScreenChipsView.addChip(chipEntry)
            adapter.select(item)
            binding.smsPickerScreenChipsView.setText("")
            presenter.searchQuery = ""
        } else {
            val selectedItems = presenter.selectedItems.blockingFirst()
            val updatedSelectedItems = selectedItems.filter { it.id != item.id }
            presenter.selectedItems.onNext(updatedSelectedItems)

            adapter.unselect(item)
            // A freshly created entry finds the existing chip because SmsChipEntry equality
            // compares only item ids.
            binding.smsPickerScreenChipsView.removeChipBy(chipEntry)
        }

        binding.smsPickerScreenChipsView.setChipsListener(chipsListener)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // The stored value is arbitrary; onCreate checks only that the key exists.
        outState.putString(SCREEN_STATE, "x")
        outState.putParcelable(RECYCLER_STATE, binding.smsPickerScreenRecycler.layoutManager?.onSaveInstanceState())
    }

    /**
     * Adapts a presenter Item to the chips library. Equality and hashCode use only the item id, so
     * two entries for the same id count as the same chip.
     */
    private class SmsChipEntry(val item: SmsPickerPresenter.Item) : ChipEntry {
        /**
         * Set by createChipEntry; getDisplayName throws if this is read before it is assigned.
         */
        lateinit var chipDisplayName: String

        override fun getDisplayName() = chipDisplayName

        override fun getAvatarUri(): Uri? {
            val avatar = item.avatar
            // Only an Avatar.Uri yields a URI; any other avatar kind gives null.
            val avatarUriString = (avatar as? Avatar.Uri)?.uri
            val avatarUri =
                    if (avatarUriString != null) Uri.parse(avatarUriString) else null
            return avatarUri
        }

        /**
         * Returning null leaves avatar loading to the URI from getAvatarUri.
         */
        override fun getPreloadedBitmap(context: Context?): Bitmap? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SmsChipEntry

            if (item.id != other.item.id) return false

            return true
        }

        override fun hashCode(): Int {
            return item.id.hashCode()
        }
    }

    private fun createChipEntry(item: SmsPickerPresenter.Item): SmsChipEntry {
        return SmsChipEntry(item).apply {
            // The chip label is the item's topLine text.
            chipDisplayName = item.topLine.toString()
        }
    }


    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Only the done item is handled here; other menu items go to the base class.
        if (menuItem.getItemId() == R.id.picker_screen_menu_item_done) {
            submitData()
            return true
        }
        return super.onMenuItemClick(menuItem)
    }

    private fun submitData() {
        // With nothing selected, a snackbar asks for a contact and no result is published.
        if (presenter.selectedItems.blockingFirst().isEmpty()) {
            Snackbar.make(layout, R.string.tPleaseSelectAContact, BaseTransientBottomBar.LENGTH_SHORT).show()
            return
        }
        // The presenter converts the selected items to phone number objects, which are copied into
        // an ArrayList for the parcelable list.
        val phoneNumbers = presenter.convertSelectedItemsToPhoneNumberObjects()

        mBundle.putParcelableArrayList(SELECTED_NUMBERS, ArrayList(phoneNumbers))
        publishResult(mBundle)

        // The screen closes only after the result is published.
        dismissScreenHolderDialog()
    }


    override fun getMenuId(): Int {
        return R.menu.picker_screen_menu
    }

    /**
     * This screen reacts to no presenter events.
     */
    override fun onPresenterEvent(eventType: PresenterEvent) {}

}
