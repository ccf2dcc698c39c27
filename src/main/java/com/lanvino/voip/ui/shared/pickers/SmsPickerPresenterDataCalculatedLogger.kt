/*
 * An Rx consumer attached only for its side effect: each time new list data arrives, it writes one
 * debug line under the SmsPickerPresenter tag.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

/**
 * Only logs completion; the list data is not changed.
 */
internal object SmsPickerPresenterDataCalculatedLogger : Consumer<SmsPickerPresenter.ListData> {
    override fun accept(listData: SmsPickerPresenter.ListData) {
        Log.d("SmsPickerPresenter", "data calculated")
    }
}
