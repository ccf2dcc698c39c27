/*
 * Single shared error consumer; once a stream calls it, that stream has terminated, and no further
 * values follow until it is subscribed again.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error consumer for an onStart subscription; reports under the screen tag.
 */
internal object TabletCoordinatorScreenHistoryBadgeErrorHandler : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        CrashInDebug.with("TabletCoordinatorScreen", err)
    }
}
