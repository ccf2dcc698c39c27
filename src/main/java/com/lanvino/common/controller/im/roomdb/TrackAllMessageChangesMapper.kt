package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * [Function] which gets the [MessageDao.trackAllMessageChanges] function to be tracked.
 */
internal object TrackAllMessageChangesMapper : Function<ImProviderDb, Publisher<out GenericSignal>> {
    override fun apply(it: ImProviderDb) = it.messageDao.trackAllMessageChanges().map(MessageChangeSignalMapper)
}
