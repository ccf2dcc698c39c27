package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.util.Log

private const val TAG = "PttChannels"

/**
 * Each channel id is kept in its original order; pinned and enabled are plain membership checks,
 * so ids listed there but absent from channelIds are dropped.
 */
fun mapToPttChannelObjects(channelIds: List<String>, pinnedChannelIds: List<String>, enabledChannelIds: List<String>): List<PttChannel> =
        channelIds.map { PttChannel(it, pinnedChannelIds.contains(it), enabledChannelIds.contains(it)) }

fun toggleEnabledState(pttChannel: PttChannel, settings: ISettings<ESetting>) {
    Log.d(TAG, "Toggling enabled state for ${pttChannel.name}")

    val enabledChannelNames = settings.getList(ESetting.PttEnabledChannels, String::class.java)
    // The flag on the passed object decides the direction, so a stale PttChannel toggles the wrong
    // way; removing drops every copy of the name.
    val newEnabledChannelNames: List<String> = if (pttChannel.enabled) enabledChannelNames - pttChannel.name else enabledChannelNames + pttChannel.name
    settings.set(ESetting.PttEnabledChannels, newEnabledChannelNames)
}
