/*
 * Builds call log entries either from a finished call's data or from an account plus the URI of a
 * missed call. For a finished call, the call type is worked out first, and that type then decides
 * which account, user or conference bridge, and number source fill the entry. Duration comes from
 * the answer and disconnect timestamps. Building an entry from call data also stops the call's
 * active recording and then renames or deletes the temp file, reading the repository to derive the
 * file name, so that overload has side effects beyond returning the entity.
 */
package com.lanvino.common.controller.phone

import android.content.Context

import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.util.Log
import com.lanvino.common.util.RecordingUtils
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Validator
import com.lanvino.common.util.sip.SipUri

class CallLogHelper(
        private val context: Context,
        private val settings: Settings,
        private val accounts: IAccounts,
        private val callLogRepo: CallLogRepository,
        private val phoneController: PhoneController
) {
    private val TAG = CallLogHelper::class.java.simpleName

    /**
     * Hosted conferences are logged under the primary account rather than the call's own account.
     * Blocked and missed types both set the missed flag. The video flag is also set when video was
     * only initialised locally and never active.
     */
    fun generateCallLogEntity(callData: CallData): CallLogEntity {
        val type = getCallType(callData)
        val account = when (type) {
            CallType.CONFERENCE_HOSTED -> accounts.primaryAccount
            else -> callData.account
        }
        // Conference types take the monitored conference's bridge SIP, which can be null when no
        // conference is monitored; the user field then falls back to "".
        val UserOrBridge = when (type) {
            CallType.CONFERENCE_HOSTED, CallType.CONFERENCE -> BriaGraph.getCollaborationController().monitoredConference?.bridgeSip
            else -> account?.getStr(EAccountSetting.UserName) ?: ""
        }
        val isMissed = type == CallType.BLOCKED || type == CallType.MISSED

        return CallLogEntity(
                type = type,
                number = getNumber(callData),
                time = callData.callStartTimestamp,
                duration = getDurationSeconds(callData),
                ownerId = getProvisioningUser(),
                user = UserOrBridge ?: "",
                domain = account?.getStr(EAccountSetting.Domain) ?: "",
                remoteDomain = getRemoteDomain(callData),
                remoteSipName = callData.remoteSipDisplayName,
                filename = getRecordFileName(callData),
                forwardedTo = callData.forwardTo ?: "",
                bWasHostedConference = callData.isHostedCollab,
                bWasMissedCall = isMissed,
                bWasVideoCall = callData.wasVideoActive || callData.isVideoLocalInited
        )
    }

    /**
     * For a missed call known only by its caller URI, the number, remote domain and display name
     * come from parsing that URI. Time is the current clock, duration is 0, and the missed flag is
     * set whatever type is passed in.
     */
    fun generateCallLogEntity(accountData: AccountData, missedCallFromUri: String?, type: CallType): CallLogEntity {
        val sipContact = SipUri.parseSipContact(missedCallFromUri)
        return CallLogEntity(
                type = type,
                number = sipContact.userName,
                time = System.currentTimeMillis(),
                duration = 0,
                ownerId = getProvisioningUser(),
                user = accountData.getStr(EAccountSetting.UserName) ?: "",
                domain = accountData.getStr(EAccountSetting.Domain) ?: "",
                remoteDomain = sipContact.domain,
                remoteSipName = sipContact.displayName,
                filename = "",
                forwardedTo = "",
                bWasHostedConference = false,
                bWasMissedCall = true,
                bWasVideoCall = false
        )
    }

    /**
     * Gives whole seconds, truncated, between answer and disconnect. It gives 0 when the call was
     * never answered or when disconnect is not after answer; for example, answer 10000 and
     * disconnect 12999 give 2.
     */
    private fun getDurationSeconds(callData: CallData): Int {
        return if (callData.callAnswerTimestamp > 0 && callData.callDisconnectTimestamp > callData.callAnswerTimestamp) {
            ((callData.callDisconnectTimestamp - callData.callAnswerTimestamp) / 1000).toInt()
        } else {
            0
        }
    }

    /**
     * Checks run in order and later ones overwrite earlier ones: a forward target wins outright,
     * outgoing calls are split by conference or voicemail, and incoming calls start as missed when
     * there is no talk time and no redirect. Status codes then refine that, blocking overrides it,
     * and "completed elsewhere" overrides even blocking.
     */
    private fun getCallType(callData: CallData): CallType {
        if (!callData.forwardTo.isNullOrBlank())
            return CallType.FORWARDED

        if (callData.direction == 0)
            when {
                callData.isVccsCall && callData.isHostedCollab
                ->
                    return CallType.CONFERENCE_HOSTED
                callData.isVccsCall && !callData.isHostedCollab
                ->
                    return CallType.CONFERENCE
                callData.isVoiceMail(context)
                ->
                    return CallType.VOICE_MAIL
                else
                ->
                    return CallType.OUTGOING
            }

        val duration = getDurationSeconds(callData)
        var type =
                if (duration <= 0 && !callData.callRedirected) CallType.MISSED
                else CallType.INCOMING

        // Busy-here counts as missed only when the call was cancelled. Request-terminated and
        // moved-temporarily count as missed whenever there is no talk time, even for a redirected
        // call.
        when (callData.statusCode) {
            SipResponseCode.SC_BUSY_HERE.code ->
                if (callData.callCancelled)
                    type = CallType.MISSED
            SipResponseCode.SC_REQUEST_TERMINATED.code, SipResponseCode.SC_MOVED_TEMPORARILY.code ->
                if (duration <= 0)
                    type = CallType.MISSED
        }

        if (callData.isBlocked)
            type = CallType.BLOCKED

        // Requires an exact match of the whole status text string alongside a 200 status.
        if (callData.statusCode == SipResponseCode.SC_OK.code &&
                callData.statusText == "SIP;cause=200;text=\"Call completed elsewhere\"")
            type = CallType.COMPLETED_ELSEWHERE

        return type
    }

    /**
     * Conference calls use the collab URL with any query string cut off, so "x?y" gives "x".
     * Outgoing calls use the remote user before the dial plan was applied, incoming calls use the
     * remote user, and the domain is then stripped.
     */
    private fun getNumber(callData: CallData): String {
        val number = if (callData.isVccsCall)
            (callData.collabUrl ?: "").substringBefore('?')
        else (if (callData.direction == 0)
            callData.remoteUserNoDialPlanApplied
        else
            callData.remoteUser) ?: ""

        return SipAddressUtils.removeDomain(number)
    }

    /**
     * When a remote domain is present but the URI's user part is "anonymous", for example
     * "sip:anonymous@host", and Validator does not treat the address as anonymous, the domain is
     * logged as "anonymous.invalid". Without a remote domain, it is taken from the URI after
     * removing ">".
     */
    private fun getRemoteDomain(callData: CallData): String {
        return if (!callData.remoteDomain.isNullOrBlank()) {
            val isRemoteUriAnonymous = callData.remoteUri.substringBefore('@').substringAfter(':') == "anonymous"
            if (!Validator.isAnonymousAddress(callData.remoteUri) && isRemoteUriAnonymous)
                "anonymous.invalid"
            else
                callData.remoteDomain
        } else SipAddressUtils.getDomain((callData.remoteUri ?: "").replace(">", ""))
    }

    /**
     * The owner is recorded only while the provisioning feature is on; otherwise it is "".
     */
    private fun getProvisioningUser(): String {
        return if (settings.getBool(ESetting.FeatureProvisioning)) settings.owner else ""
    }

    // Stops an active recording of the call and keeps it under a name derived from the next call log id,
    // or deletes it when it is shorter than the configured minimum.
    private fun getRecordFileName(callData: CallData): String {
        if (phoneController.callRecordingEnabled()) {
            val CallId: Int = callData.callId

            var bStopRecordingSuccessful = false

            // Counts as stopped only if the call is part of an active recording and stopping it
            // succeeds; otherwise no file name is produced.
            if(phoneController.stackManager != null
                    && phoneController.stackManager?.callManager != null
                    && phoneController.stackManager?.callManager!!.isPartOfActiveCallRecording(CallId)
                    && phoneController.stackManager?.callManager!!.stopCallRecording(CallId)){
                bStopRecordingSuccessful = true
            }

            if (bStopRecordingSuccessful) {
                // The name uses the highest existing call log id plus one, or 1 when the log is
                // empty; for example, ids 3 and 7 give 8. blockingFirst blocks the calling thread
                // until the repository emits.
                var newId = (callLogRepo.getAll().blockingFirst(mutableListOf()).maxByOrNull { it.id }?.id?.toInt() ?: 0) + 1
                var logRecordingName : String = RecordingUtils.getFileNameFromCallLogId(newId)

                // The duration is divided by 1000, so this value and the comparison below are in
                // whole seconds.
                val currDurationMillis : Int = (RecordingUtils.getDurationMillis(context, RecordingUtils.getTempFileNameFromCallId(CallId)) / 1000)
                Log.d(TAG, "File recording duration: $currDurationMillis")

                val minDuration = settings.getInt(ESetting.AutoDeleteRecordingsUnderS)

                // A recording exactly at the minimum is kept. If the rename fails, the method
                // falls through and returns "".
                if (currDurationMillis >= minDuration) {
                    val bRenameSuccessful : Boolean = RecordingUtils.renameTempFile(context,CallId, logRecordingName)
                    if (bRenameSuccessful) {
                        return logRecordingName
                    }
                } else {
                    Log.d(TAG, "Call recording is to short.")
                    val bFileDeleted : Boolean = RecordingUtils.deleteTempFile(context,CallId)
                    if (bFileDeleted) {
                        Log.d(TAG, "Call recording is deleted successfully")
                    } else {
                        Log.e(TAG, "Deleting of call recording failed!")
                    }
                }
            }
        }
        // Reached when recording is off, nothing was stopped, the file was too short, or the
        // rename failed.
        return ""
    }
}
