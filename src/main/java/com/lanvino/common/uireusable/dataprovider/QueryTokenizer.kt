package com.lanvino.common.uireusable.dataprovider

import com.lanvino.common.util.Utils

/**
 * The search words of a query: split at whitespace, blanks dropped, accents stripped so they
 * compare with the accent-stripped text QueryFilter searches in; no query gives no words.
 */
internal fun tokenize(queryString: String?): List<String> =
    queryString
        ?.let { Utils.Text.stripAccents(it) }
        ?.split(Regex("\\s+"))
        ?.filter { it.isNotEmpty() }
        ?: emptyList()
