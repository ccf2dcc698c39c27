/*
 * Stateless consumer hooked onto list data: each emission writes one debug log line and leaves the
 * data unchanged.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.util.Log
import io.reactivex.functions.Consumer

/**
 * Logs when list data has been calculated; it does not touch the data.
 */
internal object BuddyPickerPresenterDataCalculatedLogger : Consumer<BuddyPickerPresenter.ListData> {
    override fun accept(listData: BuddyPickerPresenter.ListData) {
        Log.d("BuddyPickerPresenter", "data calculated")
    }
}
