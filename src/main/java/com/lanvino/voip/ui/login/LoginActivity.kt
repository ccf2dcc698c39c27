/*
 * Hosts the login flow in an activity: it gives the frame a screen branding built from the shared
 * settings, names the portrait login coordinator as the first screen to show, and inflates the v2
 * wrapper layout as its content.
 */
package com.lanvino.voip.ui.login

import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.screens.IScreenBranding
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.ui.login.misc.ELoginScreenList
import com.lanvino.voip.ui.main.misc.ScreenBrandingImpl

class LoginActivity : AbstractActivity() {

    private fun getSettings(): Settings = BriaGraph.settings

    override fun getScreenBranding(): IScreenBranding {
        return object : ScreenBrandingImpl(this, getSettings()) {
            /**
             * Returns the given screen unchanged, so no login screen is ever swapped for a branded
             * variant.
             */
            override fun brand(screenEnum: IScreenEnum): IScreenEnum {
                return screenEnum
            }
        }
    }

    override fun determineCoordinatorDescriptor(): IScreenEnum {

        return ELoginScreenList.LOGIN_PORTRAIT_COORDINATOR

    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_layout_wrapper_v2
    }


}
