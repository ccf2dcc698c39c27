/*
 * Comparator for sorting web tabs by their index field, used wherever the tabs must follow that
 * order.
 */
package com.lanvino.voip.ui.main.settings

import com.lanvino.common.util.CustomWebTab

/**
 * Orders tabs by ascending index; equal indices compare as equal.
 */
internal object SettingsScreenPresenterWebTabIndexComparator : Comparator<CustomWebTab> {
    override fun compare(t1: CustomWebTab, t2: CustomWebTab): Int {
        return t1.index.compareTo(t2.index)
    }

}
