/*
 * Used as the distinctBy key. Both parts are toString() of possibly styled text, so only the
 * characters count and any spans are ignored.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * Identity of an entry when the sources are merged: the same name with the same number, found in
 * two sources, is shown once.
 */
internal object SmsPickerPresenterNameAndNumberSelector : (SmsPickerPresenter.Item) -> Pair<String, String> {
    override fun invoke(item: SmsPickerPresenter.Item): Pair<String, String> = Pair(item.topLine.toString(), item.number.toString())
}
