/*
 * Activity that hosts the push-to-talk screens, supplying their branding, the shared wrapper
 * layout and EPttScreenList.PTT_CALL_SCREEN as the coordinator descriptor.
 */
package com.lanvino.voip.ui.ptt

import android.os.Bundle
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.screens.IScreenBranding
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R

class PttActivity : AbstractActivity() {
    override fun getScreenBranding(): IScreenBranding = PttScreenBrandingImpl()

    override fun getLayoutResourceId(): Int = R.layout.activity_layout_wrapper_v2

    /**
     * Restores the state through the screen manager only; super.onRestoreInstanceState() is not called.
     */
    override fun onRestoreInstanceState(restoredState: Bundle) {
        newScreenManager.onActivityRestoringState(restoredState)
    }

    /**
     * Always the PTT call screen, whatever intent or saved state the activity receives.
     */
    override fun determineCoordinatorDescriptor(): IScreenEnum = EPttScreenList.PTT_CALL_SCREEN
}
