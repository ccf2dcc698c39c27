/*
 * No-op IObserver callbacks; the class is open so subclasses override only the ones they need.
 */
package com.lanvino.common.controller.contacts.genband

open class GenbandObserverAdapter : GenbandContactModule.IObserver {
    override fun onFriendPresenceChanged(friendDataObject: FriendDataObject?) {}
    override fun onFriendListUpdated() {}
    override fun onDirectoryContactListUpdated() {}
}
