package com.lanvino.common.pushtotalk

/**
 * A channel for PTT conversations.
 *
 * @param name name of the channel
 * @param pinned is this channel pinned by the user or not
 * @param enabled is the channel enabled
 */
data class PttChannel(
        val name: String,
        val pinned: Boolean,
        val enabled: Boolean
)
