/*
 * Supplies the texts, logo and button labels of the data collection screen, and stores the user's
 * choice in the app settings.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

/**
 * Asks once whether anonymous usage data may be shared (the app analytics setting); the answer
 * marks the data collection screen complete, so it is not offered again.
 */
class DataCollectionPresenter : AbstractPermissionPresenter() {
    /**
     * A getter with no backing field, so the settings are looked up from the graph object on each
     * access.
     */
    private val settings: ISettings<ESetting> get() = BriaGraph.settings

    override fun getTitle() = getString(R.string.tDataCollectionTitle)

    override fun getDescription() = LocalString.getExtStr(context, R.string.tDataCollectionDescription)

    override fun getLogo() = R.drawable.ic_wizzard_terms

    override fun getLabelLeft() = getString(R.string.tDecline)

    override fun getLabelRight() = getString(R.string.tAccept)

    fun storeAnswer(shareUsageData: Boolean) {
        // The analytics choice is written first, then the completion flag; both are written
        // whichever answer is given.
        settings.set(ESetting.EnableAppAnalytics, shareUsageData)
        settings.set(ESetting.DataCollectionScreenComplete, true)
    }
}
