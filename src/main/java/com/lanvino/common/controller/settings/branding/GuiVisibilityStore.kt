/*
 * Reads the per-element GUI visibility map from the settings reader, either whole or for a single
 * element, fetching it again on each call. The single-element lookup returns null when the map has
 * no entry for that element.
 */
package com.lanvino.common.controller.settings.branding

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.gui.EGuiElement

class GuiVisibilityStore(private val settings: ISettingsReader<ESetting>) {

    fun getGuiVisibility(guiElement: EGuiElement): EGuiVisibility? {
        return settings.getMap<EGuiElement, EGuiVisibility>(ESetting.GuiVisibilities, EGuiElement::class.java,
                EGuiVisibility::class.java)[guiElement]
    }

    fun getGuiVisibilities(): Map<EGuiElement, EGuiVisibility> {
        return settings.getMap(ESetting.GuiVisibilities, EGuiElement::class.java, EGuiVisibility::class.java)
    }
}
