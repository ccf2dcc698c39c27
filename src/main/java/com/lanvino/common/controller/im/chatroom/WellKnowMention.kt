/*
 * Single-constant enum pairing a mention with its literal typed text.
 */
package com.lanvino.common.controller.im.chatroom

/**
 * Mentions that name no buddy; the at text is what the user types.
 */
enum class WellKnowMention(val atText: String) {
    Everyone("@everyone")
}
