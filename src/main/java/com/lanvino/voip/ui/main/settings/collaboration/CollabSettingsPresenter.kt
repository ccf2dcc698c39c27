/*
 * Loads and saves the conference configuration through the collaboration controller's Rx API and
 * reports each outcome to the view as a presenter event. Two AtomicBoolean flags, one for fetching
 * and one for saving, make a call ignored while the same kind of request is still running. Each
 * flag is cleared when its request succeeds, fails or is disposed, and isWaiting is true while
 * either flag is set. The stored disposables are disposed before each new request and again in
 * onDestroy.
 */
package com.lanvino.voip.ui.main.settings.collaboration

import android.util.Log
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfig
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

class CollabSettingsPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum {
        SETTINGS_LOADED,
        SETTINGS_LOAD_FAILED,
        SETTINGS_SAVED,
        SETTINGS_SAVE_FAILED
    }

    private var mConfigFetchDisposable: Disposable? = null
    private var mConfigSaveDisposable: Disposable? = null

    /**
     * JvmName makes Java callers use shouldSavePin() as the getter instead of getShouldSavePin().
     */
    @get:JvmName("shouldSavePin")
    var shouldSavePin = false

    private val mIsSaving = AtomicBoolean(false)
    private val mIsFetching = AtomicBoolean(false)

    val settings: Settings
        get() = BriaGraph.settings

    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    val isWaiting: Boolean
        get() = mIsSaving.get() || mIsFetching.get()

    fun fetchSettings() {
        // getAndSet returns the previous value, so only the call that flips the flag from false to
        // true proceeds; repeated calls return silently and fire no event.
        if (!mIsFetching.getAndSet(true)) {
            dispose(mConfigFetchDisposable)

            Log.d(TAG, "fetching collab settings ")
            // doOnEvent runs on both success and error, and doOnDispose covers cancellation, so
            // the flag cannot stay true and block every later fetch. SETTINGS_LOADED carries the
            // config and SETTINGS_LOAD_FAILED carries the Throwable.
            mConfigFetchDisposable = collaborationController.rx().conferenceConfig
                .doOnEvent { _, _ -> mIsFetching.set(false) }
                .doOnDispose { mIsFetching.set(false) }
                .subscribe({ config ->
                    firePresenterEvent(Events.SETTINGS_LOADED, config)
                }, { e ->
                    CrashInDebug.with(TAG, e)
                    firePresenterEvent(Events.SETTINGS_LOAD_FAILED, e)
                })
        }
    }

    fun saveSettings(config: ConferenceConfig) {
        if (!mIsSaving.getAndSet(true)) {
            dispose(mConfigSaveDisposable)

            // A pin equal to the tEmptyPreference string is saved as "". This changes the caller's
            // own config object.
            if (config.participantPin == getString(R.string.tEmptyPreference)) {
                config.participantPin = ""
            }
            Log.d(TAG, "saving collab settings ")
            // doOnEvent takes a single error argument here and runs on completion or error.
            // SETTINGS_SAVED carries no data.
            mConfigSaveDisposable = collaborationController.rx().setConferenceConfig(config)
                .doOnEvent { _ -> mIsSaving.set(false) }
                .doOnDispose { mIsSaving.set(false) }
                .subscribe({
                    firePresenterEvent(Events.SETTINGS_SAVED)
                }, { e ->
                    CrashInDebug.with(TAG, e)
                    firePresenterEvent(Events.SETTINGS_SAVE_FAILED, e)
                })
        }
    }

    fun removeVccsAcc() {
        collaborationController.rx().disconnectAll()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing a request that is still running triggers its doOnDispose, which resets the
        // matching flag.
        dispose(mConfigFetchDisposable)
        dispose(mConfigSaveDisposable)
    }

    companion object {
        private const val TAG = "CollabSettingsPresenter"
    }
}
