/*
 * Lets the favorites screen react to list updates without the data. Each update becomes one
 * GenericSignal, and the same object is emitted every time.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

/**
 * Maps every list update to a plain signal, discarding the data itself.
 */
internal object FavoriteTabScreenInvalidationSignalMapper : Function<FavoriteTabPresenter.ListData, GenericSignal> {
    override fun apply(t: FavoriteTabPresenter.ListData) = GenericSignal
}
