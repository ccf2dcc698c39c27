/*
 * Presenter for the BroadWorks call log list. Each resume writes an entry through callLogRepo and
 * keeps the subscription, which is disposed on unsubscribe or destroy. Transfer, IM and contact
 * menu actions are turned off for every row.
 */
package com.lanvino.voip.ui.main.calllog.master.broadworks

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.ui.main.calllog.master.CallLogMasterPresenter

import io.reactivex.disposables.Disposable

class BroadWorksMasterListPresenter : CallLogMasterPresenter() {

    companion object {
        private const val TAG = "BroadWorksCallLogListPresenter"
    }

    /**
     * Holds at most one pending put subscription; each resume replaces it.
     */
    private var mDisposable: Disposable? = null

    /**
     * Writes a default call log entry into the repository; errors are reported via [CrashInDebug]
     */
    fun onScreenResumed() {
        // Disposing the earlier subscription first keeps repeated resumes from piling up live
        // writes.
        mDisposable?.dispose()
        mDisposable = callLogRepo.put(CallLogEntity())
                .subscribe({}, { e -> CrashInDebug.with(TAG, e) })
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        mDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.dispose()
    }

    /**
     * Returns false whatever the position, so the option is off for every row.
     */
    override fun isMenuTransferCallEnabled(position: Int): Boolean = false

    override fun isMenuSendImEnabled(position: Int): Boolean = false

    override fun isMenuAddContactEnabled(position: Int): Boolean = false

    override fun isMenuAddToExistingContactEnabled(position: Int): Boolean = false
}
