/*
 * Top-level functions that give call syntax to the file-transfer extension properties of
 * MessageListItemData and InstantMessageData. Each one returns the property's value unchanged and
 * adds no logic of its own.
 */
package com.lanvino.common.controller.im.storiodb.entities

import com.lanvino.common.uireusable.datatypes.MessageListItemData

/*
 * Argument forms of the FileTransferExtensions.kt properties, as the list item and adapter code
 * calls them (e.g. `isTransfer(item)`).
 */

fun isTransfer(item: MessageListItemData): Boolean = item.isTransfer

fun isIncomingFT(item: MessageListItemData): Boolean = item.isIncomingFT

/**
 * This overload takes the stored message type rather than the list item, and Kotlin picks it by
 * the argument's static type.
 */
fun isIncomingFT(message: InstantMessageData): Boolean = message.isIncomingFT

fun isOutgoingFT(item: MessageListItemData): Boolean = item.isOutgoingFT

fun isIncomingFile(item: MessageListItemData): Boolean = item.isIncomingFile

fun isIncomingReceived(item: MessageListItemData): Boolean = item.isIncomingReceived

fun isFileTransferUnread(item: MessageListItemData): Boolean = item.isFileTransferUnread

fun getStatusPrefix(item: MessageListItemData): Int = item.statusPrefix

/**
 * The status text needs a context, so the context is passed straight through to the extension.
 */
fun getStatusText(item: MessageListItemData, context: android.content.Context): String = item.getStatusText(context)
