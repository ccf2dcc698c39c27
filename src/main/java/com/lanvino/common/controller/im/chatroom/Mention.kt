/*
 * Holds a mention's start offset and its character length in the text.
 */
package com.lanvino.common.controller.im.chatroom

data class Mention(val start: Int, val length: Int)
