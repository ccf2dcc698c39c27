/*
 * Builds a sorted, letter-indexed list of stored settings for a viewer screen, filtered by owner
 * and a text query. A refresh signal rebuilds SettingsUpgradeData from storage on the computation
 * scheduler, and combineLatest joins it with the owner and filter subjects, so a new value from
 * any of the three recomputes the list. Each result is also kept in cachedAdapterData.
 */
package com.lanvino.voip.ui.main.settings.developer.settings2

import com.lanvino.common.controller.settings.core.SettingData
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.core.storage.ISettingsStorage
import com.lanvino.common.controller.settings.core.types.SettingType
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData
import com.lanvino.common.controller.settings.core.utils.Benchmark
import com.lanvino.common.controller.settings.core.utils.SettingsJsonEncoder
import com.lanvino.common.customelements.IndexLettersAZ
import com.lanvino.common.customelements.calcClusters
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class SettingsViewerPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "SettingsViewerPresenter"
    }

    private val settings: Settings
        get() = BriaGraph.settings
    private val storage: ISettingsStorage
        get() = settings.storage

    var ownerSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    var filterSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * Seeded with a signal so the combined stream emits as soon as it is subscribed, without
     * calling refresh first.
     */
    private val settingsUpgradeDataSubject: BehaviorSubject<GenericSignal> =
        BehaviorSubject.createDefault(GenericSignal)
    /**
     * Each access builds a new chain, and each signal creates a fresh SettingsUpgradeData that
     * reads storage at that moment.
     */
    val settingsUpgradeDataObservable: Observable<SettingsUpgradeData>
        get() = settingsUpgradeDataSubject.observeOn(Schedulers.computation()).map {
            SettingsUpgradeData(storage)
        }

    /**
     * Matching ignores case, so the filter "vol" keeps "Volume", and an empty filter keeps every
     * setting.
     */
    val itemsObservable: Observable<AdapterData>
        get() = Observables.combineLatest(
            settingsUpgradeDataObservable,
            ownerSubject,
            filterSubject
        )
            .observeOn(Schedulers.computation())
            .map { (data, owner, filter) ->
                val sortedItems: List<Item> = data.getOwnerSettings(owner) // Get owner settings
                    .all
                    .values // Collection of SettingData
                    .filter { filter.isEmpty() || it.settingStr.contains(filter, true) }
                    .map { Item(it) } // Map setting to Item
                    .sortedBy { it.name } // Sort
                // Clusters are computed from the already sorted list, keyed by each item's name.
                val clusters: List<IndexLettersAZ.Cluster> =
                    calcClusters(sortedItems) { name }
                AdapterData(sortedItems, clusters)
            }.doOnNext { adapterData ->
                cachedAdapterData = adapterData
            }

    /**
     * Holds the last emitted list and stays empty until something subscribes to itemsObservable
     * and it emits.
     */
    var cachedAdapterData: AdapterData = AdapterData(emptyList(), emptyList())

    /**
     * Re-reads storage and pushes a rebuilt list to current subscribers.
     */
    fun refresh() {
        settingsUpgradeDataSubject.onNext(GenericSignal)
    }

    fun benchmark() {
        Benchmark().startBenchmark(context)
    }


    class AdapterData(
        val items: List<Item>,
        val indexerClusters: List<IndexLettersAZ.Cluster>
    )

    class Item() {
        var name: String = ""
        var type: String = ""
        var value: String = ""
        var id: Long = 0
        /**
         * Left unset by the no-arg constructor, so reading it before assignment throws
         * UninitializedPropertyAccessException.
         */
        lateinit var settingData: SettingData

        constructor(
            setting: SettingData
        ) : this() {
            id = setting.getId()
            name = setting.getSettingStr()
            // Uses the data type id when getSetting() returns null.
            type = setting.getSetting()?.type?.toString() ?: setting.getDataTypeId()
            // String-typed values are wrapped in one pair of double quotes around whatever unquote
            // returns, so if it returns abc the value shows as "abc".
            value = when {
                setting.getSetting()?.type == SettingType.String() -> "\"" + SettingsJsonEncoder.unquote(
                    setting.getData()
                ) + "\""
                else -> setting.getData()
            }
            settingData = setting
        }
    }

    enum class Events : IPresenterEventTypeEnum
}
