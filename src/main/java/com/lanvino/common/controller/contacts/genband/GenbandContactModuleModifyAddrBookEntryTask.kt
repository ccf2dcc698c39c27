/*
 * Runnable that pushes one edited friend to the SOPI address book, then mirrors the edit locally
 * by replacing the friend's entry in the module's mFriendsList and adding or removing the presence
 * subscription to match the friend's flag. It works directly on GenbandContactModule's mSopiApi,
 * mSopiHandle and mFriendsList, so its effects are visible to everything else reading those module
 * fields. The steps run in a fixed order: convert, remote update, local replace, then
 * subscription. Any exception along the way skips the remaining steps and falls back to requesting
 * the whole address book.
 */
package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.pb.Genbandsopi

/**
 * Modifies the address book entry with the given [FriendDataObject] through the SOPI API.
 *
 * Also modifies subscriptions to friend status changes if necessary
 */
internal class GenbandContactModuleModifyAddrBookEntryTask(private val module: GenbandContactModule,
                                                               private val friendDataObject: FriendDataObject) : Runnable {
    /**
     * The remote entry is addressed by nickName, while the local list matches entries by
     * uniqueIdentifier.
     */
    override fun run() {
        try {
            Log.d("GenbandContactModule", "modifyAddrBookEntry " + friendDataObject.nickName)
            // Convert the entry before touching the local list, so a conversion failure leaves the
            // list unchanged.
            val raddr: Genbandsopi.AddressBookEntry = GenbandContactDataConversion.getAddressBookEntry(friendDataObject)
            // If mSopiApi is null, the remote update is skipped silently, but the local list and
            // subscription are still updated.
            module.mSopiApi?.updateAddressBookEntry(module.mSopiHandle, friendDataObject.nickName, raddr)

            // Modify entry in friends list
            module.mFriendsList.removeAll { it.uniqueIdentifier == friendDataObject.uniqueIdentifier }
            // Removing by uniqueIdentifier before adding keeps at most one entry per identifier in
            // mFriendsList.
            module.mFriendsList.add(friendDataObject)

            // Modify subscription if necessary
            if (friendDataObject.isSubscribeToListenPresenceChanges) {
                // Called on every modification that has the flag set, not only when the flag
                // changed from false.
                module.addFriendSubscription(friendDataObject)
            } else {
                // The false flag is passed through unchanged to removeFriendSubscription.
                module.removeFriendSubscription(friendDataObject, false)
            }
        } catch (e: Exception) {
            // Any exception here, including one from the steps after the remote update, triggers a
            // full address book reload.
            CrashInDebug.with("GenbandContactModule", "modifyAddrBookEntry error: ", e)

            // Something went wrong when modifying the address book entry, request all entries again to keep local and remote in sync
            module.mSopiApi?.requestAddressBook(module.mSopiHandle)
        }
    }
}
