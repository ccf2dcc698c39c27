/*
 * Turns push notifications into actions. The event-type code picks an EventType, and a
 * provisioning event's JSON payload is parsed into a Command that triggers either a provisioning
 * refresh or a logout. Both actions wait while a call or conference is active, rechecking every
 * second. Unrecognised codes and unknown or malformed commands are only logged.
 */
package com.lanvino.common.sns

import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors

import org.json.JSONObject
import org.threeten.bp.Duration

/**
 * callsApi is called again on each check, and a null result counts as no call in progress.
 */
class SnsCommandHandler(
        private val callsApi: () -> CallsApiImpl?,
        private val collaborationController: CollaborationController,
        private val provisioning: Provisioning) {
    private val TAG = "SnsCommandHandler"

    fun handleNotification(eventTypeString: String, eventData: String, eventDateMillis: Long) {
        when (EventType.fromSdkValue(eventTypeString)) {
            EventType.Unknown -> Log.w(TAG, "Got Unknown.")
            EventType.Provisioning -> handleProvisioningNotification(eventData)
            EventType.ServiceMessage -> Log.w(TAG, "Got service message, don't know what to do with it.")
        }.ensure
    }

    fun handleProvisioningNotification(eventData: String) {
        val command = Command.parseJson(eventData)
        handleProvisioningNotification(command)
    }

    fun handleProvisioningNotification(command: Command) {
        when (command) {
            Command.Unknown -> Log.w(TAG, "Got an unknown command.")
            Command.Error -> Log.e(TAG, "Got an error.")
            Command.Refresh -> reprovision()
            Command.Logout -> logout()
        }.ensure
    }

    private fun logout() {
        // Busy means the calls API has a most important call or a conference is live; logout runs
        // only when neither holds.
        if (!(callsApi()?.mostImportantCall != null || collaborationController.isConferenceLive)) {
            Log.d(TAG, "Executing logout command.")
            provisioning.logOut()
        } else {
            Log.inDebug(TAG, "In conversation, postponing logout.")
            // Reschedules itself one second later with no cap, so a one-minute call leads to about
            // sixty rechecks before the logout runs.
            ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(1), Runnable { logout() })
        }
    }

    private fun reprovision() {
        if (!(callsApi()?.mostImportantCall != null || collaborationController.isConferenceLive)) {
            Log.d(TAG, "Reprovision.")
            provisioning.triggerRefresh()
        } else {
            Log.inDebug(TAG, "In conversation, postponing reprovision.")
            // This is the same one-second recheck as logout; a refresh that arrives mid-call runs
            // only after the call and any live conference end.
            ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(1), Runnable { reprovision() })
        }
    }

    private enum class EventType {
        Unknown,
        ServiceMessage,
        Provisioning;

        companion object {
            /**
             * Any string other than the three codes is reported through CrashInDebug and then
             * handled as Unknown.
             */
            fun fromSdkValue(s: String): EventType {
                return when (s) {
                    "UNK" -> Unknown
                    "CSM"  -> ServiceMessage
                    "PROV"  -> Provisioning
                    else -> { CrashInDebug.with("SnsCommandHandler", "Unknown value: " + s); EventType.Unknown }
                }
            }
        }
    }

    enum class Command {
        Error,
        Unknown,
        Refresh,
        Logout;

        companion object {
            /**
             * Invalid JSON or a missing "cmd" field throws, and the exception is reported and
             * turned into Error.
             */
            fun parseJson(jsonString: String): Command {
                val cmd: String
                try {
                    val json = JSONObject(jsonString)
                    cmd = json.getString("cmd")
                } catch (e: Exception) {
                    CrashInDebug.with("SnsCommandHandler", e)
                    return Error
                }
                // Matching is case-sensitive, so {"cmd":"Logout"} yields Unknown.
                return when (cmd) {
                    "logout" -> Logout
                    "refresh" -> Refresh
                    else -> Unknown
                }
            }
        }
    }
}
