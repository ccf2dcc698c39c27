/*
 * Applies the gui_behaviour entries of a provisioning response to the request's settings. Each
 * entry's name is looked up in ProvisioningMaps.guiBehavioursMap. An ESetting target is parsed and
 * stored as in core data processing. An EGuiElement target turns a boolean value into an entry of
 * the GuiVisibilities map. Unknown names and invalid booleans are logged and skipped, and the loop
 * moves on to the next entry.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.branding.Variant
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class GuiBehavioursProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        // Only the first gui_behaviour_list is read. If it is missing, a warning is logged and
        // nothing changes.
        val guiBehaviourListElement = request.responseDoc
            ?.getElementsByTagName("gui_behaviour_list")
            ?.item(0) as? Element
        if (guiBehaviourListElement == null) {
            Log.w(TAG, "process() - Gui behaviour list not found")
            return
        }
        val guiBehaviours = guiBehaviourListElement.getElementsByTagName("gui_behaviour")
        for (i in 0 until guiBehaviours.length) {
            val guiBehaviourElement = guiBehaviours.item(i) as Element
            val name = guiBehaviourElement.getAttribute("name")
            val value = guiBehaviourElement.getAttribute("value")
            val guiBehavioursMapValue = ProvisioningMaps.guiBehavioursMap[name]
            if (guiBehavioursMapValue == null) {
                Log.w(TAG, "process() - Unknown gui behaviour element: $name")
                continue
            }
            // Map values that are neither ESetting nor EGuiElement fall through both branches and
            // are ignored without a log entry.
            if (guiBehavioursMapValue is ESetting) {
                // A null parse result leaves the setting unchanged.
                ProcessorUtils.parse(request, guiBehavioursMapValue, value)?.let {
                    request.settings!![guiBehavioursMapValue] = it
                }
            } else if (guiBehavioursMapValue is EGuiElement) {
                // The value must be valid as a Variant boolean. True hides the element and false
                // sets it to Enabled, so value="true" stores Hidden.
                val variant = Variant(Variant.EVariantType.eBoolean, value)
                if (variant.isValid) {
                    val visibilities = request.settings!!.getMap<EGuiElement, EGuiVisibility>(
                        ESetting.GuiVisibilities, EGuiElement::class.java, EGuiVisibility::class.java
                    )
                    visibilities[guiBehavioursMapValue] =
                        if (variant.boolean) EGuiVisibility.Hidden else EGuiVisibility.Enabled
                    // The map is written back after each entry, and entries for other elements
                    // that were read from the settings stay in place.
                    request.settings!![ESetting.GuiVisibilities] = visibilities
                } else {
                    Log.e(TAG, "process() - Invalid value for '$name' GUI behaviour: $value")
                    continue
                }
            }
        }
    }

    companion object {
        private const val TAG = "GuiBehavioursProcessor"
    }
}
