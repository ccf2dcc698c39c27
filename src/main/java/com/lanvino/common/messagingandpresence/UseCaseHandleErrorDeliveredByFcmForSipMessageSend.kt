/*
 * Reads a push payload map, checks that it names a stored message of an account still on the
 * device, and marks that message failed. Each failed check ends the handling: a missing or
 * unreadable id is reported through CrashInDebug, while an unknown account or message is only
 * logged.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

/**
 * Handles an "imError" push: the push server could not deliver a message sent through it (see
 * SendSipImOverHttp), so the stored message, named by the imID it was sent with, is marked failed.
 */
class UseCaseHandleErrorDeliveredByFcmForSipMessageSend(
    private val imData: ImData,
    private val accounts: IAccounts,
) {
    fun handle(data: Map<String, String>) {
        // A missing or non-numeric imID, such as "12a" or an empty string, gives null and ends the
        // handling here.
        val messageId = data[KEY_IM_ID]?.toLongOrNull() ?: run {
            CrashInDebug.with(TAG, "No message id in $data")
            return
        }
        // A push for an account that is no longer here concerns no stored message of ours
        val accountUuid = data[KEY_ACCOUNT_UUID]
        // A missing or empty accountUUID skips this check, so the message is looked up whatever
        // account sent it.
        if (!accountUuid.isNullOrEmpty() &&
            accounts.getAccounts().none { it.getStr(EAccountSetting.PushAccountUUID) == accountUuid }) {
            Log.w(TAG, "No account for $accountUuid")
            return
        }
        val message = imData.getMessageById(messageId) ?: run {
            Log.w(TAG, "Message $messageId not found.")
            return
        }
        // The error code is only logged; every code leads to the same failed status.
        Log.d(TAG, "Message $messageId was not delivered: ${data[KEY_ERROR_CODE]}")
        message.status = ImStatusData.OUTGOING_SENDING_FAILED
        // The status is changed on the loaded message object and then saved through
        // updateMessageSynced.
        imData.updateMessageSynced(message)
    }

    companion object {
        private const val TAG = "UseCaseHandleErrorDeliveredByFcmForSipMessageSend"
        private const val KEY_IM_ID = "imID"
        private const val KEY_ACCOUNT_UUID = "accountUUID"
        private const val KEY_ERROR_CODE = "errorCode"
    }
}
