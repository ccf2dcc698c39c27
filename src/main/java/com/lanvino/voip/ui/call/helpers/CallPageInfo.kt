/*
 * Holds the pager state that the presenter reads and changes; it starts with only page 0 listed
 * and shown.
 */
package com.lanvino.voip.ui.call.helpers

/**
 * Pages of the phone call screen's pager: 0 is the call page, 1 the video page when video is
 * available. The presenter keeps which pages are available and which one is shown.
 */
class CallPageInfo {
    var currentPage: Int = 0
    val availablePages: MutableList<Int> = mutableListOf(0)
}
