/*
 * Shows a developer screen that lists settings, narrowed by a text filter and an owner dropdown,
 * and opens a detail dialog for a tapped row. onCreate builds the adapter from the presenter's
 * cached data and item stream, restores the list's scroll state and fills the filter field from
 * the presenter's filterSubject. onStart subscribes the presenter, fills the owner dropdown from
 * settingsUpgradeDataObservable and feeds debounced filter text into filterSubject, all tied to
 * mStartStopDisposables. The user's choices travel to the presenter through ownerSubject and
 * filterSubject, and the empty owner string is shown as DEFAULT_USERNAME in both the dropdown and
 * the dialog.
 */
package com.lanvino.voip.ui.main.settings.developer.settings2

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.settings.core.utils.SettingsLog
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.SettingsViewerScreenBinding
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SettingsViewerScreen :
    AbstractScreen<SettingsViewerPresenter, SettingsViewerScreenBinding>() {

    companion object {
        /**
         * Bundle key under which onSaveState stores the list's layout-manager state and onCreate
         * reads it back.
         */
        private const val KEY_RECYCLER_LAYOUT_STATE = "KEY_RECYCLER_LAYOUT_STATE"
        /**
         * Dialog id passed to showDialog by onItemClicked and matched in createDialog.
         * DIALOG_INDEX_KEY carries the row position between them.
         */
        private const val DIALOG_SETTING_DETAILS = 1
        private const val DIALOG_INDEX_KEY = "index_key"
        /**
         * Computed once when the companion loads. The dropdown listener maps this exact string
         * back to "", so a real owner whose name equals it would also be sent as the empty owner.
         */
        private val DEFAULT_USERNAME: String = SettingsLog.getOwnerDisplayStr("")
    }

    private lateinit var adapter: SettingsViewerAdapter
    private val branding: Branding
        get() = BriaGraph.branding

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = SettingsViewerScreenBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.settingsViewerClear.onClick {
            binding.settingsViewerFilter.setText("")
        }
        // The fourth argument receives each new data set and passes its indexerClusters to the
        // side indexer, so the indexer follows the current filter.
        adapter = SettingsViewerAdapter(
            presenter.cachedAdapterData,
            presenter.itemsObservable,
            ::onItemClicked,
            { binding.settingsViewerIndexer.updateClusters(it.indexerClusters) },
            branding
        )
        with(binding.settingsViewerList) {
            setAdapter(this@SettingsViewerScreen.adapter)
            // Passes null when there is no saved state, and the `!!` requires the list to already
            // have a layout manager at this point.
            layoutManager!!.onRestoreInstanceState(savedInstanceState?.getParcelable(KEY_RECYCLER_LAYOUT_STATE))
        }
        // blockingFirst waits for filterSubject's first value, so the field shows the filter the
        // presenter already holds when the screen is recreated.
        binding.settingsViewerFilter.setText(presenter.filterSubject.blockingFirst())
        binding.settingsViewerDropdown.onItemSelectedListener = dropdownListener
        // The indexer scrolls the list through this manager. The cast assumes a
        // LinearLayoutManager.
        binding.settingsViewerIndexer.setRecyclerLayoutManager(binding.settingsViewerList.layoutManager as LinearLayoutManager)
    }

    override fun onStart(startedBy: Bundle?) {
        super.onStart(startedBy)
        presenter.subscribe(this)
        presenter.settingsUpgradeDataObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOnStart(mStartStopDisposables)
            {
                val owners = it.owners
                // Looked up before the empty owner is renamed below, so a current owner of "" is
                // still found. If the owner is not in the list the result is -1.
                val selected = owners.indexOf(presenter.ownerSubject.blockingFirst())
                // the default owner is listed by its display name
                owners[owners.indexOf("")] = DEFAULT_USERNAME
                binding.settingsViewerDropdown.let {
                    // Detached while the adapter and selection change, so filling the list does
                    // not push a selection back into ownerSubject. It is reattached after
                    // setSelection.
                    it.onItemSelectedListener = null
                    it.adapter = ArrayAdapter(
                        activity,
                        R.layout.settings_viewer_dropdown_item,
                        owners
                    )
                    it.setSelection(selected)
                    it.onItemSelectedListener = dropdownListener
                }
            }

        // Waits until typing pauses for 300 ms, then drops repeats. For example, quickly typing
        // "a" then "b" sends only "ab" once.
        RxTextView.afterTextChangeEvents(binding.settingsViewerFilter).debounce(
            300,
            TimeUnit.MILLISECONDS,
            Schedulers.computation()
        ).map { it.editable().toString() }.distinctUntilChanged()
            .subscribeOnStart(mStartStopDisposables)
            { presenter.filterSubject.onNext(it) }
        // The adapter's item subscription shares the same disposables, so it ends with the others
        // at stop.
        adapter.onStart(mStartStopDisposables)
    }

    override fun onStop(shouldFinish: Boolean) {
        super.onStop(shouldFinish)
        // Pairs with presenter.subscribe in onStart.
        presenter.unsubscribe(this)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        with(binding.settingsViewerList) {
            // Read back in onCreate to restore the scroll position.
            outState.putParcelable(KEY_RECYCLER_LAYOUT_STATE, layoutManager!!.onSaveInstanceState())
        }
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
    }

    override fun createDialog(which: Int, bundle: Bundle?): Dialog? {
        return if (which == DIALOG_SETTING_DETAILS) {
            // The position comes from onItemClicked. The lookup uses the adapter's current data
            // and expects that row to be a SettingsViewerPresenter.Item.
            val position = bundle!!.getInt(DIALOG_INDEX_KEY, 0)
            val settingData = (adapter.data.items[position] as SettingsViewerPresenter.Item).settingData
            (View.inflate(activity, R.layout.settings_viewer_dialog, null)).let { view ->
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_name)
                    ?.setText(settingData.settingStr)
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_type)
                    ?.setText(settingData.dataTypeId)
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_owner_type)
                    ?.setText(settingData.ownerTypeStr)
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_owner)
                    ?.setText(settingData.owner.ifEmpty { DEFAULT_USERNAME })
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_origin)
                    ?.setText(settingData.originStr)
                // Values that parse as JSON are indented. Other text is shown as stored.
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_value)
                    ?.setText(toPrettyJson(settingData.data))
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_value)
                    ?.setMovementMethod(ScrollingMovementMethod())
                view.findViewById<TextView>(R.id.settings_viewer_dialog_setting_id)
                    ?.setText(settingData.id.toString())
                AlertDialog
                    .Builder(activity)
                    .setView(view)
                    .create()
            }
        } else super.createDialog(which, bundle)
    }

    override fun getTitle() = "Settings Viewer"

    override fun onPresenterEvent(event: PresenterEvent) {}

    override fun getPresenterClass() = SettingsViewerPresenter::class.java

    /**
     * Parses the string and re-serializes it with indentation. For example, {"a":1} becomes a
     * multi-line object. On JsonParseException the input is returned unchanged.
     */
    private fun toPrettyJson(jsonString: String): String = try {
        GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(
                JsonParser.parseString(jsonString)
            )
    } catch (e: JsonParseException) {
        jsonString
    }

    override fun getMenuId() = R.menu.settings_viewer_menu
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // After running refresh or benchmark, the click is still passed to super, and its result
        // is returned.
        if (item?.itemId == R.id.settings_viewer_refresh) presenter.refresh()
        else if (item?.itemId == R.id.settings_viewer_benchmark) presenter.benchmark()
        return super.onMenuItemClick(item)
    }

    private fun onItemClicked(position: Int) {
        val args = Bundle().apply { putInt(DIALOG_INDEX_KEY, position) }
        showDialog(DIALOG_SETTING_DETAILS, args)
    }

    /**
     * Created with the screen. onCreate attaches it, and onStart detaches and reattaches it around
     * each dropdown refill.
     */
    private val dropdownListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            binding.settingsViewerDropdown.also {
                // the default owner's display name maps back to the empty owner
                val owner = it.adapter.getItem(position) as String
                presenter.ownerSubject.onNext(if (owner == DEFAULT_USERNAME) "" else owner)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

}
