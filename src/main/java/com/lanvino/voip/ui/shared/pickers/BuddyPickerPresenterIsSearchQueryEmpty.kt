/*
 * An Rx mapping function from the search query to a flag, so "" gives true while "a" gives false.
 */
package com.lanvino.voip.ui.shared.pickers

import io.reactivex.functions.Function

/**
 * Only an empty string counts as empty; whitespace still counts as a query.
 */
internal object BuddyPickerPresenterIsSearchQueryEmpty : Function<String, Boolean> {
    override fun apply(string: String): Boolean {
        return string.isEmpty()
    }
}
