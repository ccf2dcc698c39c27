/*
 * Counts consecutive calls of proven quality in persistent settings, and signals the UI to show a
 * rating dialog once five arrive in a row. Nothing happens until initialize subscribes to the
 * call-quality stream, and it does so only for debug builds or market-licensed builds with the
 * prompt feature enabled. shutdown disposes that subscription. Each emission either resets the
 * counter or increments it, and on reaching the threshold the counter is reset and a signal goes
 * out through a serialized PublishSubject. The UI reports the user's choice back through
 * handleUserAction. Three of the four choices record the current version as rated, which stops all
 * further counting for that version.
 */
package com.lanvino.common.modules.store

import com.lanvino.common.controller.license.EBaseLicenseType
import com.lanvino.common.controller.phone.GoodCallQualityProvenObservable.CallQuality
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class GoodReviewDriver(
    private val settings: ISettings<ESetting>,
    private val appVersion: String,
    private val callQualityObservable: Observable<CallQuality>,
    private val isDebugMode: Boolean,
    private val appBaseLicenseType: EBaseLicenseType
) {
    private val LOG_TAG: String = "GoodReviewDriver"
    /**
     * Any call that is not Proven resets the streak, so four Proven calls followed by one other
     * call leave the counter at 0.
     */
    private val GOOD_CALLS_THRESHOLD: Int = 5

    /**
     * toSerialized lets onNext come from any thread the call-quality stream emits on. Because it
     * is a PublishSubject, a subscriber added after an emission misses that prompt.
     */
    private val mPublishSubject: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private var disposable: Disposable? = null

    enum class UserAction {
        NotEnjoying,
        Rated,
        DoesNotWantToRate,
        WantsToBeReminded
    }

    fun initialize() {
        val isRatingPromptEnabled: Boolean = settings.getBool(ESetting.FeatureApplicationRaterPrompt)
        // Debug mode or an eAndroidMarket license is required, and the settings flag must also be
        // on; a debug build with the flag off does not subscribe.
        val shouldEnable: Boolean =
            ((isDebugMode) || (appBaseLicenseType === EBaseLicenseType.eAndroidMarket)) &&
                    isRatingPromptEnabled

        if (shouldEnable) {
            disposable = this.callQualityObservable.subscribe(
                { callQuality: CallQuality -> handleCallQualityEmission(callQuality) },
                { e: Throwable ->
                    CrashInDebug.with(
                        LOG_TAG,
                        e
                    )
                })
        } else {
            Log.d(LOG_TAG, "Not a play store build or feature disabled, no need to subscribe.")
        }
    }

    fun shutdown() {
        // This is a no-op if initialize never subscribed. The reference is kept after disposal, so
        // a second call disposes again.
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    private fun getCurrentNumberOfQualityProvenCalls(): Int {
        return settings.getInt(ESetting.AppRatingCallCounter)
    }

    private fun setCurrentNumberOfQualityProvenCalls(value: Int) {
        settings.set(ESetting.AppRatingCallCounter, value)
    }

    private fun handleCallQualityEmission(callQuality: CallQuality) {
        Log.d(LOG_TAG, "Call quality is " + callQuality)

        // Returning early leaves the stored counter unchanged, so a new app version starts from
        // whatever count was saved before.
        if (wasAppRatedByUser()) {
            Log.d(LOG_TAG, "Current version of the application is already rated.")
            return
        }

        Log.d(
            LOG_TAG,
            "Current number of quality proven calls is: " + getCurrentNumberOfQualityProvenCalls()
        )

        if (callQuality != CallQuality.Proven) {
            setCurrentNumberOfQualityProvenCalls(0)
        } else {
            setCurrentNumberOfQualityProvenCalls(getCurrentNumberOfQualityProvenCalls() + 1)
        }

        // The counter is reset before emitting, so the next prompt needs five more proven calls.
        // For example, a count of 4 plus a Proven call reaches 5, is reset to 0, and emits one
        // signal.
        if (getCurrentNumberOfQualityProvenCalls() >= GOOD_CALLS_THRESHOLD) {
            setCurrentNumberOfQualityProvenCalls(0)
            mPublishSubject.onNext(Any())
        }
    }

    fun wasAppRatedByUser(): Boolean {
        val lastRatedVersion = settings.getStr(ESetting.AppVersionRated)
        // A plain string comparison, so any change to appVersion makes this false and counting
        // resumes for the new version.
        return appVersion == lastRatedVersion
    }

    private fun markAsRated() {
        settings.set(ESetting.AppVersionRated, appVersion)
    }

    val showAppRatingDialogObservable: io.reactivex.Observable<Any>
        get() {
            return mPublishSubject
        }

    fun handleUserAction(userAction: UserAction) {
        Log.d(LOG_TAG, "User action: " + userAction)

        when (userAction) {
            UserAction.NotEnjoying -> {
                markAsRated()
            }

            UserAction.Rated -> {
                markAsRated()
                Log.i(LOG_TAG, "User decided to rate this application (version " + appVersion + ")")
            }

            UserAction.DoesNotWantToRate -> {
                markAsRated()
            }

            // Nothing is recorded here, so counting continues and another prompt can follow after
            // five more proven calls.
            UserAction.WantsToBeReminded -> {}
            else -> {}
        }
    }
}
