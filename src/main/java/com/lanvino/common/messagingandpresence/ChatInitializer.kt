/*
 * Turns the extras of an Android Bundle into a deferred lookup or creation of a chat room or
 * conversation, emitted as one ChatParserResult. parse checks the bundle with isValid, then picks
 * exactly one path by key precedence: collaboration chat, conversation id, chat room id, then
 * participant lists split into IM and SMS by conversation type. Each path hands its keys to
 * ChatApi or ImData, mostly inside Observable.fromCallable, so that work runs only on
 * subscription. Input it cannot use yields a result whose parsed flag is false.
 */
package com.lanvino.common.messagingandpresence

import android.os.Bundle
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import io.reactivex.Observable

/**
 * Parses a [Bundle] to instantiate a Chat Room or Conversation.
 */
class ChatInitializer(val imData: ImData,
                      val chatApi: ChatApi,
                      val accounts: IAccounts) {

    companion object {
        private const val TAG = "ChatInitializer"

        const val KEY_CONVERSATION_ID = "CONVERSATION_ID"
        const val KEY_CONVERSATION_TYPE = "CONVERSATION_TYPE"
        const val KEY_CHAT_ROOM_ID = "CHAT_ROOM"
    }

    /**
     * True when the bundle holds at least one key that some parse path handles; a null bundle
     * gives false.
     */
    fun isValid(bundle: Bundle?): Boolean = bundle?.run {
        containsKey("BUDDY_IDS") ||
        containsKey(KEY_CONVERSATION_ID) ||
        containsKey(KEY_CHAT_ROOM_ID) ||
        containsKey("SMS_NUMBERS") ||
        containsKey("CHAT_JID") ||
        containsKey("RAW_SMS_NUMBERS")
    } ?: false

    /**
     * Branch order sets precedence: a bundle carrying both CHAT_JID and BUDDY_IDS takes the
     * collaboration path and ignores the buddies.
     */
    fun parse(bundle: Bundle): Observable<ChatParserResult> = when {
        !isValid(bundle) -> Log.e(TAG, "bundle not valid: $bundle").let { Observable.just(ChatParserResult()) }
        bundle.containsKey("CHAT_JID") -> prepareCollabChat(bundle)
        bundle.containsKey(KEY_CONVERSATION_ID) -> prepareConversationById(bundle.getLong(KEY_CONVERSATION_ID))
        bundle.containsKey(KEY_CHAT_ROOM_ID) -> prepareChatRoomById(bundle)
        bundle.containsKey("BUDDY_IDS") || bundle.containsKey("RAW_SMS_NUMBERS") || bundle.containsKey("SMS_NUMBERS") -> prepareConversationByParticipants(bundle)
        else -> Observable.just(ChatParserResult())
    }

    /**
     * The -1 default never applies here, because parse has already checked that the key is
     * present.
     */
    private fun prepareChatRoomById(bundle: Bundle): Observable<ChatParserResult> = Observable.fromCallable {
        ChatParserResult(chatRoom = imData.chatRepo.getChatRoom(bundle.getLong(KEY_CHAT_ROOM_ID, -1)))
    }

    private fun prepareConversationById(conversationId: Long): Observable<ChatParserResult> = Observable.fromCallable {
        ChatParserResult(imConversationData = imData.getConversationById(conversationId))
    }

    /**
     * Starts a collaboration chat with credentials from the bundle through the first XMPP account
     * matching user@domain, and returns the room only when chat rooms are enabled.
     */
    private fun prepareCollabChat(bundle: Bundle): Observable<ChatParserResult> = Observable.fromCallable {
        val conversationId = bundle.getString("CHAT_JID")
        val xmppUser = bundle.getString("CHAT_USERNAME")
        val xmppPass = bundle.getString("CHAT_PASSWORD")
        val xmppDomain = bundle.getString("CHAT_DOMAIN")
        // The !! operators throw if CHAT_USERNAME or CHAT_DOMAIN is missing; inside fromCallable,
        // that reaches subscribers as onError rather than as an empty result.
        val accs = accounts.getAccounts(AccountsFilter.ALL_USER_AT_DOMAIN("${xmppUser!!}@${xmppDomain!!}", EAccountType.Xmpp))
        var chatRoom: ChatRoom? = null
        if (accs.isNotEmpty() && conversationId != null && xmppPass != null) {
            // blockingGet holds the subscribing thread until initCollabChat finishes; with no
            // value, or with rooms disabled, chatRoom stays null and the result is empty.
            chatApi.initCollabChat(conversationId, xmppUser, xmppPass, accs.first()).blockingGet().run {
                if (hasValue) {
                    if (chatApi.chatRoomsEnabled())
                        chatRoom = imData.chatRepo.getChatRoom(value)
                    else
                        Log.e(TAG, "unxpected Chat Room is Disabled")
                } else {
                    Log.e(TAG, "initializeConversation: Conversation already started!")

                }
            }
        }
        ChatParserResult(chatRoom = chatRoom)
    }

    private fun prepareConversationByParticipants(bundle: Bundle): Observable<ChatParserResult> {
        // A missing CONVERSATION_TYPE defaults to XMPP, so a bundle with only SMS_NUMBERS and no
        // type goes down the IM path, finds no BUDDY_IDS and yields an empty result.
        val conversationType = ChatType.typeFromInt(bundle.getInt(KEY_CONVERSATION_TYPE, ChatType.XMPP.typeId))
        return when {
            conversationType == ChatType.XMPP || conversationType == ChatType.SIP -> prepareImConversation(bundle)
            conversationType.isSMS() -> prepareSmsConversation(bundle, conversationType)
            else -> Observable.just(ChatParserResult())
        }
    }

    private fun prepareImConversation(bundle: Bundle): Observable<ChatParserResult> {
        val buddyIds = bundle.getStringArrayList("BUDDY_IDS")
        return when {
            // Null and empty lists both give an empty result, each reported through CrashInDebug
            // with its own message.
            buddyIds == null -> Observable.just(ChatParserResult()).apply { CrashInDebug.with(TAG, "Null participants.") }
            buddyIds.isEmpty() -> Observable.just(ChatParserResult()).apply { CrashInDebug.with(TAG, "No participants.") }
            else -> Observable.fromCallable {
                // Only the first buddy id is used; any further ids are ignored.
                val participant = Participant(buddyIds.first())
                chatApi.initImConversation(participant)
            }
        }
    }

    private fun prepareSmsConversation(bundle: Bundle, conversationType: ChatType): Observable<ChatParserResult> {

        // Participants are parsed eagerly when this method is called; only the ChatApi call waits
        // for subscription.
        val participantsSet = parseSMSParticipants(bundle, conversationType)
        return when {
            participantsSet.isEmpty() -> Observable.just(ChatParserResult())
            else -> Observable.fromCallable { chatApi.initSMSConversation(participantsSet) }
        }
    }

    private fun parseSMSParticipants(bundle: Bundle, conversationType: ChatType): ParticipantsSet {
        // The account may be null: RAW_SMS_NUMBERS then returns an empty set, while SMS_NUMBERS
        // carries on and later steps read the account through safe calls.
        val account = accounts.getAccount(bundle.getString("KEY_CHAT_ACCOUNT_IDENTIFIER"))
        var remoteAddresses: List<String> = emptyList()
        when {
            // RAW_SMS_NUMBERS wins when both keys are present; if neither is, remoteAddresses
            // stays empty and the method returns an empty set.
            bundle.containsKey("RAW_SMS_NUMBERS") -> {
                val phoneNumberList = bundle.getParcelableArrayList<PhoneNumber>("RAW_SMS_NUMBERS")
                if (phoneNumberList.isNullOrEmpty() || account == null) {
                    CrashInDebug.with(TAG, "phoneNumberList is $phoneNumberList account is ${account?.userAtDomain}")
                    return ParticipantsSet()
                } else {
                    remoteAddresses = phoneNumberList.map { ImpsUtils.getSanitizedSMSNumber(it, account) }
                }
            }
            bundle.containsKey("SMS_NUMBERS") -> {
                val receivers = bundle.getStringArrayList("SMS_NUMBERS")
                if (receivers.isNullOrEmpty()) {
                    CrashInDebug.with(TAG, "smsNumbers is ${receivers.toString()}")
                    return ParticipantsSet()
                } else {
                    remoteAddresses = receivers
                }
            }
        }
        // Empty strings are dropped, so ["", "5551234"] keeps one address.
        remoteAddresses = remoteAddresses.filter { it.isNotEmpty() }
        return when {
            remoteAddresses.isEmpty() -> ParticipantsSet().apply { CrashInDebug.with(TAG, "No remoteAddresses.") }
            else -> {
                // Ensure the remote address contains the @domain-data
                if (conversationType != ChatType.SMS_API) {
                    // For every type except SMS_API, an address without @ gets the account's
                    // Domain setting appended: 5551234 with domain d becomes 5551234@d.
                    remoteAddresses = remoteAddresses.map { remoteAddress ->
                        if (!remoteAddress.contains("@")) {
                            val domain = account?.data?.getSettingValue(EAccountSetting.Domain)
                            String.format("%s@%s", remoteAddress, domain)
                        } else {
                            remoteAddress
                        }
                    }
                }
                // SMS_API maps to the SmsApi account type; every other SMS type builds Sip buddy
                // keys.
                val eAccountType = if (conversationType == ChatType.SMS_API) EAccountType.SmsApi else EAccountType.Sip
                // Each address becomes a Participant keyed by account type, the local account's
                // userAtDomain and the remote address.
                ParticipantsSet(remoteAddresses.map {  Participant(BuddyKeyUtils.getNewBuddyKey(eAccountType, account?.userAtDomain, it)) })
            }
        }

    }
}
