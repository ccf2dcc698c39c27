/*
 * Keeps push-to-talk channel state in settings as lists of channel names (provisioned, pinned and
 * enabled) plus one default channel name, and builds PttChannel objects from those lists. Reactive
 * getters combine the setting observables, debounce them for 100 ms on the computation scheduler
 * and map through mapToPttChannelObjects, while the plain getters read the same lists directly.
 * Construction starts two subscriptions that clear a default or drop pinned names missing from the
 * provisioned list; they run until shutdown disposes them. Mutators read a list, change it and
 * write the whole list back.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.rx.Optional
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.SettingRxObservable
import com.lanvino.common.util.rx.StringSettingRxObservable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import com.lanvino.common.controller.settings.ISettings

class PttChannels(private val settings: Settings) {

    /**
     * Holds the two consistency subscriptions started in init; only shutdown disposes them.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Built lazily on first use, which happens during init through the consistency checks; the
     * lambda reads the list from settings.
     */
    val pttChannelsRx: SettingRxObservable<List<String>> by lazy {
        SettingRxObservable(settings, ESetting.PttChannels) {
            settings.getList<String>(ESetting.PttChannels, String::class.java)
        }
    }

    private val pttDefaultChannelRx by lazy {
        StringSettingRxObservable(settings, ESetting.PttDefaultChannel)
    }

    private val pttPinnedChannelsRx: SettingRxObservable<List<String>> by lazy {
        SettingRxObservable(settings, ESetting.PttPinnedChannels) {
            settings.getList<String>(ESetting.PttPinnedChannels, String::class.java)
        }
    }

    private val pttEnabledChannelsRx: SettingRxObservable<List<String>> by lazy {
        SettingRxObservable(settings, ESetting.PttEnabledChannels) {
            settings.getList<String>(ESetting.PttEnabledChannels, String::class.java)
        }
    }

    /**
     * compositeDisposable is declared above, so it already exists when these subscriptions are
     * added to it.
     */
    init {
        ensureDefaultChannelIsAmongProvisionedOnes()
        ensurePinnedChannelsAreAmongProvisionedOnes()
    }

    /** Property form of [getAllChannelsObservable], as Kotlin callers read it. */
    val allChannelsObservable: Observable<List<PttChannel>>
        @JvmName("allChannelsObservableValue") get() = getAllChannelsObservable()

    fun getAllChannelsObservable(): Observable<List<PttChannel>> {
        // combineLatest emits only after all three sources have emitted at least once; the
        // debounce collapses a burst of writes, such as pinning then enabling within 100 ms, into
        // a single list.
        return Observables.combineLatest(pttChannelsRx.observable, pttPinnedChannelsRx.observable, pttEnabledChannelsRx.observable)
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map {
                mapToPttChannelObjects(it.first, it.second, it.third)
            }
    }

    fun getAllChannels(): List<PttChannel> {
        val channelIds = settings.getList<String>(ESetting.PttChannels, String::class.java)
        val pinnedChannelIds = settings.getList<String>(ESetting.PttPinnedChannels, String::class.java)
        val enabledChannelIds = settings.getList<String>(ESetting.PttEnabledChannels, String::class.java)

        return mapToPttChannelObjects(channelIds, pinnedChannelIds, enabledChannelIds)
    }

    fun getPinnedChannelsObservable(): Observable<List<PttChannel>> {
        return getAllChannelsObservable().map { allChannels ->
            allChannels.filter { it.pinned }
        }
    }

    fun getDisabledChannels(): List<PttChannel> {
        return getAllChannels().filterNot { it.enabled }
    }

    fun getEnabledChannels(): List<PttChannel> {
        return getAllChannels().filter { it.enabled }
    }

    fun getDefaultChannelObservable(): Observable<Optional<PttChannel>> {
        // Its first source is already debounced, so a channel change passes two 100 ms debounces
        // before this emits.
        return Observables.combineLatest(getAllChannelsObservable(), pttDefaultChannelRx.observable)
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map {
                val (allChannels, defaultChannelId) = it

                val channel = allChannels.firstOrNull { ch -> ch.name == defaultChannelId }

                // Empty when no channel name equals the stored id, including after
                // removeDefaultChannel writes the empty value.
                Optional.fromNullable(channel)
            }
    }

    fun getDefaultChannel(): PttChannel? {
        val defaultChannelId = settings.getStr(ESetting.PttDefaultChannel)

        // Returns null under the same conditions in which the observable form emits an empty
        // Optional.
        return getAllChannels().find { it.name == defaultChannelId }
    }

    fun shutdown() {
        compositeDisposable.dispose()
    }

    private fun ensureDefaultChannelIsAmongProvisionedOnes() {

        Observables.combineLatest(pttDefaultChannelRx.observable, pttChannelsRx.observable)
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .subscribe({
                val (defaultChannel, allChannels) = it

                // An empty default means no default and is left alone; for example, default b with
                // channels [a, c] is reset to empty.
                if (defaultChannel.isNotEmpty() && !allChannels.contains(defaultChannel)) {
                    Log.i(TAG, "$defaultChannel not among provisioned channels. Resetting to empty.")
                    settings.set(ESetting.PttDefaultChannel, "")
                }
            }, {
                CrashInDebug.with(TAG, it)
            }).addTo(compositeDisposable)
    }

    private fun ensurePinnedChannelsAreAmongProvisionedOnes() {

        Observables.combineLatest(pttPinnedChannelsRx.observable, pttChannelsRx.observable)
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map {
                // Sets make the difference ignore order and duplicates: pinned [a, b, b] with
                // channels [a, c] gives {b}, and pinned is rewritten as [a].
                it.first.toSet() to it.second.toSet()
            }
            .subscribe({
                val (pinnedChannels, allChannels) = it

                val pinnedNotProvisioned = pinnedChannels - allChannels

                if (pinnedNotProvisioned.isNotEmpty()) {
                    Log.d(TAG, "$pinnedNotProvisioned not among provisioned channels. Removing from pinned channels.")
                    // Writes only when something was removed, so a consistent list causes no
                    // write.
                    settings.set(ESetting.PttPinnedChannels, (pinnedChannels - pinnedNotProvisioned).toList())
                }
            }, {
                CrashInDebug.with(TAG, it)
            }).addTo(compositeDisposable)
    }

    fun isProvisioned(channelId: String?): Boolean {
        // A null id never matches, because names come from a list of non-null strings.
        return getAllChannels().any { it.name == channelId }
    }

    fun isDisabled(channelId: String?): Boolean {
        // A name that is not provisioned is neither enabled nor disabled, so this returns false
        // for it.
        return getDisabledChannels().any { it.name == channelId }
    }

    fun togglePinnedState(pttChannel: PttChannel) {
        Log.d(TAG, "Toggling pinned state for ${pttChannel.name}")

        val pinned = settings.getList<String>(ESetting.PttPinnedChannels, String::class.java)

        // Chooses by the passed object's flag, not the stored list; list minus removes only the
        // first occurrence, and plus appends even if the name is already present.
        val newPinned = when (pttChannel.pinned) {
            true -> pinned - pttChannel.name
            false -> pinned + pttChannel.name
        }

        settings.set(ESetting.PttPinnedChannels, newPinned)
    }

    fun toggleEnabledState(pttChannel: PttChannel) {
        // Delegates to the top-level function so that callers without an instance share one code
        // path.
        toggleEnabledState(pttChannel, settings)
    }

    fun removeDefaultChannel() {
        Log.d(TAG, "Removing default channel.")
        settings.set(ESetting.PttDefaultChannel, "")
    }

    fun setDefaultChannel(pttChannel: PttChannel) {
        Log.d(TAG, "Setting default channel to $pttChannel.")
        settings.set(ESetting.PttDefaultChannel, pttChannel.name)
    }

    fun enableAllChannels() {

        Log.i(TAG, "Enabling all channels.")

        // The enabled list becomes a copy of the provisioned list, so every provisioned channel is
        // enabled.
        val newEnabled = settings.getList<String>(ESetting.PttChannels, String::class.java)

        settings.set(ESetting.PttEnabledChannels, newEnabled)
    }

    fun disableAllChannels() {

        Log.i(TAG, "Disabling all channels.")

        settings.set(ESetting.PttEnabledChannels, emptyList<String>())
    }

    companion object {
        private const val TAG = "PttChannels"
    }
}

/**
 * Used by the top-level functions; inside the class the companion TAG is used.
 */
private const val TAG = "PttChannels"

/**
 * Keeps the order and duplicates of channelIds and drops names that are only pinned or enabled.
 * For example, channels [a, b], pinned [b, x] and enabled [a] give a (unpinned, enabled) and b
 * (pinned, disabled).
 */
fun mapToPttChannelObjects(channelIds: List<String>, pinnedChannelIds: List<String>, enabledChannelIds: List<String>): List<PttChannel> =
        channelIds.map { PttChannel(it, pinnedChannelIds.contains(it), enabledChannelIds.contains(it)) }

fun toggleEnabledState(pttChannel: PttChannel, settings: ISettings<ESetting>) {
    Log.d(TAG, "Toggling enabled state for ${pttChannel.name}")

    val enabledChannelNames = settings.getList<String>(ESetting.PttEnabledChannels, String::class.java)
    // Like pinning, this decides by the passed object's enabled flag rather than by the stored
    // list.
    val newEnabledChannelNames: List<String> = if (pttChannel.enabled) enabledChannelNames - pttChannel.name else enabledChannelNames + pttChannel.name
    settings.set(ESetting.PttEnabledChannels, newEnabledChannelNames)
}
