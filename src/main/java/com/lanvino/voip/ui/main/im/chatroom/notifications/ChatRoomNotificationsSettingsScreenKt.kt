/*
 * Holds a log tag and the room id bundle key as top-level constants.
 */
@file:JvmName("ChatRoomNotificationsSettingsScreenKt")

package com.lanvino.voip.ui.main.im.chatroom.notifications

private const val TAG = "ChatRoomNotificationsSettingsScreen"

const val KEY_CHAT_ROOM_ID = "KEY_CHAT_ROOM_ID"
