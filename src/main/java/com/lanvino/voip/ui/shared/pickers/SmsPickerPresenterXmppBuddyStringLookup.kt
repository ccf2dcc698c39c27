/*
 * Adapts the presenter's getString into the (Int) -> String function that the XMPP buddy mapping
 * calls per resource id.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * String lookup handed to the XMPP buddy mapping (phone type labels), through the presenter.
 */
internal class SmsPickerPresenterXmppBuddyStringLookup(private val presenter: SmsPickerPresenter) : (Int) -> String {
    override fun invoke(resId: Int): String = presenter.getString(resId)
}
