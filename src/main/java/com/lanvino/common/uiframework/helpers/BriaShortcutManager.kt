/*
 * Keeps the launcher's dynamic shortcuts in step with two live sources: whether messaging is
 * enabled and what the call log repository holds. start() builds one stream per source, combines
 * their latest lists and, on each emission, replaces every dynamic shortcut with the compose
 * shortcut (if present) followed by the call shortcuts. Call shortcuts come from the repository
 * list after deduplicating numbers, dropping entries without usable data, and resolving a contact
 * name and avatar. destroy() disposes the subscription that start() stored.
 */
package com.lanvino.common.uiframework.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build

import com.lanvino.common.R
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.localization.LocaleChangedObservable
import com.lanvino.common.messagingandpresence.MessagingAndPresence
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.modules.glide.GlideApp
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.ui.Avatar
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.bumptech.glide.load.engine.DiskCacheStrategy

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Publishes dynamic launcher shortcuts (compose message and recent calls) on Android 7.1 or higher.
 */
class BriaShortcutManager @SuppressLint("NewApi")
constructor(private val context: Context,
            private val callLogRepo: CallLogRepository,
            private val settings: Settings,
            private val messagingAndPresence: MessagingAndPresence,
            private val findContactByNumber: (String) -> FindContactResult?,
            private val localeChangeObservable: LocaleChangedObservable) {

    /**
     * Set only by start(); it stays null when start() returns early, so destroy() then does
     * nothing.
     */
    private var disposable: Disposable? = null

    fun start() {

        if (!settings.getBool(ESetting.FeatureShortcutManager)) {
            Log.d(TAG, "FeatureShortcutManager turned off.")
            return
        }

        // ShortcutManager exists only from API 25 (N_MR1), so older devices return before any
        // stream is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Log.d(TAG, "Insufficient SDK level: ${Build.VERSION.SDK_INT}.")
            return
        }

        val shortcutManager = context.getSystemService(ShortcutManager::class.java)

        // The locale stream is seeded with GenericSignal so combineLatest can emit as soon as the
        // messaging state arrives. Each later locale change rebuilds the shortcut, so its labels
        // are read again with getString in the new locale.
        val messagingShortcut = Observables
            .combineLatest(
                localeChangeObservable.rxObservable.startWith(GenericSignal),
                messagingAndPresence.isEnabledObservable) { _, messagingEnabled ->
                    when {
                        // An empty list is still emitted rather than nothing, so the combined list
                        // drops the compose shortcut when messaging is turned off.
                        !messagingEnabled -> emptyList<ShortcutInfo>()
                        else -> listOf(createComposeNewMessageShortcut())
                    }
                }

        // Updates that arrive less than a second apart trigger a single rebuild. The work runs on
        // the computation scheduler, which matters because createCallShortcut waits on Glide's
        // get() for avatars.
        val callShortcuts = callLogRepo.all.toObservable()
            .debounce(1, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(Schedulers.computation())
            .map {
                // Keeps at most 3 entries. An entry is taken only when compareNumber with every
                // previously taken entry is false, so the order of the repository list decides
                // which calls appear.
                it.toGroupedCallLogs(max = 3)
            }
            .map {
                // Filtering runs after grouping, so an invalid entry still uses one of the three
                // slots. For example, if the third kept entry has an empty number, only two call
                // shortcuts are published.
                it.filter { hasValidData(it) }
                    .map { createCallShortcut(it) }
            }

        // Nothing is published until both streams have emitted at least once.
        // removeAllDynamicShortcuts before addDynamicShortcuts replaces the whole set, so calls
        // that fall out of the latest list lose their shortcuts.
        disposable =
            Observables.combineLatest(messagingShortcut, callShortcuts) { m, c -> m + c }
            .subscribe({ list ->
                shortcutManager.removeAllDynamicShortcuts()
                shortcutManager.addDynamicShortcuts(list)
            }, {
                // Under Rx rules an error ends the subscription, and the shortcuts stop updating
                // afterwards.
                CrashInDebug.with(TAG, it)
            })
    }

    private fun createComposeNewMessageShortcut(): ShortcutInfo {
        val intent = Intent(context, ModuleClassFinder.instance.mainActivityClass)
        intent.action = "FAST_SHORTCUT_ACTION_MESSAGE"

        // The fixed id "composeIM" makes each rebuild replace the same shortcut instead of adding
        // another.
        return ShortcutInfo.Builder(context, "composeIM")
            .setShortLabel(context.getString(R.string.tComposeNewIM))
            .setLongLabel(context.getString(R.string.tComposeNewIM))
            .setIcon(Icon.createWithResource(context, R.drawable.icon_message_active))
            .setIntent(intent)
            .build()
    }

    private fun createCallShortcut(callLogEntity: CallLogEntity): ShortcutInfo {

        val contact = findContactByNumber(callLogEntity.numberForContacts)
        // With no matching contact, the name comes from the entry itself, and the null avatar
        // falls to the else branch, which uses the default icon.
        val name = contact?.displayName ?: callLogEntity.getRemoteDefaultDisplayName(settings, context)
        val defaultIcon = Icon.createWithResource(context, R.drawable.default_avatar)
        val icon = when(val avatar = contact?.avatar) {
            Avatar.None -> defaultIcon
            is Avatar.Bitmap -> Icon.createWithBitmap(GlideApp.with(context).asBitmap()
                .load(avatar.bitmap)
                .circleCrop()
                .submit(100, 100)
                .get())
            is Avatar.Uri -> {
                // The URI image skips both Glide caches, so a changed picture is loaded fresh.
                // get() blocks until a 100x100 circle-cropped bitmap is ready, and any failure
                // gives the default icon.
                try {
                    Icon.createWithBitmap(GlideApp.with(context).asBitmap()
                        .load(avatar.uri)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.default_avatar)
                        .fallback(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .circleCrop()
                        .submit(100, 100)
                        .get())
                } catch (ex: Exception) { defaultIcon.also { android.util.Log.e(TAG, "cannot load icon from uri") } }
            }
            else -> defaultIcon
        }

        // The call log id becomes the shortcut id, so each kept call has its own shortcut.
        return ShortcutInfo.Builder(context, "${callLogEntity.id}")
            .setShortLabel(name)
            .setLongLabel(name)
            .setIcon(icon)
            .setIntent(getCallIntent(callLogEntity.numberForContacts))
            .build()
    }

    /**
     * An empty list gives an empty result. Numbers A, A, B, C, D with max 3 give A, B, C, and D is
     * never examined.
     */
    private fun List<CallLogEntity>.toGroupedCallLogs(max: Int): List<CallLogEntity> {
        val seen = mutableListOf<CallLogEntity>()

        for (callLogEntity in this) {
            // Only the first entry is always taken. Each later one is compared with every entry
            // that was kept and is taken only if its number matches none of them.
            if (seen.none { it.compareNumber(callLogEntity, context) }) {
                seen.add(callLogEntity)
            }

            // The check follows the add, so the loop stops as soon as the third entry is kept.
            if (seen.size == max) {
                break
            }
        }

        return seen
    }

    private fun getCallIntent(number: String): Intent {

        // Create an intent and action for making a call
        val intent = Intent(context, ModuleClassFinder.instance.mainActivityClass)
        intent.action = "FAST_SHORTCUT_ACTION_CALL"
        // The number becomes the scheme-specific part of a sip URI, with no fragment.
        intent.data = Uri.fromParts("sip", number, null)
        return intent
    }

    fun destroy() {
        disposable?.dispose()
    }

    private fun hasValidData(callLogEntity: CallLogEntity): Boolean {
        if (callLogEntity.number.isEmpty()) {
            return false
        }

        // A remote domain is needed unless the call is a conference or a hosted conference; those
        // pass with only a number.
        if ((callLogEntity.remoteDomain.isEmpty()) &&
            (callLogEntity.callType != CallType.CONFERENCE) &&
            (callLogEntity.callType != CallType.CONFERENCE_HOSTED)) {

            return false
        }

        return true
    }

    companion object {
        private const val TAG = "BriaShortcutManager"
    }
}
