/*
 * Writes each id emitted by a call log save to Log.d under the "PttConversations" tag.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

object CallLogSavedLogger : Consumer<Long> {
    override fun accept(id: Long) {
        Log.d("PttConversations","Saving ptt call log to db with id: $id")
    }
}
