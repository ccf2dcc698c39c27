/*
 * A separate class with the same body as the friend-list comparator, so changing one order leaves
 * the other unchanged; both compare display names through compareValues.
 */
package com.lanvino.common.controller.contacts.genband

/**
 * Compares two [FriendDataObject] based on their [FriendDataObject.displayName] alphabetically ascending
 */
class GenbandContactModuleSearchResultDisplayNameComparator<T> : Comparator<T> {
    /**
     * Same ordering as the friend list comparator. Elements must be FriendDataObject, and null
     * display names sort first.
     */
    override fun compare(obj1: T, obj2: T): Int {
        return compareValues((obj1 as FriendDataObject).displayName,
                (obj2 as FriendDataObject).displayName)
    }
}
