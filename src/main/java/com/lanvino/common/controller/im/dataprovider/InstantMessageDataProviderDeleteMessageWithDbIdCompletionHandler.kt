/*
 * No-op Action used as the completion callback after a message is deleted by database id.
 */
package com.lanvino.common.controller.im.dataprovider

import io.reactivex.functions.Action

/**
 * Completion action that does nothing; success needs no follow-up.
 */
internal object InstantMessageDataProviderDeleteMessageWithDbIdCompletionHandler : Action {
    override fun run() {}
}
