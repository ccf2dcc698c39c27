/*
 * Call log list screen that uses BroadWorksMasterListPresenter and tells it each time the screen
 * resumes.
 */
package com.lanvino.voip.ui.main.calllog.master.broadworks

import com.lanvino.voip.ui.main.calllog.master.CallLogListScreen

class BroadWorksCallLogListScreen : CallLogListScreen<BroadWorksMasterListPresenter>() {

    override fun getPresenterClass(): Class<out BroadWorksMasterListPresenter> = BroadWorksMasterListPresenter::class.java

    override fun onResume() {
        super.onResume()
        // Runs after the base resume has finished.
        getPresenter().onScreenResumed()
    }
}
