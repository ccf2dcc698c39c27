package com.lanvino.voip.ui.main.dialer

import android.content.ContentResolver
import android.content.Context
import com.lanvino.common.androidcontacts.AndroidContactsRepository
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.util.t9.T9ListItem

/**
 * Handles retrieval of data from ContentProvider and all the buddy controllers
 * and combining it into a single list.
 */
class T9DataProvider (
    private val context: Context,
    private val getString: (Int) -> String,
    private val contentResolver: ContentResolver,
    private val branding: Branding,
    private val androidContactsRepository: AndroidContactsRepository,
    private val contactsDB: ContactsDB,
    private val xmppBuddies: XmppBuddies,
    private val sipBuddies: SipBuddies
) {

    /**
     * Blocks the calling thread until the contacts flowable emits its first value, so call it off
     * the main thread; it hangs if nothing is ever emitted.
     */
    fun filter(searchText: String): List<T9ListItem> {
        // Delegates to a top-level filter overload, passing a snapshot of every source plus a
        // presence lookup per contact.
        return filter(
            context, getString, branding,
            androidContactsRepository.contactsFlowable.blockingFirst(),
            contentResolver,
            contactsDB.allSoftphones,
            xmppBuddies.allBuddies,
            { contact -> getPresenceForContact(sipBuddies, contact) },
            searchText)
    }
}
