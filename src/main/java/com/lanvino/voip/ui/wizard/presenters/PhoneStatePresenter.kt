/*
 * Backs the phone-state permission wizard screen. Besides the usual texts and Decline/Show labels,
 * it records in settings that the permission request was made and lets the view check that flag.
 * It also starts device registration with the onboarding module and exposes a debug-mode check and
 * a switch for the WizardBackdoor setting.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.onboarding.OnboardingModule
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

class PhoneStatePresenter() : AbstractPermissionPresenter()  {
    private val settings: ISettings<ESetting> get() = BriaGraph.settings

    private val onboardingCtrl: OnboardingModule get() = BriaGraph.onboardingModule

    override fun getTitle() = getString(R.string.tPhonePermission)

    override fun getDescription() = LocalString.getExtStr(context, R.string.tPhoneStateDescription)

    override fun getLogo() = R.drawable.ic_wizzard_phoneid

    override fun getLabelLeft() = getString(R.string.tDecline)

    override fun getLabelRight() = getString(R.string.tShow)

    /**
     * Sets the same PhoneStateRequestPermission key that permissionPresented reads, so
     * permissionPresented returns true after this call.
     */
    fun storeRequestPermission(){
        settings.set(ESetting.PhoneStateRequestPermission, true)
    }

    fun permissionPresented(): Boolean {
        return settings.getBool(ESetting.PhoneStateRequestPermission)
    }

    fun registerOnboardingDevice(){
        onboardingCtrl.registerDevice()
    }

    fun isDebugMode(): Boolean {
        return ClientConfig.get().isDebugMode()
    }

    fun activateBackdoor() {
        settings.set(ESetting.WizardBackdoor, true)
    }
}
