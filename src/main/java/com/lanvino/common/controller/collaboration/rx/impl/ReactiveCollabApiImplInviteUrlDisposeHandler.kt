/*
 * Names the getInviteUrl stream in the log, so a disposal of that request shows up in debug
 * output.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import io.reactivex.functions.Action

internal object ReactiveCollabApiImplInviteUrlDisposeHandler : Action {
    private const val TAG = "ReactiveCollabApiImpl"

    override fun run() {
        // Runs on dispose; logging only, with no cleanup.
        Log.d(TAG, "getInviteUrl dispose");
    }
}
