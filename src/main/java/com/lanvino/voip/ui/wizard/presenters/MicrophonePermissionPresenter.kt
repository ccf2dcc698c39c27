/*
 * Backs the microphone-permission wizard screen with resource texts, a logo and Skip/Show labels,
 * and stores the never-show choice in the shared settings.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

class  MicrophonePermissionPresenter() : AbstractPermissionPresenter() {
    private val settings: ISettings<ESetting>
        get() = BriaGraph.settings

    override fun getTitle() = getString(R.string.tMicrophonePermission)

    override fun getDescription() = LocalString.getExtStr(context, R.string.tMicrophonePermissionDesc)

    override fun getLogo() = R.drawable.ic_wizzard_mic

    override fun getLabelLeft() = getString(R.string.tSkip)

    override fun getLabelRight() = getString(R.string.tShow)

    /**
     * The value parameter means never show again; only true is stored, and false leaves
     * MicrophonePermissionNeverShow as it was.
     */
    fun storeNeverShowScreen(value: Boolean) {
        if (value) {
            settings.set(ESetting.MicrophonePermissionNeverShow, true)
        }
    }
}
