/*
 * Stores outgoing SMS-API messages in the local IM store, first creating or restoring the
 * conversation they belong to. sendMessage looks the conversation up by the participant key and
 * falls back to storeConversation when none exists. It then either reuses a stored message found
 * by external id or builds a new one, sets its status from the ready flag and hands it to imData.
 * storeConversation builds a remote key from the account's user@domain and the remote address, and
 * inserts a conversation only when none with that key and the SMS_API type exists.
 * startNewConversation wraps that result in a ChatParserResult.
 */
package com.lanvino.common.controller.im.smsapi

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.ChatParserResult
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import java.util.Date
import java.util.UUID

class SmsApi constructor (private val imData: ImData) {

    //region Message sending
    fun sendMessage(participant : Participant, smsApiAccount: Account, message: String, isReadyToSend : Boolean = true, externalId : String? = null) {
        Log.d(TAG, "sendMessage: Account registered [$isReadyToSend] sending for a first time [${externalId == null}]")
        var conversation = imData.getConversationByParticipants(participant.key)
        if (conversation == null) {
            // The `!!` throws if the participant key yields no address, so a missing conversation
            // can only be created for keys that decode to an address.
            val remoteAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(participant.key)!!
            conversation = storeConversation(smsApiAccount, remoteAddress)
        } else if (conversation.isDeleted) {
            // A soft-deleted conversation is revived and persisted before the message is attached
            // to its id.
            conversation.isDeleted = false
            imData.updateConversation(conversation)
        }

        val date = Date()
        val remoteAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(participant.key)

        // When externalId matches a stored message, that message is reused as is and the message
        // text argument is ignored. A null id, or one with no match, builds a new message with a
        // fresh random UUID as its external id.
        val externalMessage = externalId?.let { imData.getMessageByExternalId(externalId) }
            ?: InstantMessageData.InstantMessageDataBuilder()
                .setMessage(message)
                .setConversationId(conversation.id)
                .setTime(date.time)
                .setModTime(date.time)
                .setRemoteAddress(remoteAddress)
                .setExternalId(UUID.randomUUID().toString())
                .createInstantMessageData()

        // Not ready gives status 3 and ready gives status 1; reused messages get their status
        // overwritten here too.
        externalMessage.status = if(!isReadyToSend) 3 else 1

        // The ready flag is passed on as well, so imData sees the same decision that picked the
        // status.
        imData.addMessageBlocking(externalMessage, isReadyToSend)

        Log.d(TAG, "Message added.")
    }
    //endregion

    //region Conversation handling
    private fun storeConversation(account: Account, remoteAddressInput: String): ImConversationData {
        val key = account.getUserAtDomain()
        var remoteAddress = remoteAddressInput
        if(!remoteAddress.contains("@")){
            remoteAddress += "@" + account.getStr(EAccountSetting.Domain)
        }
        Log.d(TAG, "storeConversation: remote address $remoteAddress")
        val remoteKey = BuddyKeyUtils.getNewBuddyKey(
            EAccountType.SmsApi,
            key, remoteAddress
        )
        // An existing conversation is returned untouched, including its isDeleted flag, so
        // repeated calls never insert duplicates for the same remote key.
        val existingConversation = imData.getConversationByRemoteKeyAndType(remoteKey, ChatType.SMS_API.typeId)
        if (existingConversation == null) {
            val new = ImConversationData.ImConversationDataBuilder()
                .setAccountId(key)
                .setModTime(Date().time)
                .setType(ChatType.SMS_API.typeId)
                .setParticipants(remoteKey)
                .setRemoteKey(remoteKey)
                .setDisplayName("")
                .createImConversationData()
            imData.addConversationBlocking(new)
            return new
        }
        return existingConversation
    }

    fun startNewConversation(imAdress: String, account: Account): ChatParserResult {
        return ChatParserResult(imConversationData = storeConversation(account, imAdress))
    } //endregion

    companion object {
        private const val TAG : String = "SmsApi"
    }
}
