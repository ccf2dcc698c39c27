/*
 * Opens the push-to-talk dialog for a channel once the needed permissions have been requested.
 * Microphone permission is always requested. When a paired Aina device reports that it needs
 * location permissions, fine location is added, and its description is appended to the microphone
 * rationale.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.Manifest
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.Permission
import com.lanvino.common.pushtotalk.PttChannel
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderAdapter
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.R

class PttTabPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum

    private val pttConversations: PttConversations
        get() = BriaGraph.pttConversations
    private val ainaAdapter: AinaPttVoiceResponderAdapter
        get() = BriaGraph.ainaAdapter

    fun openPttChannel(channel: PttChannel) {
        var permissions: Set<String> = setOf(
            Manifest.permission.RECORD_AUDIO
        )
        var rationale = getString(R.string.tPermissionMicrophone)
        // With a paired device that needs location, two permissions are requested and the
        // rationale has two lines joined by the platform line separator. Otherwise only
        // RECORD_AUDIO is requested.
        if (ainaAdapter.deviceIsPaired() && ainaAdapter.getImplementationNeedsLocationPermissions()) {
            permissions = permissions + Permission.AccessFineLocation.code
            rationale += System.lineSeparator() + getString(R.string.tLocationPermissionDescription)
        }
        // Both callbacks passed here open the same dialog, so whichever one the helper invokes,
        // the channel dialog is opened.
        mLazy.permissionHelper.executeDependingOnMultiplePermissions(
            permissions,
            { pttConversations.openDialogForChannel(channel) },
            { pttConversations.openDialogForChannel(channel) },
            301,
            rationale,
        )
    }
}
