package com.lanvino.common.controller.im.util

import android.content.Context
import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.AndroidUtils
import java.net.URL
import java.net.URLDecoder

object ImHelper {
    //Extract text from html
    fun processIncomingMessage(incomingMessage: String?, contentType: String?): String? {
        // Null and empty bodies both yield an empty string, so no path here returns null despite
        // the nullable return type.
        if (incomingMessage.isNullOrEmpty()) {
            return ""
        }
        // Only a content type equal to text/html, ignoring case, goes through
        // AndroidUtils.getHtml. Any other type, including null, returns the body unchanged.
        return if (contentType.equals("text/html", ignoreCase = true)) AndroidUtils.getHtml(incomingMessage).toString() else incomingMessage
    }

    /**
     * Two nulls count as duplicates and a single null does not. Otherwise the bodies must be equal
     * and the times less than 200 apart: times 1000 and 1150 match, but 1000 and 1200 do not.
     */
    fun isDuplicate(message1: InstantMessageData?, message2: InstantMessageData?): Boolean {
        return when {
            message1 == null && message2 == null -> return true
            message1 == null && message2 != null -> return false
            message1 != null && message2 == null -> return false
            else -> {
                if (message1!!.message != message2!!.message) {
                    return false
                }
                return Math.abs(message1.time - message2.time) < 200 //a time difference below 200 is allowed for duplicates
            }
        }
    }

    /**
     * Same rule as the InstantMessageData overload, applied to text and creationTime of room
     * database messages.
     */
    fun isDuplicate(message1: Message?, message2: Message?): Boolean {
        return when {
            message1 == null && message2 == null -> return true
            message1 == null && message2 != null -> return false
            message1 != null && message2 == null -> return false
            else -> {
                if (message1!!.text != message2!!.text) {
                    return false
                }
                return Math.abs(message1.creationTime - message2.creationTime) < 200 //a time difference below 200 is allowed for duplicates
            }
        }
    }

    /**
     * Raw event strings have the form EVENT|key. Text without a pipe is returned as is, and an
     * unknown event type also falls through unchanged.
     */
    fun formatLocalMessage(context: Context, rawMessage: String): String {
        var result = rawMessage
        //Localize group chat messages
        val pipePosition = rawMessage.indexOf("|")
        if (pipePosition == -1) {
            return rawMessage
        }
        val eventType = rawMessage.substring(0, pipePosition)
        var name = ""
        // Only JOINED and LEFT fill in a participant name. It falls back from the buddy's display
        // name, to the username taken from the key's IM address, to the raw key itself.
        if (!eventType.isBlank() && listOf("JOINED", "LEFT").contains(eventType)) {
            val key = rawMessage.substring(pipePosition + 1)
            val intKey = BriaGraph.getBuddies().getBuddyByNewKey(key)
            name = key
            if (intKey != null) {
                name = intKey.formattedNames.nameForDisplay
            } else {
                //Buddy has not been found. Generate a name from the IM address.
                val uriFromBuddyKey = BuddyKeyUtils.getImAdressFromNewBuddyKey(key)
                if (uriFromBuddyKey != null) {
                    name = ImpsUtils.getUsernameFromAddress(uriFromBuddyKey)
                }
            }
        }

        // ADDED, REMOVED and the LOCAL_ events use fixed strings and ignore the text after the
        // pipe.
        if (!TextUtils.isEmpty(eventType)) {
            when (eventType) {
                "JOINED" -> result = context.getString(R.string.tParticipantJoined, name) ?: (name + "has joined the Group Chat")
                "LOCAL_JOINED" -> result = context.getString(R.string.tYouHaveEnteredTheRoom)
                "LEFT" -> result = context.getString(R.string.tParticipantLeft, name) ?: (name + "has left the Group Chat")
                "ADDED" -> result = context.getString(R.string.tAddedParticipant)
                "LOCAL_INVITED" -> result = context.getString(R.string.tYouWereInvitedToChatRoom)
                "REMOVED" -> result = context.getString(R.string.tParticipantRemoved)
                "LOCAL_LEFT" -> result = context.getString(R.string.tYouWareRemovedFromRoom)
            }
        }
        return result
    }

    //returns room address and room name
    fun parseRoomInvite(message: String): Pair<String, String>? {
        var result: Pair<String, String>? = null
        if (message.startsWith("pcr://")) {
            // Swapping the scheme to http lets java.net.URL split out the authority and query; URL
            // rejects protocols it has no handler for.
            val tempUri = message.replace("pcr://", "http://")
            val httpUrl = URL(tempUri)
            val query = httpUrl.query
            if (!httpUrl.authority.isBlank() && query != null && query.startsWith("roomName=")) {
                result = Pair(httpUrl.authority, URLDecoder.decode(query.removePrefix("roomName="), "utf-8"))
            }
        }
        return result
    }


}
