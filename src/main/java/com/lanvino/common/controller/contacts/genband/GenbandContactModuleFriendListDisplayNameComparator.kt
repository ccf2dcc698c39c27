/*
 * Generic in T, so it fits collections of any declared element type, yet every element must be a
 * FriendDataObject; the order is the display names' natural order, taken through compareValues.
 */
package com.lanvino.common.controller.contacts.genband

/**
 * Compares two [FriendDataObject] based on their [FriendDataObject.displayName] alphabetically ascending
 */
class GenbandContactModuleFriendListDisplayNameComparator<T> : Comparator<T> {
    /**
     * Throws ClassCastException if an element is not a FriendDataObject. compareValues sorts null
     * display names before non-null ones.
     */
    override fun compare(obj1: T, obj2: T): Int {
        return compareValues((obj1 as FriendDataObject).displayName,
                (obj2 as FriendDataObject).displayName)
    }
}
