/*
 * Comparator for flat-list buddy items, shared as one object, that hands the whole ordering to
 * compareNames on their sort keys.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.controller.contacts.compareNames

import java.util.Comparator

/**
 * Orders buddy items by sortKey using the shared name comparison.
 */
internal object BuddyTabPresenterBuddyItemSortKeyComparator : Comparator<BuddyFlatListAdapter.BaseItem.BuddyItem> {
	/**
	 * Ties and nulls are ordered as compareNames decides; no other field of the item breaks them.
	 */
	override fun compare(o1: BuddyFlatListAdapter.BaseItem.BuddyItem, o2: BuddyFlatListAdapter.BaseItem.BuddyItem) = compareNames(o1.sortKey, o2.sortKey)
}
