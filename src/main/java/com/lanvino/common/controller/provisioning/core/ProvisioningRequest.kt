/*
 * Tracks one provisioning request, Login or Refresh, from creation to its finish. The constructor
 * fixes the inputs, and response fields, settings and state are filled in as the request proceeds.
 * Each change of state records the current time for that state. requestInfo builds a snapshot with
 * passwords masked in request and response text, and cleanup drops the context, settings and
 * parsed document.
 */
package com.lanvino.common.controller.provisioning.core

import android.content.Context
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.acctemplates.AccountTemplatesProvider
import com.lanvino.common.controller.settings.branding.ProvisioningRequestInfo
import java.util.AbstractMap
import java.util.EnumMap
import org.w3c.dom.Document

class ProvisioningRequest(
    val type: ERequestType,
    val serverUrl: String,
    val username: String,
    val password: String,
    val requestData: String,
    context: Context?,
) {
    enum class ERequestType { Login, Refresh }
    enum class ERequestState {
        Started, SendingRequest, WaitingNetwork, ProcessingResponse, ApplyingData,
        FinishedFail, FinishedFailInGracePeriod, FinishedFailButNotLoggedOut, FinishedFailLoginOnceSkip, FinishedSuccess
    }

    /**
     * Time each state was last entered; an EnumMap iterates in the enum's declared order.
     */
    private val stateTimestamps: AbstractMap<ERequestState, Long>
    var responseMessage: String? = null
    var responseData: String? = null
    var isResponseSuccess: Boolean = false
    var httpResponseCode = 0
    var responseDoc: Document? = null

    var settings: ISettings<ESetting>? = null
        set(value) {
            // Setting the settings rebuilds accountTemplatesProvider, and clearing them, as
            // cleanup does, drops it, so the provider always belongs to the current settings.
            field = value
            accountTemplatesProvider = if (value != null) AccountTemplatesProvider(value) else null
        }
    var accountTemplatesProvider: AccountTemplatesProvider? = null
        private set
    val error: ProvisioningError

    var state: ERequestState? = null
        set(value) {
            // Only a real change is stamped, so repeating the same state keeps its first time,
            // while a state entered again after another one gets a new time.
            if (field != value) {
                (stateTimestamps as MutableMap<ERequestState?, Long>)[value] = System.currentTimeMillis()
                field = value
            }
        }

    var context: Context? = context
        private set

    init {
        stateTimestamps = EnumMap(ERequestState::class.java)
        error = ProvisioningError()
        // Goes through the setter to record the Started time that requestInfo reports as the
        // request time; the map must already exist, hence this order.
        state = ERequestState.Started
    }

    fun cleanup() {
        context = null
        settings = null
        responseDoc = null
    }

    val requestInfo: ProvisioningRequestInfo
        get() {
            val info = ProvisioningRequestInfo()
            info.type = type
            info.time = if (stateTimestamps[ERequestState.Started] != null) stateTimestamps[ERequestState.Started]!! else 0L
            info.state = state
            info.username = username
            info.serverUrl = serverUrl
            info.requestData = ProvisioningUtils.hidePasswords(requestData)
            info.responseData = ProvisioningUtils.hidePasswords(responseData)
            info.httpResponseCode = httpResponseCode
            // Gives the error name with the reason in parentheses, e.g. "ErrorFromServer
            // (Unauthorized)", just the name when there is no reason, and an empty string when
            // there is no error.
            info.error = if (error.isError) error.error.toString() + if (error.reason != null) " (" + error.reason + ")" else ""
                .toString() else ""
            info.errorMessage = error.message
            info.stateTimestamps = stateTimestamps
            return info
        }
}
