/*
 * Call log list screen that uses GenbandMasterListPresenter by returning its class from
 * getPresenterClass.
 */
package com.lanvino.voip.ui.main.calllog.master.genband

import com.lanvino.voip.ui.main.calllog.master.CallLogListScreen

class GenbandCallLogListScreen : CallLogListScreen<GenbandMasterListPresenter>() {
    override fun getPresenterClass(): Class<out GenbandMasterListPresenter> = GenbandMasterListPresenter::class.java
}
