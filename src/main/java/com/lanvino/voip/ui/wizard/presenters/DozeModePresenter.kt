/*
 * Backs the battery-optimization wizard screen, supplying its texts, logo and labels from
 * resources and recording in settings when the user asks never to see the screen again.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

class DozeModePresenter() : AbstractPermissionPresenter() {
    private val settings: ISettings<ESetting>
        get() = BriaGraph.settings

    override fun getTitle() = getString(R.string.tBatteryOptimizations)

    override fun getDescription() = LocalString.getExtStr(context, R.string.tDozeModeDescription)

    override fun getLogo() = R.drawable.ic_wizzard_doze

    override fun getLabelLeft() = getString(R.string.tSkip)

    override fun getLabelRight() = getString(R.string.tShow)

    /**
     * A false argument writes nothing, so this method can set DozeModeNeverShow but never reset
     * it.
     */
    fun storeNeverShowScreen(neverShowScreen: Boolean) {
        if (neverShowScreen) {
            settings.set(ESetting.DozeModeNeverShow, true)
        }
    }
}
