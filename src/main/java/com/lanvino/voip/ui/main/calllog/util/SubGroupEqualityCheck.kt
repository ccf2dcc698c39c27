/*
 * Compares two sub-group lists pair by pair in order using equalsByImmutableDataSet. Lists of
 * different sizes, or with any mismatched pair, are unequal, and two empty lists are equal.
 */
package com.lanvino.voip.ui.main.calllog.util

import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.SubGroupItem

fun isEqual(first: List<SubGroupItem>, second: List<SubGroupItem>): Boolean {
    if (first.size != second.size) return false
    first.forEachIndexed { i, subGroupItem ->
        val item2 = second[i]
        if (!item2.equalsByImmutableDataSet(subGroupItem)) return false
    }
    return true
}

/** Receiver form of [isEqual] the group items call. */
@JvmName("isEqualTo")
fun List<SubGroupItem>.isEqual(second: List<SubGroupItem>): Boolean = isEqual(this, second)
