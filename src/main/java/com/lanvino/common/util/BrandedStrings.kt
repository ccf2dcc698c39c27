/*
 * Chooses string resource ids by a feature setting. The cell-data-not-enabled message has a
 * variant when that flag is on.
 */
package com.lanvino.common.util

import androidx.annotation.StringRes
import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader

/**
 * Provides branded strings (ids)
 */

class BrandedStrings(private val settings: ISettingsReader<ESetting>) {

    /**
     * The flag is read on each access, so the id follows the current setting.
     */
    val cellDataConnectionIsNotEnabled: Int
        @StringRes
        get() = if (settings.getBool(ESetting.FeatureGenband)) {
            R.string.tCellDataConnectionIsNotEnabledGenband
        } else {
            R.string.tCellDataConnectionIsNotEnabled
        }
}
