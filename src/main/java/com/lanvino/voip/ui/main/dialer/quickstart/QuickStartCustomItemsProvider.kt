/*
 * Reads the custom quick-start entries from settings, returning an empty list when the feature
 * flag is off or no list is stored.
 */
package com.lanvino.voip.ui.main.dialer.quickstart

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.CustomQuickStartMenuItem

class QuickStartCustomItemsProvider(
        private val settingsReader: ISettingsReader<ESetting>
) {

    fun getCustomQuickStartItems(): List<CustomQuickStartMenuItem> {
        if (!settingsReader.getBool(ESetting.FeatureCustomQuickStartMenu)) {
            return ArrayList()
        }

        val items = settingsReader.getList<CustomQuickStartMenuItem>(ESetting.CustomQuickStartMenuItems, CustomQuickStartMenuItem::class.java) ?: ArrayList()
        // Only the first five stored entries are considered, and entries without a code or display
        // text are dropped afterwards, so fewer than five may remain. The result is reversed.
        // Example: stored A through G with C lacking text gives E, D, B, A.
        return items
                .take(5)
                .filter { !it.code.isNullOrBlank() }
                .filter { !it.displayText.isNullOrBlank() }
                .reversed()
    }
}
