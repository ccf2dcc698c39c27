/*
 * Shows the presenter's developer settings in a list, with an A–Z letter index beside it, and lets
 * the user change them. A tap goes to onItemClick, which either opens a text-entry dialog or asks
 * the presenter to toggle the setting. The dialog is built in createDialog from the ESetting that
 * onItemClick passes in a Bundle. The presenter reports each change as an ITEM_CHANGED event, and
 * the screen only receives these between onStart and onStop. The list's scroll position is kept
 * across state saves through the layout manager's state under KEY_LIST_STATE.
 */
package com.lanvino.voip.ui.main.settings.developer.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.IndexLettersAZ
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.DeveloperSettingsScreenBinding
import com.lanvino.voip.ui.main.settings.developer.settings.DeveloperSettingsPresenter.Events
import com.lanvino.voip.ui.main.settings.developer.settings.DeveloperSettingsPresenter.Item

import androidx.recyclerview.widget.LinearLayoutManager

class DeveloperSettingsScreen : AbstractScreen<DeveloperSettingsPresenter, DeveloperSettingsScreenBinding>() {
    //BRANDING
    private val branding: Branding
        private get() = BriaGraph.branding

    // PRESENTER
    override fun getPresenterClass(): Class<out DeveloperSettingsPresenter>? {
        return DeveloperSettingsPresenter::class.java
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // The cast to Events throws ClassCastException if the event type is of another enum, and
        // event types other than ITEM_CHANGED are ignored.
        when (event.type as Events) {
            DeveloperSettingsPresenter.Events.ITEM_CHANGED -> {
                val item = event.data as Item
                // Only the row for the changed item, carried as the event data, is refreshed in
                // the adapter.
                mAdapter.itemHasChanged(item)
            }
            else -> {}
        }
    }
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): DeveloperSettingsScreenBinding {
        return DeveloperSettingsScreenBinding.inflate(inflater)
    }

    /**
     * Assigned in onCreate and read in onPresenterEvent, so it must be set before the presenter
     * can deliver any event.
     */
    private lateinit var mAdapter: DeveloperSettingsAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val items = presenter.items
        // The adapter gets its own mutable copy of the presenter's items, with onItemClick as its
        // tap callback.
        mAdapter = DeveloperSettingsAdapter(items.toMutableList(), ::onItemClick, branding)

        binding.developerSettingsList.adapter = mAdapter
        val indexeer = mLayout.findViewById<IndexLettersAZ>(R.id.developer_settings_indexer)
        // The cast assumes the list uses a LinearLayoutManager, which the index needs to scroll
        // the list to a letter.
        indexeer.setRecyclerLayoutManager(binding.developerSettingsList.layoutManager as LinearLayoutManager)
        // Clusters are built from each item's settingName, so the index letters follow the setting
        // names, not the values.
        indexeer.updateClusters(items) { settingName }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // Subscribing here and unsubscribing in onStop limits ITEM_CHANGED delivery to while the
        // screen is started.
        presenter.subscribe(this)
    }

    override fun onStop(finishing: Boolean) {
        presenter.unsubscribe(this)
        super.onStop(finishing)
    }

    override fun createDialog(id: Int, data: Bundle?): Dialog? {
        var dialog: Dialog? = null
        if (id == DIALOG_VALUE_CHANGE) {
            // For this dialog id the Bundle always comes from onItemClick; a missing bundle or
            // setting makes the !! throw.
            val esetting = data!!.getSerializable(KEY_ITEM_CLICKED) as ESetting?
            val item = presenter.mapToItem(esetting!!)
            val input = AppCompatEditText(activity!!)
            // The presenter picks the keyboard type per setting, for example numeric input for a
            // number setting.
            val inputType = presenter.getInputType(esetting)
            input.inputType = inputType
            input.hint = item!!.settingName
            input.setText(item.currentValue)
            AndroidUtils.setPadding(input, resources.getDimensionPixelSize(R.dimen.spacing_normal))
            dialog = AlertDialog.Builder(activity!!)
                .setTitle("Change value for " + item.settingName)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.tSave) { dialogInterface: DialogInterface?, i: Int ->
                    try {
                        // Saving happens only on the positive button; cancelling or dismissing the
                        // dialog leaves the setting unchanged.
                        presenter.saveSettingValue(esetting, input.text.toString())
                    } catch (e: NumberFormatException) {
                        // Text that is not a number of the setting's type is not saved; the
                        // setting keeps its value.
                    }
                }
                .setCancelable(true)
                .create()
        } else {
            // Any other dialog id is handled by the base screen.
            dialog = super.createDialog(id, data)
        }
        return dialog
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        // The state is null when onSaveState never ran, and in that case the list keeps its
        // default scroll position.
        val listState = savedInstanceState.getParcelable<Parcelable?>(KEY_LIST_STATE)
        if (listState != null) {
            binding.developerSettingsList.layoutManager!!.onRestoreInstanceState(listState)
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putParcelable(KEY_LIST_STATE, binding.developerSettingsList.layoutManager!!.onSaveInstanceState())
    }

    private fun onItemClick(item: Item) {
        // The presenter decides whether a setting needs typed input; all other settings are
        // toggled in place without a dialog.
        if (presenter.shouldShowEditDialog(item.setting)) {
            val data = Bundle(1)
            data.putSerializable(KEY_ITEM_CLICKED, item.setting)
            showDialog(DIALOG_VALUE_CHANGE, data)
        } else { // just toggle value
            presenter.toggleBoolSetting(item)
        }
    }

    override fun getTitle(): String = "Developer Settings"

    companion object {
        private const val TAG = "DeveloperSettingsScreen"
        private const val DIALOG_VALUE_CHANGE = 1
        private const val KEY_ITEM_CLICKED = "KEY_ITEM_CLICKED"
        private const val KEY_LIST_STATE = "KEY_LIST_STATE"
    }
}
