/*
 * Converts between JoinedRoomData objects and key/value XmppStorageData entries whose values are
 * XML documents. Reading walks each entry's XML for room elements, maps known child tags onto
 * fields and keeps any other tags in undefinedElements. Writing splits rooms by isGroupChat into
 * at most two entries and serializes each one with the Android XmlSerializer. Because unknown tags
 * are written back after the known fields, a parse-then-format round trip keeps fields this code
 * does not model. Notification levels are stored as the strings "all", "mentions" and "none".
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

import android.util.Xml
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomNotificationLevel
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.XmlUtils
import com.rendator.sdk.pb.Xmpp
import java.io.IOException
import java.io.StringWriter
import org.w3c.dom.Element
import org.xmlpull.v1.XmlSerializer

object PrivateStorageJoinedRoomsParser {

    private const val TAG = "PrivateStorageJoinedRoomsParser"

    private const val KEY_JOINED_ROOMS = "joinedRooms"
    private const val KEY_TEMPORARY_JOINED_ROOMS = "joinedTemporaryRooms"
    private const val ROOM_KEY = "room"

    /**
     * Returns one flat list across all entries, in input order. If any entry's XML fails to parse,
     * the rooms from every entry are discarded: CrashInDebug reports the error and an empty list
     * is returned.
     */
    fun parseFromStorageData(data: List<Xmpp.XmppStorageData>): List<JoinedRoomData> {
        Log.d(TAG, "Parsing XmppStorageData response")

        if(data.isEmpty()) {
            Log.w(TAG, "XML is blank.")
            return mutableListOf()
        }
        return try {
            data.flatMap { keyValuePair ->
                val elementsByTagName =
                    XmlUtils.createXmlDocument(keyValuePair.value)
                        .getElementsByTagName(ROOM_KEY)

                val roomData = mutableListOf<JoinedRoomData>()
                // getElementsByTagName matches room elements at any depth under the root, not only
                // direct children.
                for (rawNode in elementsByTagName.asIterable()) {
                    if ((rawNode is Element)) {
                        val joinedRoom = parseRoom(rawNode)

                        // Rooms stored under the temporary key are group chats
                        if (keyValuePair.name == KEY_TEMPORARY_JOINED_ROOMS) {
                            // For example, an entry named joinedTemporaryRooms holding two room
                            // elements yields two rooms with isGroupChat true. Rooms under any
                            // other entry name keep the value JoinedRoomData starts with.
                            joinedRoom.isGroupChat = true
                        }

                        roomData.add(joinedRoom)
                    }
                }
                roomData
            }
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            mutableListOf()
        }
    }

    /**
     * This is the inverse of parseFromStorageData. Each group keeps its input order, and an empty
     * group produces no entry, so an empty input gives an empty list and three regular rooms give
     * a single joinedRooms entry.
     */
    fun formatToStorageData(rooms: List<JoinedRoomData>): List<Xmpp.XmppStorageData> {
        val regularChat = mutableListOf<JoinedRoomData>()
        val groupChat = mutableListOf<JoinedRoomData>()
        rooms.forEach {
            if(it.isGroupChat) {
                groupChat.add(it)
            } else {
                regularChat.add(it)
            }
        }

        val result = mutableListOf<Xmpp.XmppStorageData>()
        if(regularChat.isNotEmpty()) {
            result.add(Xmpp.XmppStorageData().apply {
                name = KEY_JOINED_ROOMS
                value = formatToXml(regularChat, KEY_JOINED_ROOMS)
            })
        }
        if(groupChat.isNotEmpty()) {
            result.add(Xmpp.XmppStorageData().apply {
                name = KEY_TEMPORARY_JOINED_ROOMS
                value = formatToXml(groupChat, KEY_TEMPORARY_JOINED_ROOMS)
            })
        }
        return result
    }

    /**
     * Output is an XML declaration with UTF-8 and standalone, then rootTag wrapping one room
     * element per item. Each room element holds the seven known fields in a fixed order, followed
     * by its undefined elements.
     */
    private fun formatToXml(list: List<JoinedRoomData>, rootTag: String): String {
        val serializer = Xml.newSerializer()
        val writer = StringWriter()
        serializer.setOutput(writer)

        serializer.startDocument("UTF-8", true)
        serializer.startTag(null, rootTag)
        for (roomData in list) {
            serializer.startTag(null, ROOM_KEY)

            // The JID is stored in userAtDomain form, and parseRoom reads it back with
            // Jid.fromString.
            addXmlElement(serializer,
                JoinRoomStorageField.ROOM_ID.getXmlTag(),
                roomData.roomJid.userAtDomain
            )
            addXmlElement(serializer, JoinRoomStorageField.ROOM_CREATOR.getXmlTag(), roomData.roomCreator)
            // The Long timestamps are written as decimal text so that parseRoom can read them back
            // with toLong.
            addXmlElement(serializer, JoinRoomStorageField.JOIN_TIME.getXmlTag(), roomData.joinTime.toString())
            addXmlElement(serializer, JoinRoomStorageField.ROOM_NAME.getXmlTag(), roomData.roomName)
            addXmlElement(serializer, JoinRoomStorageField.LAST_VIEWED.getXmlTag(), roomData.lastViewed.toString())
            addXmlElement(serializer, JoinRoomStorageField.LAST_VIEWED_ID.getXmlTag(), roomData.lastViewedMsgId)
            addXmlElement(serializer, JoinRoomStorageField.NOTIFICATION.getXmlTag(), roomData.notification)
            // These tag names come from previously parsed data and are written verbatim as element
            // names.
            roomData.undefinedElements.forEach { entry ->
                val fieldName = entry.key
                val fieldValue = entry.value
                addXmlElement(serializer, fieldName, fieldValue)
            }
            serializer.endTag(null, ROOM_KEY)
        }
        serializer.endTag(null, rootTag)
        serializer.endDocument()
        // The serializer may buffer output, so it must be flushed before the StringWriter is read.
        serializer.flush()

        return writer.toString()
    }

    @Throws(IOException::class)
    private fun addXmlElement(xmlSerializer: XmlSerializer, key: String, value: String) {
        xmlSerializer.startTag(null, key)
        xmlSerializer.text(value)
        xmlSerializer.endTag(null, key)
    }

    /**
     * Each child element is matched to a JoinRoomStorageField tag by case-insensitive name. Text
     * and whitespace nodes are dropped by filterIsInstance. A repeated tag overwrites its earlier
     * value, and fields that are absent keep their JoinedRoomData defaults.
     */
    private fun parseRoom(roomElement: Element): JoinedRoomData {
        val roomFieldElements = roomElement.childNodes.asIterable()
            .filterIsInstance<Element>()
        val roomData = JoinedRoomData()
        for (fieldElement in roomFieldElements) {
            val fieldElementValue = fieldElement.textContent
            val fieldElementKey = fieldElement.tagName
            when {
                fieldElementKey.lowercase()
                        == JoinRoomStorageField.ROOM_ID.getXmlTag().lowercase() ->
                    roomData.roomJid =
                        Jid.fromString(fieldElementValue)

                fieldElementKey.lowercase()
                        == JoinRoomStorageField.ROOM_CREATOR.getXmlTag().lowercase() ->
                    roomData.roomCreator = fieldElementValue

                fieldElementKey.lowercase()
                        == JoinRoomStorageField.JOIN_TIME.getXmlTag().lowercase() ->
                    try {
                        // A non-numeric value such as "abc" throws NumberFormatException. It is
                        // reported, and the field falls back to 0, so one bad field does not fail
                        // the whole parse.
                        roomData.joinTime = fieldElementValue.toLong()
                    } catch (e: Exception) {
                        CrashInDebug.with(
                            TAG,
                            "Trouble parsing join time value: $fieldElementValue",
                            e
                        )
                        roomData.joinTime = 0L
                    }

                fieldElementKey.lowercase()
                        == JoinRoomStorageField.LAST_VIEWED.getXmlTag().lowercase() ->
                    try {
                        roomData.lastViewed = fieldElementValue.toLong()
                    } catch (e: Exception) {
                        CrashInDebug.with(
                            TAG,
                            "Trouble parsing last viewed value: $fieldElementValue",
                            e
                        )
                        roomData.lastViewed = 0L
                    }

                fieldElementKey.lowercase()
                        == JoinRoomStorageField.ROOM_NAME.getXmlTag().lowercase() ->
                    roomData.roomName = fieldElementValue

                fieldElementKey.lowercase()
                        == JoinRoomStorageField.NOTIFICATION.getXmlTag().lowercase() ->
                    roomData.notification = fieldElementValue

                fieldElementKey.lowercase()
                        == JoinRoomStorageField.LAST_VIEWED_ID.getXmlTag().lowercase() ->
                    roomData.lastViewedMsgId = fieldElementValue

                else -> roomData.undefinedElements[fieldElement.tagName] = fieldElementValue
            }
        }

        return roomData
    }

    /**
     * This mapping is the inverse of parseNotificationLevel; note that MUTE is stored as "none".
     * The when is exhaustive, so adding an enum constant requires a branch here.
     */
    fun notificationLevelToString(chatRoomNotificationLevel: ChatRoomNotificationLevel): String {
        return when (chatRoomNotificationLevel) {
            ChatRoomNotificationLevel.ALL -> "all"
            ChatRoomNotificationLevel.MENTIONS -> "mentions"
            ChatRoomNotificationLevel.MUTE -> "none"
        }
    }

    /**
     * Matching is case-sensitive, unlike the tag matching in parseRoom. An empty string maps to
     * ALL, and so does any unknown value, which is also reported through Log.fail.
     */
    fun parseNotificationLevel(value: String): ChatRoomNotificationLevel {
        return when (value) {
            "mentions" -> ChatRoomNotificationLevel.MENTIONS
            "none" -> ChatRoomNotificationLevel.MUTE
            "all", "" -> ChatRoomNotificationLevel.ALL
            else -> {
                Log.fail(TAG, "Unknown value: $value")
                ChatRoomNotificationLevel.ALL
            }
        }
    }
}
