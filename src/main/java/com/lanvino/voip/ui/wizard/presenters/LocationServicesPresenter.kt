/*
 * Backs the location-services wizard screen. It shares its logo with the location-permission
 * screen but has its own title, description and never-show flag in settings.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

class LocationServicesPresenter() : AbstractPermissionPresenter() {
    private val settings: ISettings<ESetting> get() = BriaGraph.settings

    override fun getTitle() = getString(R.string.tLocationServicesTitle)

    override fun getDescription() = LocalString.getExtStr(context, R.string.tLocationServiceDescription)

    override fun getLogo() = R.drawable.ic_wizzard_location

    override fun getLabelLeft() = getString(R.string.tSkip)

    override fun getLabelRight() = getString(R.string.tShow)

    /**
     * A true argument sets LocationServicesNeverShow; false does nothing, so this method only ever
     * turns the flag on.
     */
    fun storeNeverShowScreen(neverShowScreen: Boolean) {
        if (neverShowScreen) {
            settings.set(ESetting.LocationServicesNeverShow, true)
        }
    }
}
