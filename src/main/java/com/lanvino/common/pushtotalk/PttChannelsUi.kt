/*
 * Turns the channel list from pttChannels into UI state streams: two menu-item descriptors and an
 * info-panel visibility flag. Each getter builds a new Flowable from the same observable, keeping
 * only the latest list when the consumer lags. Every emission is recomputed from the full list.
 */
package com.lanvino.common.pushtotalk

import android.view.MenuItem
import com.lanvino.common.ui.onClick
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class PttChannelsUi(private val pttChannels: PttChannels) {

    /**
     * Serves both toggle items; the enabled flag and the action are derived per emission from the
     * channel list.
     */
    data class ToggleAllChannelsEnabledMenuItemDescriptor(val isEnabled: Boolean, val onClick: () -> Unit) {
        fun applyTo(menuItem: MenuItem) {
            menuItem.onClick { onClick() }
            menuItem.isEnabled = isEnabled
        }
    }

    /**
     * Enabled while at least one channel is disabled: states [on, off] give true, and an empty
     * list gives false because any on an empty list is false.
     */
    val enableAllChannelsMenuItem: Flowable<ToggleAllChannelsEnabledMenuItemDescriptor>
        get() = pttChannels.allChannelsObservable
                .toFlowable(BackpressureStrategy.LATEST)
                .map { allChannels ->
                    return@map ToggleAllChannelsEnabledMenuItemDescriptor(
                            isEnabled = allChannels.any { !it.enabled },
                            onClick = { pttChannels.enableAllChannels() })
                }

    /**
     * Enabled while any channel is enabled: [off, off] gives false, [on, off] gives true, and an
     * empty list gives false.
     */
    val disableAllChannelsMenuItem: Flowable<ToggleAllChannelsEnabledMenuItemDescriptor>
        get() = pttChannels.allChannelsObservable
                .toFlowable(BackpressureStrategy.LATEST)
                .map { allChannels ->
                    return@map ToggleAllChannelsEnabledMenuItemDescriptor(
                            isEnabled = allChannels.any { it.enabled },
                            onClick = { pttChannels.disableAllChannels() })
                }

    // Panel that informs the user about the fact
    // that they have 0 active channels out of N
    val allChannelsDisabledInfoPanelVisible: Flowable<Boolean>
        get() = pttChannels.allChannelsObservable
                .toFlowable(BackpressureStrategy.LATEST)
                .map { allChannels ->
                    return@map allChannels.isNotEmpty() && allChannels.all { !it.enabled }
                }
}
