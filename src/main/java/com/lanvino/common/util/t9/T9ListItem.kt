package com.lanvino.common.util.t9

import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.ui.Avatar

/**
 * This object represents one item of the T9 view.
 */
class T9ListItem(
        val nameForSorting: String,
        var displayName: CharSequence,
        var number: CharSequence,
        val labelForNumber: String,
        val avatar: Avatar,
        val presenceStatus: EPresenceStatus?)
