/*
 * Two extension functions that return the statusDescription property of a stored message and of a
 * transfer's MessageInfo. Each returns the property's value as is, with no formatting or caching.
 */
package com.lanvino.common.controller.im.storiodb.entities

import com.lanvino.common.controller.im.filetransfer.MessageInfo

/*
 * The function forms of the statusDescription properties of FileTransferExtensions.kt, as
 * ImLocalStorage and FileTransferInfo call them.
 */

fun InstantMessageData.getStatusDescription(): String = statusDescription

fun MessageInfo.getStatusDescription(): String = statusDescription
