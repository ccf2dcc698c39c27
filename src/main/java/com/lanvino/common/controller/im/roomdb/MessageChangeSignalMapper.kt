package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

/**
 * [Function] which maps the [MessageDao.trackAllMessageChanges] to a [GenericSignal].
 */
internal object MessageChangeSignalMapper : Function<Int, GenericSignal> {
    override fun apply(it: Int) = GenericSignal
}
