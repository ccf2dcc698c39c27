/*
 * Looks up a chat buddy from a participant key and gathers the numbers a user can choose from.
 * init must run first. It finds the buddy in the SIP or XMPP buddy store and stores the buddy, key
 * and numbers. It reports false when any step yields nothing. The companion functions keep no
 * state: getNumbers builds the list of strings, and getPhoneNumber maps one chosen string back to
 * a PhoneNumber.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ChatParticipantKey
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.crashlytics.ICrashlytics
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.R

class ChooseNumberOfBuddyPresenter : AbstractPresenter() {
    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies
    private val sipBuddies: SipBuddies
        get() = BriaGraph.sipBuddies
    private val crashlytics: ICrashlytics
        get() = BriaGraph.crashlytics
    private val toaster: Toaster
        get() = BriaGraph.toaster
    val contact: Contact? = null
    /**
     * Set only by init, after a buddy is found. Reading it before that throws.
     */
    lateinit var buddyKey: ChatParticipantKey
    lateinit var buddy: Buddy
    /**
     * Stays empty until init finds a buddy. The screen builds one row for each entry.
     */
    var numbers: List<String> = emptyList()

    /**
     * Returns false for a null key, an unknown buddy or a buddy with no numbers. Only the last
     * case shows a toast, and by then buddy, buddyKey and numbers are already assigned.
     */
    fun init(chatParticipantKey: ChatParticipantKey?, isSipBuddy: Boolean): Boolean {
        if (chatParticipantKey == null) {
            crashlytics.logContextInfo(TAG, "chatParticipantKey is null")
            return false
        }
        val buddy: Buddy = if (isSipBuddy) {
            // When isSipBuddy is true the key must be a SipChatParticipantKey. The XMPP branch
            // instead takes the first buddy whose key equals the given one.
            sipBuddies.getBuddy(chatParticipantKey as SipChatParticipantKey)
        } else {
            xmppBuddies.getAllBuddies().find { it.key == chatParticipantKey }
        } ?: return false
        this.buddy = buddy
        this.buddyKey = chatParticipantKey
        this.numbers = getNumbers(buddy)

        if (numbers.isEmpty()) {
            crashlytics.logContextInfo(TAG, "no numbers for buddy")
            toaster.toastLongWhenInForeground(getString(R.string.tBuddyHasNoNumbers))
            return false
        }

        return true
    }

    companion object {
        private const val TAG = "ChooseNumberOfBuddyPresenter"

        /**
         * Keeps order and duplicates. An XMPP buddy gives its vCard phones, then the softphone if
         * it is not blank. A SIP buddy gives softphones before phones. Any other Buddy type gives
         * an empty list.
         */
        fun getNumbers(buddy: Buddy): List<String> {
            val numbers = mutableListOf<String>()
            when (buddy) {
                is XmppBuddy -> {
                    numbers.addAll(buddy.vCard.phoneList.map { p -> p.number })
                    val softphone = buddy.vCard.softphone
                    if (softphone?.isNotBlank() == true) numbers.add(softphone)
                }

                is SipBuddy -> {
                    val c = buddy.contact
                    numbers.addAll(c.softphones.map { p -> p.number })
                    numbers.addAll(c.phones.map { p -> p.number })
                }
            }
            return numbers
        }

        /**
         * A SIP buddy yields the first softphone or phone whose number matches exactly, or null if
         * none does. An XMPP buddy always gets a new PhoneNumber built from the string. Other
         * types get null.
         */
        fun getPhoneNumber(number: String, buddy: Buddy): PhoneNumber? {
            return when (buddy) {
                is SipBuddy -> {
                    val c = buddy.contact
                    val list = c.softphones
                    list.addAll(c.phones)
                    list.find { p -> p.number == number }
                }
                is XmppBuddy -> PhoneNumber(
                    PhoneNumber.MainType.PHONE_NUMBER, 2, number
                )
                else -> null
            }
        }


    }
}
