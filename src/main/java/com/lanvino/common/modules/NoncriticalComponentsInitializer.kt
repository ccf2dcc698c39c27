/*
 * Starts, once the SIP phone object exists, a background thread that builds or starts app
 * components not needed right away, in a fixed order. Each call to initialize spawns its own
 * thread and returns at once, so the caller is never blocked by this work.
 */
package com.lanvino.common.modules

import android.content.Context
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.util.Log
import com.rendator.sdk.android.SipPhoneAndroid
import kotlin.concurrent.thread

object NoncriticalComponentsInitializer {
    private const val TAG = "NoncriticalComponentsInitializer"

    fun initialize(
        context: Context,
        sipPhoneAndroid: SipPhoneAndroid
    ) {

        // As a daemon the thread does not keep the JVM alive, and initialize returns as soon as it
        // is started.
        thread(
            name = "NoncriticalComponentsInitializer",
            isDaemon = true
        ) {
            // Lowest priority, so this setup work gives way to UI and call handling threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST)

            // Reading the lazy graph properties creates the components
            with(BriaGraph) {
                imData

                androidSoundInfo.dumpHWAudioEffectsSupportedByDeviceToLog()

                proximityManager
                goodReviewDriver.initialize()


                // Every argument is read from the graph here, so any component among them that was
                // not built yet is built before analytics receives it.
                BIAnalytics.initializeBIEvent(
                    context,
                    sipPhoneAndroid,
                    settings,
                    accounts,
                    imData,
                    CHAT_REPO,
                    callLogRepo,
                    buddies,
                    contactsApi,
                    xmppBuddies,
                    favoritesApi,
                    ownPresenceManager,
                    systemServices.powerManager
                )

                cpcCallingSchemesPattern
                shortcutManager.start()


                ldapModule
                genbandContactModule
                // The BroadWorks module is only built when its feature setting is on; otherwise it
                // is left untouched.
                if (settings.getBool(ESetting.FeatureBroadWorks))
                    broadWorksModule

                smartWatchDetector.start()
                remoteCallLogStorage.onSipPhoneReady(sipPhoneAndroid)
                networkTrafficMonitor.startLogging()
                blockSendingOfVideoWhenScreenIsOff.start()
                logoutWhenCharging.ensureStarted()
                notificationVM.startNotifying()
                notificationBuddyRequests.trackBuddyRequests()

                backgroundVsForegroundAnalytics.start()

                // Both the feature flag and the enable setting must be true; if either is false
                // the controller is not built and only a log line is written.
                if (settings.getBool(ESetting.FeatureBriaApi) && settings.getBool(ESetting.BriaApiEnabled)) {
                    Log.d(TAG, "Bria api feature on creating controller")
                    briaServerController
                }else{
                    Log.d(TAG, "Bria api feature off")
                }

                callControl

                brace15128Fix.ensureStarted()

                reportHistoricalProcessExitReasons()

                trackTelecomFrameworkIntegration.ensureStarted()

                strettoNotificationService.ensureServiceStarted()
            }
        }
    }
}
