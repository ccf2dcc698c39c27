/*
 * Holds one phone entry: the number, its type set and a preferred flag.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.R

data class VCardPhoneNumber(
        val number: String,
        val phoneTypes: Set<Type>,
        val isPreferred: Boolean
) {
    /**
     * Each type carries a string resource id for its display label.
     */
    enum class Type(val stringRes: Int) { Home(R.string.tHome), Work(R.string.tWork), Voice(R.string.tVoice), Fax(R.string.tFax), PagerVCard(R.string.tPagerVCard), Cell(R.string.tCell), Video(R.string.tVideo), Bbs(R.string.tBbs), Modem(R.string.tModem), Isdn(R.string.tIsdn), Pcs(R.string.tPcs) }
}
