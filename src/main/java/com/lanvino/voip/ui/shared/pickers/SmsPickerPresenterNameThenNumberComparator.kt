/*
 * Orders SMS picker items by sort name, then by number.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.controller.contacts.compareNames

internal object SmsPickerPresenterNameThenNumberComparator : Comparator<SmsPickerPresenter.Item> {
    override fun compare(lhs: SmsPickerPresenter.Item, rhs: SmsPickerPresenter.Item): Int {
        // Names decide the order first; the number only breaks ties between equal sort keys.
        val result: Int = compareNames(lhs.sortKey, rhs.sortKey)
        if (result != 0) {
            return result
        }
        // Numbers are compared as plain strings, not as values, so for equal names "10" sorts
        // before "9" because '1' < '9'.
        return lhs.number.toString().compareTo(rhs.number.toString())
    }
}
