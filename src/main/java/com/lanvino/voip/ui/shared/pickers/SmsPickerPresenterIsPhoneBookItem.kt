/*
 * A predicate used when building indexer keys, so items of any kind other than PhoneBook, such as
 * literals, are skipped.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * Only phone book entries give the indexer its letters; typed numbers have none.
 */
internal object SmsPickerPresenterIsPhoneBookItem : (SmsPickerPresenter.Item) -> Boolean {
    override fun invoke(item: SmsPickerPresenter.Item): Boolean = item.kind == SmsPickerPresenter.Item.Kind.PhoneBook
}
