/*
 * Sorts account templates alphabetically by name for a list, with a loose generic type.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import com.lanvino.common.controller.settings.branding.AccountTemplate
import java.util.Locale

/**
 * Orders AccountTemplate items by name without regard to case, using the default locale; any
 * element that is not an AccountTemplate throws ClassCastException.
 */
class AccountTemplateListPresenterNameComparator<T> : Comparator<T> {
    /**
     * Both names are lower-cased first, so "sip" and "SIP" compare as 0 and the sort decides their
     * order.
     */
    override fun compare(first: T, second: T): Int = compareValues((first as AccountTemplate).name.lowercase(Locale.getDefault()), (second as AccountTemplate).name.lowercase(Locale.getDefault()))
}
