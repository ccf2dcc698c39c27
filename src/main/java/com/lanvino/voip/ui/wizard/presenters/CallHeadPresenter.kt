/*
 * Backs the call-heads wizard screen. The getters give the view its resource-based texts, image
 * and button labels, and the two setters write the user's choices into the settings store, which
 * is fetched from BriaGraph on each access.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

class CallHeadPresenter() : AbstractPermissionPresenter() {
    private val settings: ISettings<ESetting> get() = BriaGraph.settings

    override fun getTitle() = getString(R.string.tCallHeadsTitle)

    override fun getDescription() = LocalString.getExtStr(context, R.string.tCallHeadDescription)

    override fun getLogo() = R.drawable.ic_wizzard_callheads

    override fun getLabelLeft() = getString(R.string.tSkip)

    override fun getLabelRight() = getString(R.string.tShow)

    fun setUseCallHeads(value: Boolean) = settings.set(ESetting.UseCallHeads, value)

    /**
     * Only a true value is written; false leaves any earlier CallHeadNeverShow flag unchanged
     * rather than clearing it.
     */
    fun storeNeverShowScreen(neverShowScreen: Boolean) {
        if (neverShowScreen) {
            settings.set(ESetting.CallHeadNeverShow, true)
        }
    }
}
