package com.lanvino.common.ui

/**
 * Data class that is used to transfer color information that is already handled and does not need any further color processing (styling, tinting).
 */
data class PackedColor(val value: Int)
