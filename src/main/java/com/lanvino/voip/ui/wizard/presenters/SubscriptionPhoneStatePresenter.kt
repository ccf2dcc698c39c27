/*
 * Backs the phone-state step of the subscription flow without the permission-screen base class. It
 * provides the description text, records and reads the PhoneStateRequestPermission flag, and
 * triggers device registration through the onboarding module.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.onboarding.OnboardingModule
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

class SubscriptionPhoneStatePresenter : AbstractPresenter() {
    private val settings: ISettings<ESetting> get() = BriaGraph.settings
    private val onboardingModule: OnboardingModule get() = BriaGraph.onboardingModule

    fun getDescription() = LocalString.getExtStr(context, R.string.tPhoneStateDescription)

    fun storeRequestPermission(){
        settings.set(ESetting.PhoneStateRequestPermission, true)
    }

    /**
     * Reads the flag that storeRequestPermission sets. PhoneStatePresenter uses the same key, so a
     * request recorded by either presenter is seen by both.
     */
    fun permissionPresented(): Boolean{
        return settings.getBool(ESetting.PhoneStateRequestPermission)
    }

    fun registerOnboardingDevice(){
        onboardingModule.registerDevice()
    }
}
