/*
 * Presents push-to-talk-only channels. Opening a channel first asks for microphone access, and
 * also fine location when a paired Aina device's implementation needs it. It then opens that
 * channel's conversation dialog. Mute checks pass straight to PttMute.
 */
package com.lanvino.voip.ui.main.pttonly

import android.Manifest
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.Permission
import com.lanvino.common.pushtotalk.PttChannel
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.PttMute
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderAdapter
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.R

class PttOnlyChannelsPresenter : AbstractPresenter() {
    /**
     * Getters, not stored fields, so each read gets whatever BriaGraph holds at that moment.
     */
    private val ainaAdapter: AinaPttVoiceResponderAdapter get() = BriaGraph.ainaAdapter
    private val pttMute: PttMute get() = BriaGraph.pttMute
    private val pttConversations: PttConversations get() = BriaGraph.pttConversations

    fun openPttChannel(channel: PttChannel) {
        var permissions = setOf(Manifest.permission.RECORD_AUDIO)
        var rationale = getString(R.string.tPermissionMicrophone)
        // A paired Aina device may also need location access
        if (ainaAdapter.deviceIsPaired() && ainaAdapter.getImplementationNeedsLocationPermissions()) {
            // The set is immutable, so += builds a new two-element set and reassigns the var.
            permissions += Permission.AccessFineLocation.code
            rationale += System.lineSeparator() + getString(R.string.tLocationPermissionDescription)
        }
        // Both callbacks open the same dialog, so the channel opens whichever one the helper runs,
        // with 301 as the request code.
        mLazy.permissionHelper.executeDependingOnMultiplePermissions(
            permissions,
            { pttConversations.openDialogForChannel(channel) },
            { pttConversations.openDialogForChannel(channel) },
            301,
            rationale,
        )
    }

    fun isMuteAllowed() = pttMute.isAllowed()
    fun isPttMuted() = pttMute.isMuted()
}
