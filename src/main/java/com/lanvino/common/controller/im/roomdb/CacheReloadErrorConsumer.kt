package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * [Consumer] which consumes errors caused by reloading the cache.
 */
internal object CacheReloadErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        CrashInDebug.with("ChatRepoImpl", e)
    }
}
