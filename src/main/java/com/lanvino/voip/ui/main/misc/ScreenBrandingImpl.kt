/*
 * Picks the screen to show in place of a requested one by running rules in a fixed order, so the
 * first rule that matches wins. The feature-flag rule covers six screens at once. Each later rule
 * tests one screen against a setting plus module state, the device class or the brand. Anything
 * that matches no rule comes back unchanged.
 */
package com.lanvino.voip.ui.main.misc

import android.content.Context
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.screens.AbstractScreenBranding
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Utils
import com.lanvino.voip.ui.call.helpers.ECallScreenList

/**
 * Puts the branded variant of a screen in place of the plain one: the Genband screens when the
 * Genband feature is on, the BroadWorks call log when the enterprise call log is on and BroadWorks
 * is fully enabled (paid for), the tablet's video page on a tablet, the Lucky Mobile dialer for that brand.
 */
open class ScreenBrandingImpl(context: Context, settings: ISettingsReader<ESetting>) :
    AbstractScreenBranding(context, settings) {

    /**
     * Order decides ties: with the feature flag on, DIALER is mapped by the first block and never
     * reaches the brand dialer check at the end. So the brand dialer only appears when the flag is
     * off.
     */
    override fun brand(screenEnum: IScreenEnum): IScreenEnum {
        if (mSettings.getBool(ESetting.FeatureGenband)) {
            // This when has no else, so screens it does not list fall through to the later checks;
            // VIDEO still gets its tablet variant with the flag on.
            when (screenEnum) {
                EMainScreenList.DIALER -> return EMainScreenList.GENBAND_DIALER
                EMainScreenList.CONVERSATION -> return EMainScreenList.GENBAND_CONVERSATION
                EMainScreenList.CALL_LOG_LIST -> return EMainScreenList.GENBAND_CALL_LOG_LIST
                ECallScreenList.CALL -> return ECallScreenList.GENBAND_CALL
                ECallScreenList.CALL_COORDINATOR_PHONE -> return ECallScreenList.GENBAND_CALL_COORDINATOR_PHONE
                ECallScreenList.CALL_COORDINATOR_TABLET -> return ECallScreenList.GENBAND_CALL_COORDINATOR_TABLET
            }
        }
        // The safe call with == true makes a missing module count as not fully enabled, so the
        // plain call log is kept instead of throwing.
        if (screenEnum == EMainScreenList.CALL_LOG_LIST && mSettings.getBool(ESetting.BroadWorksEnterpriseCallLog) &&
            BriaGraph.broadWorksModule?.isBroadworksFullEnabled == true
        ) {
            return EMainScreenList.BROADWORKS_CALL_LOG_LIST
        }
        // A null context makes the comparison false, so the plain video screen is kept; the same
        // holds for the brand check below.
        if (screenEnum == ECallScreenList.VIDEO && getContext()?.let { AndroidUtils.Screen.isTablet(it) } == true) {
            return ECallScreenList.VIDEO_TABLET
        }
        if (screenEnum == EMainScreenList.DIALER && getContext()?.let { Utils.Brands.isLuckyMobileBrand(it) } == true) {
            return EMainScreenList.LUCKY_MOBILE_DIALER
        }
        return screenEnum
    }
}
