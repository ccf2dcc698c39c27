/*
 * Adapts the presenter's getString into the (Int) -> String function that the Android contact
 * mapping calls per resource id.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * String lookup handed to the Android contact mapping (softphone labels), through the presenter.
 */
internal class SmsPickerPresenterAndroidContactStringLookup(private val presenter: SmsPickerPresenter) : (Int) -> String {
    override fun invoke(resId: Int): String = presenter.getString(resId)
}
