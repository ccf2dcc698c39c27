/*
 * Maps the search query to the indexer's visibility; a single space already hides it, because only
 * "" counts.
 */
package com.lanvino.voip.ui.shared.pickers

import io.reactivex.functions.Function

/**
 * The indexer is shown only while the search query is empty.
 */
internal object SmsPickerPresenterIsIndexerVisible : Function<String, Boolean> {
    override fun apply(it: String) = it.isEmpty()
}
