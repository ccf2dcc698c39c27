/*
 * Builds the text, icon, avatar and unread state shown for one row of a conversation list, from
 * either a group chat room or a one-on-one/SMS conversation. Each constructor fills the same
 * public fields from its own source and sets exactly one of chatRoom or imConversationData, which
 * getConversationId later relies on. Repository lookups use RxJava blockingGet, so building an
 * item waits on the calling thread. updateDisplayData lets callers replace the avatar and name
 * after construction.
 */
package com.lanvino.common.uireusable.datatypes

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import com.lanvino.common.R
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.controller.im.chatroom.LoggedInUserMentionDetector
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.util.ImHelper
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.Avatar
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import java.text.SimpleDateFormat
import java.util.Date

class ConversationListItemData {
    var isContactMatched = false
    var buddyDispplayName = ""
    private var lastMsgText = ""
    var lastMessageDate = ""
    var avatar: Avatar = Avatar.None
    var chatRoom: ChatRoom? = null
    /**
     * Stays 0 when no branch picks an icon, for example a non-group chat room.
     */
    var statusResId = 0
    var noOfUnreadMsgs = 0
    var isMentioned = false
    var imConversationData: ImConversationData? = null
    var hasBuddy = false

    val lastMessageText: String
        get() = lastMsgText

    constructor(context: Context, data: ChatRoom) {
        chatRoom = data
        // Only group-chat rooms get a status icon: ACTIVE selects the available icon and any other
        // state the disabled one.
        if (data.type == ChatType.PCR_GROUPCHAT.typeId.toLong()) {
            statusResId = if (data.state === ChatRoomState.ACTIVE) R.drawable.icon_group_available else R.drawable.icon_group_disabled
        }
        // A null result means the room has no messages, which leaves lastMsgText empty and
        // triggers the creation/join fallback below.
        val lastMessageForRoom = BriaGraph.getImData().chatRepo.getLastMessageForRoom(data.id).blockingGet()
        lastMessageForRoom?.let {
            val isOutgoing = it.isOutgoing()
            var sender: String
            if (isOutgoing) {
                sender = context.resources.getString(R.string.tMe)
            } else {
                // An incoming sender is resolved by building an Xmpp buddy key from the room's
                // account and the message's remote address; without a buddy or a display name, the
                // raw remote address is shown.
                val key = BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp, data.accountId, it.remoteAddress)
                val buddy = BriaGraph.getBuddies().getBuddyByNewKey(key)
                sender = if (buddy != null) {
                    buddy.formattedNames?.nameForDisplay ?: it.remoteAddress
                } else {
                    it.remoteAddress
                }
            }
            var message = lastMessageForRoom.text
            val cpFileShare = ConversationMessage.ChatRoom(lastMessageForRoom).isCpFileShare
            if (cpFileShare) {
                message = context.getString(R.string.tFileMessage)
            }
            // For example, an outgoing message reads "Me: hello".
            lastMsgText = "$sender: $message"
            lastMessageDate = DateUtils.getRelativeTimeSpanString(lastMessageForRoom.creationTime, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE) as String
        }
        // With no last message, the row shows when the room was created (if the user owns it) or
        // joined, as a relative date plus a 24-hour time such as 14:05.
        if (lastMsgText.isEmpty()) {
            val format = SimpleDateFormat("HH:mm")
            var time: String
            if (data.isUserOwner) {
                val dateStr = DateUtils.getRelativeTimeSpanString(data.creationTime, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE)
                val timeStr = format.format(Date(data.creationTime))
                time = context.getString(R.string.tChatRoomCreatedTime, dateStr, timeStr)
            } else {
                val dateStr = DateUtils.getRelativeTimeSpanString(data.joinTime, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE)
                val timeStr = format.format(Date(data.joinTime))
                time = context.getString(R.string.tChatRoomJoinedTime, dateStr, timeStr)
            }
            lastMsgText = time
        }
        // The unread count is the list size; the mention scan stops at the first message that
        // mentions the logged-in user via return@run.
        val messages = BriaGraph.CHAT_REPO.getUnreadMessagesForChatRoom(data.id).blockingGet() as List<Message>
        noOfUnreadMsgs = messages.size
        run {
            messages.forEach {
                if (LoggedInUserMentionDetector.isLoggedInUserMentioned(it, data)) {
                    isMentioned = true
                    return@run
                }
            }
        }
    }

    constructor(context: Context, data: ImConversationData) {
        imConversationData = data
        val participantsSet = ParticipantsSet(data.participants)
        // The SMS icon set here is kept when a buddy is found (see the isSMSType check below), but
        // the Genband friend's presence icon can replace it.
        if (data.isSMSType) {
            statusResId = R.drawable.new_ic_sms
        }
        var buddy: Buddy? = null
        var firstParticipant: Participant? = null
        // Only the first participant yielded by the set is used to find a contact; an empty set
        // leaves buddy null and the display name comes from the conversation data.
        if (participantsSet.size > 0) {
            firstParticipant = participantsSet.iterator().next()
            // The avatar taken from a Genband friend is replaced later if a buddy is also found.
            if (BriaGraph.getSettings().getBool(ESetting.FeatureGenband)) {
                val friend = BriaGraph.getGenbandContactModule()!!.fetchFriendByFriendKey(firstParticipant!!.key)
                if (friend != null) {
                    avatar = Avatar.of(friend.avatarUrl)
                    statusResId = friend.presence?.status?.iconResourceId ?: EPresenceStatus.Unknown.iconResourceId
                }
            }
            // The key lookup comes first; if it fails, every buddy is scanned and its SIP key as
            // an email address or XMPP raw JID is compared to the participant's remote address,
            // the first equal one winning.
            buddy = BriaGraph.getBuddies().getBuddyByNewKey(firstParticipant!!.key)
            if (buddy == null) {
                val remoteAddress = firstParticipant!!.remoteAddress
                if (!remoteAddress.isNullOrEmpty()) {
                    for (b in BriaGraph.getBuddies().allBuddies) {
                        val formattedAsEmailAddress = when (b) {
                            is SipBuddy -> b.key.formattedAsEmailAddress
                            is XmppBuddy -> b.key.jid.rawValue
                        }
                        if (formattedAsEmailAddress == firstParticipant!!.remoteAddress) {
                            buddy = b
                            break
                        }
                    }
                }
            }
        }

        // Strips characters with code at or below a space from both ends: the start is advanced
        // first, then the end is pulled back. For example "  Bob \n" gives "Bob"; an all-blank
        // name leaves startIndex past endIndex, giving an empty string.
        if (buddy == null) { //this is not one of the contacts
            // trim string
            var displayName = data.displayName
            var startIndex = 0
            var endIndex = displayName.length - 1
            var startFound = false

            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                val match = displayName[index].code <= ' '.code
                if (!startFound) {
                    if (!match)
                        startFound = true;
                    else
                        startIndex++;
                } else {
                    if (!match)
                        break;
                    else
                        endIndex--;
                }
            }

            displayName = displayName.subSequence(startIndex, endIndex + 1).toString()
            // An empty trimmed name falls back to the first participant's name, or "" if there is
            // none.
            buddyDispplayName = when {
                !TextUtils.isEmpty(displayName) -> displayName
                else -> firstParticipant?.name ?: ""
            }
        } else {
            hasBuddy = true
            buddyDispplayName = buddy.formattedNames.nameForDisplay
            // SMS rows keep the SMS icon instead of the buddy's presence icon.
            if (!data.isSMSType) {
                statusResId = buddy.presence.status.iconResourceId
            }
            avatar = Avatar.of(buddy)
        }
        // A file share shows a generic file text, a room invitation shows the invitation title
        // built from the parsed subject (the pair's second element), and any other message shows
        // its raw text.
        val lastMessageData = BriaGraph.getImData().getLastMessageForConversation(data.id)
        lastMessageData?.let {
            var message = it.message

            val cpFileShare = ConversationMessage.OneOnOne(lastMessageData).isCpFileShare
            if (cpFileShare) {
                message = context.getString(R.string.tFileMessage)
            } else {
                val parsedRoomInvite = ImHelper.parseRoomInvite(it.message)
                if (parsedRoomInvite != null) {
                    val subject = parsedRoomInvite.second
                    message = context.getString(R.string.tJoinRoomInvitationTitle, subject)
                            ?: it.message
                }
            }
            lastMsgText = message
            lastMessageDate = DateUtils.getRelativeTimeSpanString(lastMessageData.time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE) as String
        }
    }

    /**
     * The avatar is always replaced; the name changes only when contactName is non-null.
     */
    @Suppress("unused")
    fun updateDisplayData(contactName: String?, avatar: Avatar) {
        this.avatar = avatar
        contactName?.let {
            buddyDispplayName = contactName
        }
    }

    /**
     * The chat room id wins when chatRoom is set; otherwise the conversation id is used, which
     * each constructor guarantees is present.
     */
    fun getConversationId(): ConversationId {
        return if (chatRoom !== null) ConversationId.ChatRoomId(chatRoom!!.id) else {
            ConversationId.OneOnOneId(imConversationData!!.id)
        }
    }
}
