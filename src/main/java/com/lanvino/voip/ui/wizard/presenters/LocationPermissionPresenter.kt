/*
 * Backs the location-permission wizard screen, giving resource-based texts, logo and button labels
 * and saving the user's request never to show it again.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

class LocationPermissionPresenter() : AbstractPermissionPresenter() {
    private val settings: ISettings<ESetting> get() = BriaGraph.settings

    override fun getTitle() = getString(R.string.tLocationPermissionTitle)

    override fun getDescription() = LocalString.getExtStr(context, R.string.tLocationPermissionDescription)

    override fun getLogo() = R.drawable.ic_wizzard_location

    override fun getLabelLeft() = getString(R.string.tSkip)

    override fun getLabelRight() = getString(R.string.tShow)

    /**
     * Writes LocationServiceNeverShow only when the argument is true. This key is distinct from
     * the LocationServicesNeverShow key that the location-services screen uses, so dismissing one
     * screen does not set the other's flag.
     */
    fun storeNeverShowScreen(neverShowScreen: Boolean) {
        if (neverShowScreen) {
            settings.set(ESetting.LocationServiceNeverShow, true)
        }
    }
}
