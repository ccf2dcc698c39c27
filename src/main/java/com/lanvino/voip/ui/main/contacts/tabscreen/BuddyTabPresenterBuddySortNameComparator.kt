/*
 * Generic comparator that orders list items by their buddy sort name; T is left open, but each
 * item is cast to Buddy.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.controller.contacts.buddy.Buddy

import java.util.Comparator

class BuddyTabPresenterBuddySortNameComparator<T> : Comparator<T> {
	/**
	 * Sorts buddies by nameForSorting; compareValues puts null names first.
	 */
	override fun compare(o1: T, o2: T) = compareValues((o1 as Buddy).formattedNames.nameForSorting, (o2 as Buddy).formattedNames.nameForSorting)
}
