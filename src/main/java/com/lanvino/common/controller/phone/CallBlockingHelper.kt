package com.lanvino.common.controller.phone

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.Log

/**
 * Class where headquartering all manipulations over CallBlockingList in ESetting
 *
 * @param settings main object,gives access to CallBlockingList(read and edit)
 */
class CallBlockingHelper(
        private val settings: Settings,
        private val accounts: IAccounts
) {

    /**
     * getting blocked list with path directs to file in which is set of objects for block numbers.
     * Every object can contain user-input number or from external provision
     */
    fun getBlockedListClean(): List<CallBlockingItem>{
        return settings.getList(ESetting.CallBlockingList, CallBlockingItem::class.java)
    }

    /**
     * getting blocked list with path directs to file in which is set of objects for block numbers.
     * Every object can contain user-input number or from external provision
     * Used when call on blocked number would be - @domain is added to number if needed
     */
    fun getBlockedListWithDomain(domain: String): List<CallBlockingItem>{
        return getBlockedListClean().map { blockingItem ->
            val number = blockingItem.number
            when(number.contains("@")) {
                true -> blockingItem
                // apply changes the existing item object in place rather than building a new one.
                false -> blockingItem.apply { setNumber("${this.number}@$domain") }
            }
        }
    }

    /**
     * Return Provisonable blocked numbers list
     */
    fun getProvisionableBlockedList(): List<CallBlockingItem> {
        return getBlockedListClean().filter { it.provisionable }
    }

    /**
     * Return entered by user blocked numbers list
     */
    fun getBlockedListEntriesByUser(): List<CallBlockingItem> {
        return getBlockedListClean().filterNot { it.provisionable }
    }

    /**
     * Adds [CallBlockingItem] to list, if list is not full and if adding ignoring value
     */
    fun addCallBlockingItem(callBlockingItem: CallBlockingItem): Boolean {
        // The add is refused when any one limit is hit: 20 items in total, 10 provisionable, or 10
        // user-entered. Each kind limit applies only to a new item of that kind.
        val blockedItems = getBlockedListClean() as ArrayList<CallBlockingItem>

        if (blockedItems.count() >= MAX_SIZE) {
            Log.i("CallBlockingHelper", "Cannot add anymore, CallBlockingList is full")
            return false
        }

        // Once 10 provisionable entries exist, no further provisionable item can be added.
        val provisionalItems = blockedItems.filter { it.provisionable }
        if (callBlockingItem.provisionable && provisionalItems.count() >= MAX_PROVIS_SIZE) {
            Log.i("CallBlockingHelper", "Cannot add anymore CallBlockingItem with provisinable attribute")
            return false
        }

        val userItems = blockedItems.filter { !it.provisionable }
        if (!callBlockingItem.provisionable && userItems.count() >= MAX_USER_ENTRIES_SIZE) {
            Log.i("CallBlockingHelper", "Cannot add anymore CallBlockingItem by user-input")
            return false
        }

        // No duplicate check is made here; shouldAddCallBlockingItem is the place for that.
        blockedItems.add(callBlockingItem)
        settings.set(ESetting.CallBlockingList, blockedItems)

        return true
    }

    /**
     * Removes from CallBlockingList by number, any provision items are ignoring
     */
    fun removeCallBlockingItem(number: String) {
        val blockedItems = getBlockedListClean() as ArrayList<CallBlockingItem>

        // Only the first matching user-entered item is removed. Returning right after removeAt
        // keeps the loop from reading shifted indices. Provisionable items with the same number
        // stay.
        for (index in blockedItems.indices) {
            val callBlockingItem = blockedItems[index]
            if (!callBlockingItem.provisionable && callBlockingItem.number == number) {
                blockedItems.removeAt(index)
                settings.set(ESetting.CallBlockingList, blockedItems)
                return
            }
        }
    }

    /**
     * Chechks if same unprovisional number/call exists in CallBlockingList, return to be not added if such is found
     */
    fun shouldAddCallBlockingItem(number: String): Boolean {
        // Only user-entered entries count for this check; a provisionable entry with the same
        // number does not stop the add.
        return !containsCallBlockingItem(CallBlockingItem(number, false))
    }

    fun isAnonymousBlockCallEnabled(): Boolean {
        return settings.getBool(ESetting.CallBlockingUnknownEnabled)
    }

    fun containsCallBlockingItem(callBlockingItem: CallBlockingItem): Boolean {
        val blockedItems = getBlockedListClean() as ArrayList<CallBlockingItem>
        for (blockedItem in blockedItems) {
            // An item matches only when both the number and the provisionable flag are equal;
            // numbers are compared case-sensitively.
            if (blockedItem.number == callBlockingItem.number && blockedItem.provisionable == callBlockingItem.provisionable) {
                return true
            }
        }
        return false
    }

    fun isVMNumber(number: String?) : Boolean {
        // Null, empty or whitespace-only input is never treated as a voicemail number.
        if (number.isNullOrBlank()) {
            return false
        }

        // Matches the VMNumber of any account, ignoring case; accounts with no VMNumber give "".
        return accounts.getAccounts().map { it.getStr(EAccountSetting.VMNumber).orEmpty() }
                .any { it.equals(number, ignoreCase = true)}
    }

    companion object {
        //max number of entries available for users to manually enter
        const val MAX_USER_ENTRIES_SIZE = 10
        private const val MAX_PROVIS_SIZE = 10
        /**
         * The total cap is 20, room for 10 provisionable entries plus 10 user-entered ones.
         */
        private const val MAX_SIZE = MAX_PROVIS_SIZE * 2
    }

}
