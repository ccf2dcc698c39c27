/*
 * Orders pairs by their first component, ignoring case, so ("work", a) sorts after ("Family", b);
 * second components never matter.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import java.util.Comparator

import kotlin.Pair

class BuddyTabPresenterGroupNameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Compares the first element of each pair case-insensitively; a pair whose first value is
        // not a String throws ClassCastException.
        return ((o1 as Pair<*, *>).first as String).toLowerCase().compareTo(
            ((o2 as Pair<*, *>).first as String).toLowerCase())
    }
}
