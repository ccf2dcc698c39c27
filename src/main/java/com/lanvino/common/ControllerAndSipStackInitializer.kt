/*
 * Runs app startup on two daemon threads that run at the same time with no ordering between them.
 * The controller thread creates and starts controllers through BriaGraph, reporting steps 1 to 4,
 * then starts a parallel batch of module startups. The other thread runs a framework init task
 * built from the application. Progress goes out through serialized BehaviorSubjects, so a late
 * subscriber still sees the latest step. destroy cancels the parallel batch, then stops the SIP
 * stack manager and the SDK if they are set.
 */
package com.lanvino.common

import android.app.Application
import androidx.core.os.UserManagerCompat
import com.lanvino.common.controller.ControllerObservable
import com.lanvino.common.controller.accounts.core.ILicenseChecker
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.sdkwrapper.SipPhoneAndroidManager
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.RecordingUtils
import com.rendator.sdk.android.SipPhoneAndroid
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import kotlin.concurrent.thread

/**
 * Takes care of starting two threads to initialize:
 * 1. All [Controller]s
 * 2. All SDK modules
 */
object ControllerAndSipStackInitializer {

    /**
     * The controller thread's last emitted step equals CONTROLLER_INIT_STEPS, so a listener can
     * compare the current step against the total.
     */
    const val CONTROLLER_INIT_STEPS = 4
    const val SDK_INIT_STEPS = 6

    private const val TAG = "ControllerAndSipStackInitializer"

    /**
     * toSerialized lets onNext be called from several threads. The subject starts at 0 and replays
     * the most recent step to each new subscriber.
     */
    internal val controllerInitStepsSubject: Subject<Int> =
            BehaviorSubject.createDefault(0).toSerialized()

    /**
     * Typed as Observable, so outside callers can watch the progress but cannot emit steps.
     */
    val controllerInitStepsObservable: Observable<Int> = controllerInitStepsSubject

    internal val sdkInitStepsSubject: Subject<Int> = BehaviorSubject.createDefault(0).toSerialized()

    val sdkInitStepsObservable: Observable<Int> = sdkInitStepsSubject

    /**
     * Internal mutable state that destroy reads during teardown; it is null until something
     * assigns it.
     */
    internal var mSipPhoneAndroid: SipPhoneAndroid? = null

    internal var mSipStackManager: SipStackManager? = null

    internal var mLicenseChecker: ILicenseChecker? = null

    @JvmField
    var controllersCreated = false

    var sdkInit: Boolean = false

    fun initialize(application: Application) {
        Log.i(TAG, "isUserUnlocked: ${UserManagerCompat.isUserUnlocked(application)}")
        // Daemon threads do not keep the process alive while they are still running.
        thread(isDaemon = true, name = "Controller-init-thread") {
            controllerInitStepsSubject.onNext(1)
            Log.d(TAG, "Controller Constructor")

            BriaGraph.notificationManager.cancelAll()
            BriaGraph.billingCtrl.onStartCtrl()
            BriaGraph.licenseController.onStartCtrl()
            BriaGraph.phoneCtrl.onStartCtrl()
            // Temporary recording files are removed only when call recording is enabled.
            if (BriaGraph.phoneCtrl.callRecordingEnabled()) {
                RecordingUtils.deleteTempFiles(BriaGraph.application)
            }
            controllerInitStepsSubject.onNext(2)

            // xmpp
            ControllerObservable.notifyNewValue(Object())
            BriaGraph.buddyRequests.additionalInit(ControllerAndSipStackInitializerWatcherClientGetter)
            BriaGraph.xmppBuddies.additionalInit(BriaGraph.billingCtrl.observable)
            controllerInitStepsSubject.onNext(3)

            // reading each of these creates the corresponding module
            BriaGraph.xmppSyncModule
            BriaGraph.sipBuddyPresenceController
            BriaGraph.chatApi
            BriaGraph.goodController
            BriaGraph.onboardingModule
            BriaGraph.ssmController
            BriaGraph.collaborationController
            BriaGraph.cpAnalytics.noteClientLaunch()

            BriaGraph.remoteDebugController
            controllerInitStepsSubject.onNext(4)
            controllersCreated = true

            // Starts only after every controller above exists, so the parallel startups can rely
            // on them.
            initInParallel()
        }
        thread(isDaemon = true, name = "SDK-init-thread",
                block = ControllerAndSipStackInitializerFrameworkInitTask(application))
    }

    private var initInParallelDisposable: Disposable? = null

    internal fun initInParallel() {
        Log.d(TAG, "Start init in parallel.")


        // Each inner source emits once on the computation scheduler, touches one module, and maps
        // the result to 0. merge runs them concurrently. lastOrError waits until every source
        // completes, so "done" is logged once, after all of them finish. The first error instead
        // goes to CrashInDebug. The disposable is kept so that destroy can cancel the work.
        initInParallelDisposable = Observable.merge(listOf(
                Observable.just(1).observeOn(Schedulers.computation())
                        .map { BriaGraph.pttConversations }
                        .map { 0 },

                Observable.just(1).observeOn(Schedulers.computation())
                        .map { BriaGraph.pttCallHead }
                        .map { 0 },
                Observable.just(1).observeOn(Schedulers.computation())
                        .map { BriaGraph.ainaAdapter.ensureStarted() }
                        .map { 0 },
                Observable.just(1).observeOn(Schedulers.computation())
                        .map { BriaGraph.pttWifiPerformanceLogger.ensureStarted() }
                        .map { 0 },
                Observable.just(1).observeOn(Schedulers.computation())
                        .map { BriaGraph.brace13538Fix.ensureStarted() }
                        .map { 0 },
                Observable.just(1).observeOn(Schedulers.computation())
                        .map { BriaGraph.snsHttpApi.ensureStarted() }
                        .map { 0 },
                Observable.just(1).observeOn(Schedulers.computation())
                        .map { 0 })).lastOrError().subscribe({
            Log.d(TAG, "Init in parallel done.")
        }, {
            CrashInDebug.with(TAG, it)
        })
    }

    fun destroy() {
        try {
            // Cancels any parallel startups that are still pending before the SDK is torn down.
            initInParallelDisposable?.dispose()

            // The stack manager is stopped before the SDK itself is destroyed.
            if (mSipStackManager != null) {
                Log.d(TAG, "die: Destroying SipStackManager")
                mSipStackManager?.run {
                    stop()
                }
                Log.d(TAG, "die: Destroyed SipStackManager")
            }

            if(mSipPhoneAndroid != null) {
                Log.d(TAG, "die: Destroying SDK")
                SipPhoneAndroidManager.destroy(mSipPhoneAndroid!!)
                Log.d(TAG, "die: Destroyed SDK")
            }
        }
        catch (ltdIgnore: Exception) {
            // Shutdown errors are logged rather than thrown. If stop throws, the SDK destroy step
            // is skipped.
            Log.e(TAG, "Non fatal error during shutdown.", ltdIgnore)
        }
    }
}
