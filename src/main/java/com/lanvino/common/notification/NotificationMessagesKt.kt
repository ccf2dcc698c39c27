/*
 * Works out the bitmap and display name a conversation notification shows, picking the lookup by
 * conversation kind. XMPP conversations parse their participants string into a chat key and ask
 * the buddy list. SIP, SMS and SmsApi conversations pass the first participant's remote address to
 * the caller-supplied contact lookup. Contact avatars are then turned into bitmaps by
 * getBitmapFromAvatar, which falls back to the bundled default avatar when there is none or
 * loading fails.
 */
package com.lanvino.common.notification

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.lanvino.common.R
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.modules.glide.GlideApp
import com.lanvino.common.ui.Avatar
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.im.ParticipantsSet

private const val TAG = "NotificationMessagesKt"

fun getAvatarAndDisplayNameForNotifications(
    context: Context,
    getString: (Int) -> String,
    xmppBuddies: XmppBuddies,
    findContactByNumber: (phoneNumber: String?) -> FindContactResult?,
    imConversationData: ImConversationData
): AvatarAndDisplayNameForNotifications {

    // This when is an expression with no else branch, so adding a Kind value stops it compiling
    // until that value gets its own branch.
    return when (imConversationData.kind) {
        ImConversationData.Kind.Xmpp -> {
            val key: XmppChatParticipantKey? =
                BuddyKeyUtils.getXmppChatParticipantKeyFromBuddyKey(imConversationData.participants)
            if (key == null) {
                // A participants string that yields no key is reported, and the raw string is
                // shown instead, or an empty name when it is null.
                CrashInDebug.with(
                    TAG,
                    "No key for ${imConversationData.participants}"
                )
                // This is the only path that returns a null bitmap; every other branch supplies
                // one.
                AvatarAndDisplayNameForNotifications(
                    null,
                    imConversationData.participants ?: ""
                )
            } else {
                val buddy = xmppBuddies.getBuddy(key)
                if (buddy != null) {
                    // A known buddy without its own icon gets the default avatar but keeps its
                    // formatted display name.
                    val avatar: Bitmap = buddy.avatarIcon
                        ?: BitmapFactory.decodeResource(
                            context.resources,
                            R.drawable.default_avatar
                        )
                    AvatarAndDisplayNameForNotifications(
                        avatar,
                        buddy.formattedNames.nameForDisplay
                    )
                } else {
                    val avatar: Bitmap =
                        BitmapFactory.decodeResource(
                            context.resources,
                            R.drawable.default_avatar
                        )
                    // A buddy missing from the list is shown by its raw JID with the default
                    // avatar.
                    AvatarAndDisplayNameForNotifications(
                        avatar,
                        key.jid.rawValue
                    )
                }

            }
        }
        ImConversationData.Kind.Sip -> {
            // Only the first parsed participant is looked up; a null address is still passed on,
            // because the lookup accepts String?.
            val phoneNumber = ParticipantsSet(imConversationData.participants).first?.remoteAddress
            val findContactResult = findContactByNumber(phoneNumber)
            val avatar = findContactResult?.avatar ?: Avatar.None
            // Name falls back from contact name to raw number to empty: with no contact match for
            // "+15551234", the name is "+15551234".
            val displayName = findContactResult?.displayName ?: phoneNumber ?: ""

            AvatarAndDisplayNameForNotifications(
                getBitmapFromAvatar(context, avatar),
                displayName
            )
        }
        ImConversationData.Kind.Sms -> {
            val phoneNumber = ParticipantsSet(imConversationData.participants).first?.remoteAddress
            val findContactResult = findContactByNumber(phoneNumber)
            val avatar = findContactResult?.avatar ?: Avatar.None
            val displayName = findContactResult?.displayName ?: phoneNumber ?: ""

            AvatarAndDisplayNameForNotifications(
                getBitmapFromAvatar(context, avatar),
                displayName
            )
        }
        ImConversationData.Kind.SmsApi -> {
            val phoneNumber = ParticipantsSet(imConversationData.participants).first?.remoteAddress
            val findContactResult = findContactByNumber(phoneNumber)
            val avatar = findContactResult?.avatar ?: Avatar.None
            // Unlike SIP and SMS, the fallback drops everything from the first '@', so
            // "5551234@host" shows as "5551234"; an address without '@' stays whole.
            val displayName = findContactResult?.displayName
                ?: (phoneNumber?.substringBefore('@') ?: "")

            AvatarAndDisplayNameForNotifications(
                getBitmapFromAvatar(context, avatar),
                displayName
            )
        }

    }
}

private fun getBitmapFromAvatar(
    context: Context,
    avatar: Avatar,
): Bitmap {

    // None yields a freshly decoded default avatar on every call; Bitmap is returned as is.
    return when (avatar) {
        is Avatar.None -> BitmapFactory.decodeResource(
            context.resources,
            R.drawable.default_avatar
        )
        is Avatar.Bitmap -> {
            avatar.bitmap
        }
        is Avatar.Uri -> {
            try {
                // submit().get() blocks the calling thread until Glide finishes or fails the load.
                GlideApp.with(context)
                    .asBitmap()
                    .load(avatar.uri)
                    .submit()
                    .get()
            } catch (t: Throwable) {
                // Any throwable, including interruption, is reported and replaced by the default
                // avatar, so the notification still gets a bitmap.
                CrashInDebug.with(TAG, t)
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.default_avatar
                )
            }
        }
    }
}
