/*
 * Sends a SIP instant message for a SIP account by posting a JSON request to the configured push
 * server, not over a SIP connection. The send method checks its prerequisites in turn, builds the
 * body with createJson, posts it through postJsonRequest and reads the reply with parseErrorCode,
 * all from the sibling file. Only an error code of 0 counts as sent, and only then is the stored
 * message updated.
 */
package com.lanvino.common.messagingandpresence

import android.content.Context

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.sip.SipChatApi
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

class SendSipImOverHttp(private val context: Context, private val imData: ImData, private val settings: ISettingsReader<ESetting>) : SipChatApi.ISender {
    override fun send(
        account: Account,
        remoteAddress: String,
        remoteDisplayName: String,
        sipMessageType: SipMessageType,
        messageIdInTheDatabase: Long,
        text: String
    ): Boolean {
        // Every guard from here on returns false, and the guards before the post return before any
        // network call. A false result can therefore mean a wrong account type, a missing token,
        // URL or push account UUID, no HTTP reply, or a reply that cannot be parsed.
        if (account.type != EAccountType.Sip) {
            CrashInDebug.with(TAG, "Wrong account type: ${account.type}.")
            return false
        }

        val pushToken = settings.getStr(ESetting.GcmRegistrationId)
        if (pushToken.isNullOrEmpty()) {
            Log.e(TAG, "No push token.")
            return false
        }

        val pushServerUrl = settings.getStr(ESetting.PushServerUrl)
        if (pushServerUrl.isNullOrEmpty()) {
            Log.e(TAG, "Push server url not configured.")
            return false
        }

        val pushAccountUuid = account.getStr(EAccountSetting.PushAccountUUID)
        if (pushAccountUuid.isNullOrEmpty()) {
            Log.e(TAG, "PushAccountUUID is empty.")
            return false
        }

        val applicationId = context.packageName

        val displayName: String = account.getStr(EAccountSetting.DisplayName)
        val address = account.getUserAtDomain()

        val messageId = messageIdInTheDatabase.toString()
        val transportType = account.data.getTransportType()
        // 4 = TLS, 3 = TCP
        val transport = if (settings.getBool(ESetting.EnableTcpTlsTransport)) when (transportType) {
            4 -> "TLS"
            3 -> "TCP"
            else -> "UDP"
        } else "UDP"
        val json = createJson(transport, pushAccountUuid, applicationId, pushToken, displayName, address, remoteDisplayName, remoteAddress, messageId, text, sipMessageType)

        Log.d(TAG, "JSON: $json")

        val result = postJsonRequest(settings, pushToken, pushServerUrl, json.toString())

        if (result.isNullOrEmpty()) {
            Log.w(TAG, "No response.")
            return false
        }

        val response = parseErrorCode(result)
        if (response == null) {
            Log.e(TAG, "Failed to parse error code.")
            return false
        }

        // Any nonzero error code returns false and leaves the stored message unchanged.
        val sent = response == 0

        if (sent) {
            val message = imData.getMessageById(messageIdInTheDatabase)
            if (message != null) {
                message.status = 2
                imData.updateMessageSynced(message)
            } else {
                // The server has accepted the message at this point, yet a missing database row
                // still makes send report false.
                CrashInDebug.with(TAG, "Message not found for $messageIdInTheDatabase")
                return false
            }
        }

        return sent
    }
}
