/*
 * Runs the setup wizard by giving its framework base activity a coordinator screen, a container
 * layout and branding.
 */
package com.lanvino.voip.ui.wizard

import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.screens.IScreenBranding
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList

class WizardActivity : AbstractActivity() {

    /**
     * The branding lambda returns whatever it is given unchanged.
     */
    override fun getScreenBranding(): IScreenBranding = IScreenBranding { it }

    /**
     * The coordinator descriptor picks the screen that drives the wizard's other screens.
     */
    override fun determineCoordinatorDescriptor(): IScreenEnum =
        EWizardScreenList.WIZARD_COORDINATOR

    override fun getLayoutResourceId(): Int = R.layout.wizard_activity_containter
}
