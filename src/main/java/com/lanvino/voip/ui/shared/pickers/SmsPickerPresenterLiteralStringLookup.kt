/*
 * Adapts the presenter's getString into the (Int) -> String function that Item.literal receives
 * for its labels.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * String lookup for the typed-number item ("Send to ..."), through the presenter.
 */
internal class SmsPickerPresenterLiteralStringLookup(private val presenter: SmsPickerPresenter) : (Int) -> String {
    override fun invoke(resId: Int): String = presenter.getString(resId)
}
