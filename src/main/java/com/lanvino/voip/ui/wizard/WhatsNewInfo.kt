package com.lanvino.voip.ui.wizard

import androidx.annotation.DrawableRes

/**
 * One page of the "what's new" pager: logo, title and text; text with hyperlinks is shown as HTML.
 */
data class WhatsNewInfo(
    @DrawableRes val logo: Int,
    val title: String,
    val info: String,
    val isHaveHyperLinkContent: Boolean
)
