/*
 * Pairs a local and a remote address; data-class equality compares both.
 */
package com.lanvino.common.controller.im.remotestorage.smssync

internal data class ConversationId(val localAddress: String, val remoteAddress: String)
