/*
 * Picks a name's indexer section label: its first character, or a shared symbol for punctuation or
 * numbers.
 */
package com.lanvino.common.customelements.internal.views.indexer

import com.lanvino.common.controller.contacts.NameCategory

internal fun getSectionLetter(item: String?) : String {
    val category: NameCategory = NameCategory.getCategory(item ?: "")
    return when(category) {
        NameCategory.Punctuation -> "&"
        // Throws if item is null or empty.
        NameCategory.Regular -> item!!.substring(0, 1)
        NameCategory.Number -> "#"
    }
}
