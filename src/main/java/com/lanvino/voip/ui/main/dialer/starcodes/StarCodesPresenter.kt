/*
 * The presenter has no behaviour of its own; its companion reads the StarCodes setting and filters
 * it down to the codes the dialer may offer. It also defines the result keys the screen uses to
 * report a selection. isStarCodesEnabled reuses the same filter, so the answer depends on whether
 * a call is active as well as on the settings.
 */
package com.lanvino.voip.ui.main.dialer.starcodes

import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.StarCodes

class StarCodesPresenter : AbstractPresenter() {
    companion object {
        const val RESULT_SELECTED_STAR_CODE = "RESULT_SELECTED_STAR_CODE"
        const val RESULT_SELECTED_IS_DTMF = "RESULT_SELECTED_IS_DTMF"

        @JvmStatic
        fun isStarCodesEnabled(controller: PhoneController): Boolean {
            val codes = getStarCodes(controller)
            // Returns false both when the setting is missing (null) and when filtering leaves
            // nothing, for example when only DTMF codes are configured and no call is active.
            return !(codes == null || codes.isEmpty())
        }

        fun getStarCodes(controller: PhoneController): List<StarCodes>? {
            // Null is returned only when the setting list itself is null; an empty or fully
            // filtered list comes back as an empty list instead.
            val starCodes = BriaGraph.settings.getList<StarCodes>(ESetting.StarCodes, StarCodes::class.java) ?: return null
            val filteredStarCodes: MutableList<StarCodes> = ArrayList()
            for (starCode in starCodes) {
                if (starCode.visible)  {
                    if (starCode.isDtmf) {
                        // DTMF codes only make sense while a call is active
                        if (controller.activeCall != null) {
                            filteredStarCodes.add(starCode)
                        }
                    } else {
                        // Hidden codes are dropped whatever their type, and a non-DTMF code is
                        // kept only if its command has a non-blank character.
                        if (!starCode.command.isBlank()) {
                            filteredStarCodes.add(starCode)
                        }
                    }
                }
            }
            return filteredStarCodes
        }

    }
}
