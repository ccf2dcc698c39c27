/*
 * Brings up the phone SDK, the SIP stack manager and account registration in one fixed sequence.
 * Each stage's result goes to the next through the static fields of
 * ControllerAndSipStackInitializer. The sequence first waits for the phone-state permission and
 * then for the controller, and only then builds the stack manager from the SDK and the graph's
 * controllers. Progress goes out through sdkInitStepsSubject, and the non-critical components are
 * started with the same SDK instance at the very end.
 */
package com.lanvino.common

import android.Manifest
import android.app.Application

import com.lanvino.common.controller.ControllerObservable
import com.lanvino.common.controller.accounts.core.Accounts
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.NoncriticalComponentsInitializer
import com.lanvino.common.modules.android.BackgroundOrForegroundState
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.permission.PhoneStatePermissionObservable
import com.lanvino.common.sdkwrapper.SipPhoneAndroidManager
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable
import com.lanvino.common.util.Log

private const val TAG = "ControllerAndSipStackInitializer"

/**
 * Runs the framework start-up in a fixed order and blocks its thread twice, so it must not run on
 * the main thread.
 */
internal class ControllerAndSipStackInitializerFrameworkInitTask(private val application: Application) : () -> Unit {
    /**
     * Nothing here catches exceptions, so a step that throws ends the sequence at that point, and
     * the later steps, sdkInit and the non-critical start are never reached.
     */
    override fun invoke() {
        Log.i(TAG, "initializeFramework: waiting on PHONE_STATE permission")
        // Seeds the observable with the current permission state so the wait below returns at once
        // when it is already granted.
        PhoneStatePermissionObservable.setNewValue(PermissionHandler.checkPermission(application, Manifest.permission.READ_PHONE_STATE))
        // Blocks until the PHONE_STATE permission is granted
        PhoneStatePermissionObservable.getObservable().filter(ControllerAndSipStackInitializerPermissionGrantedFilter).blockingFirst()

        Log.i(TAG, "initializeFramework: PHONE_STATE permission granted.")
        // Each onNext marks the next completed stage (1 to 6) for subscribers tracking start-up
        // progress.
        ControllerAndSipStackInitializer.sdkInitStepsSubject.onNext(1)

        // Stored in the shared static field so that the stack manager built below and the
        // non-critical components started last both use this same SDK instance.
        ControllerAndSipStackInitializer.mSipPhoneAndroid = SipPhoneAndroidManager.create(application, Settings.get(application))
        Thread.sleep(1)
        Log.d(TAG, "initializeFramework: SDK available")
        // Blocks until the controller is available
        ControllerObservable.observable.blockingFirst()

        // Step 2 goes out only once the SDK exists and the controller observable has emitted.
        ControllerAndSipStackInitializer.sdkInitStepsSubject.onNext(2)

        // Needs the SDK created above and the controller graph awaited before it; the !! assumes
        // create returned a value.
        ControllerAndSipStackInitializer.mSipStackManager = SipStackManager(
            application,
            BriaGraph.videoController,
            BriaGraph.phoneCtrl,
            ControllerAndSipStackInitializer.mSipPhoneAndroid!!,
            BriaGraph.settings,
            BriaGraph.accounts,
            BriaGraph.ownPresenceManager,
            BriaGraph.systemServices.audioManager,
            BriaGraph.mediaEncryption,
            BriaGraph.toaster,
            BriaGraph.device,
            BriaGraph.deviceFeatures)
        Log.d(TAG, "initializeFramework: SipStackManager initialized")

        ControllerAndSipStackInitializer.sdkInitStepsSubject.onNext(3)

        // Publishes the manager before registration so observers can reach it once accounts start
        // registering.
        SipStackManagerInstanceObservable.notifyNewValue(ControllerAndSipStackInitializer.mSipStackManager!!)
        // At step 4 observers hold the manager, but no account has started registering yet.
        ControllerAndSipStackInitializer.sdkInitStepsSubject.onNext(4)
        // The checker is stored in the shared field before registration, because initRegistration
        // reads it back from there through !!. Its last argument is true only when the graph
        // reports the app as being in the background.
        ControllerAndSipStackInitializer.mLicenseChecker = ControllerAndSipStackInitializerLicenseChecker
        (Accounts.get(BriaGraph.application) as Accounts)
            .initRegistration(
                ControllerAndSipStackInitializer.mSipStackManager!!.sipPhone,
                ControllerAndSipStackInitializer.mLicenseChecker!!,
                BriaGraph.backgroundOrForegroundObservable.currentState == BackgroundOrForegroundState.Background)

        // Phone control is told it is ready only after initRegistration has returned.
        BriaGraph.phoneCtrl.onReadyCtrl()

        // Call heads start after phone control is ready and before step 5 is published.
        BriaGraph.callHeads.start()
        BriaGraph.notificationsHandler

        ControllerAndSipStackInitializer.sdkInitStepsSubject.onNext(5)

        // Each controller is told about the stack manager only after phone control is ready and
        // call heads have started.
        BriaGraph.licenseController.onStackManagerInitialized(ControllerAndSipStackInitializer.mSipStackManager!!)
        BriaGraph.collaborationController.onStackManagerInitialized(ControllerAndSipStackInitializer.mSipStackManager!!)
        BriaGraph.videoController.onStackManagerInitialized(ControllerAndSipStackInitializer.mSipStackManager!!)
        BriaGraph.phoneCtrl.onStackManagerInitialized(ControllerAndSipStackInitializer.mSipStackManager!!)

        // Runs only once all four controllers have been handed the stack manager, and before step
        // 6.
        BriaGraph.callActivityStarter.ensureStarted()

        ControllerAndSipStackInitializer.sdkInitStepsSubject.onNext(6)

        // Set only after all six steps, so a true value means the full sequence has run.
        ControllerAndSipStackInitializer.sdkInit = true

        // Non-critical components start last, after initialization is flagged complete.
        NoncriticalComponentsInitializer.initialize(application, ControllerAndSipStackInitializer.mSipPhoneAndroid!!)
    }
}
