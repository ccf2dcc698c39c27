/*
 * Is a function value, so it can be passed wherever a (Message) -> CharSequence transform is
 * expected; it returns text unchanged.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.roomdb.entities.Message

/**
 * Maps a Message to its text, e.g. for joining selected messages.
 */
internal object InstantMessageDataProviderRoomMessageToText : (Message) -> CharSequence {
    override fun invoke(it: Message): CharSequence = it.text
}
