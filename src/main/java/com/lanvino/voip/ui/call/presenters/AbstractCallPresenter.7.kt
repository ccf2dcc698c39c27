package com.lanvino.voip.ui.call.presenters

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.dialer.starcodes.StarCodesPresenter

abstract class AbstractCallPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        VIEW_PROPERTIES_UPDATED,
        DEVICE_ORIENTATION_CHANGED,
        NOTIFICATION,
        CALL_RECORD_PERMISSION_MISSING,
        REQUEST_DTMF,
        OVERLAPPING_OUTGOING_CALL,
        CALL_ENDED,
        CALL_ACCEPTED,
        CONTACT_PHOTO_LOADED,
        COLLAB_CHAT_LOADED,
        NO_CALLS,
        REMOTE_HELD,
        UI_NOTIFICATION_REQUIRED,
        SHOW_TOAST,
        SHOW_MAX_CALLS_REACHED_DIALOG
    }

    private fun updateCollabToolbarProperties() {
        updateViewProperties(R.id.collab_toolbar_chat)
        updateViewProperties(R.id.collab_toolbar_participants)
        updateViewProperties(R.id.collab_toolbar_chime_disable)
        updateViewProperties(R.id.collab_toolbar_chime_enable)
        updateViewProperties(R.id.collab_toolbar_lock_conference)
        updateViewProperties(R.id.collab_toolbar_unlock_conference)
        updateViewProperties(R.id.collab_toolbar_video_settings)
        updateViewProperties(R.id.collab_toolbar_hold)
        updateViewProperties(R.id.collab_toolbar_unhold)
        updateViewProperties(R.id.collab_toolbar_add_video)
        updateViewProperties(R.id.collab_toolbar_remove_video)
        updateViewProperties(R.id.collab_toolbar_recording_on)
        updateViewProperties(R.id.collab_toolbar_recording_off)
        updateViewProperties(R.id.collab_toolbar_network_recording_on)
        updateViewProperties(R.id.collab_toolbar_network_recording_off)
        updateViewProperties(R.id.collab_toolbar_copy_vccs_link)
        updateViewProperties(R.id.collab_toolbar_assign_video_floor_to_me)
        updateViewProperties(R.id.collab_toolbar_remove_video_floor)
        updateViewProperties(R.id.collab_toolbar_video_resolution)
        fireOnViewPropertiesUpdated(
            arrayOf(
                R.id.collab_toolbar_chat,
                R.id.collab_toolbar_participants,
                R.id.collab_toolbar_chime_disable,
                R.id.collab_toolbar_chime_enable,
                R.id.collab_toolbar_lock_conference,
                R.id.collab_toolbar_unlock_conference,
                R.id.collab_toolbar_video_settings,
                R.id.collab_toolbar_hold,
                R.id.collab_toolbar_unhold,
                R.id.collab_toolbar_add_video,
                R.id.collab_toolbar_remove_video,
                R.id.collab_toolbar_recording_on,
                R.id.collab_toolbar_recording_off,
                R.id.collab_toolbar_network_recording_on,
                R.id.collab_toolbar_network_recording_off,
                R.id.collab_toolbar_copy_vccs_link,
                R.id.collab_toolbar_assign_video_floor_to_me,
                R.id.collab_toolbar_remove_video_floor,
                R.id.collab_toolbar_video_resolution
            )
        )
    }

    protected fun updateCollabStatusOverlayProperties() {
        updateViewProperties(R.id.collab_overlay_container)
        updateViewProperties(R.id.collab_overlay_status_icon)
        updateViewProperties(R.id.collab_overlay_status_title)
        updateViewProperties(R.id.collab_overlay_status_subtitle)
        updateViewProperties(R.id.overlay_button_mute_vccs)
        updateViewProperties(R.id.overlay_button_speaker_mute)
        updateViewProperties(R.id.overlay_speaker_muted)
        fireOnViewPropertiesUpdated(
            arrayOf(
                R.id.collab_overlay_container,
                R.id.collab_overlay_status_icon,
                R.id.collab_overlay_status_title,
                R.id.collab_overlay_status_subtitle,
                R.id.overlay_button_mute_vccs,
                R.id.overlay_button_speaker_mute,
                R.id.overlay_speaker_muted
            )
        )
    }

    fun updateCollabScreenShareZoomProperties() {
        updateViewProperties(R.id.call_control_panel_layout)
        updateViewProperties(R.id.video_screen_hangup)
        updateViewProperties(R.id.call_screen_hangup)
        updateViewProperties(R.id.button_mute_vccs_container)
        updateViewProperties(R.id.button_video_mute_vccs_container)
        updateViewProperties(R.id.call_screen_camera_front_back)
        updateViewProperties(R.id.call_screen_send_video_toggle)
        updateViewProperties(R.id.call_screen_local_video_toggle)
        fireOnViewPropertiesUpdated(
            arrayOf(
                R.id.call_control_panel_layout,
                R.id.video_screen_hangup,
                R.id.call_screen_hangup,
                R.id.button_mute_vccs_container,
                R.id.button_video_mute_vccs_container,
                R.id.call_screen_camera_front_back,
                R.id.call_screen_send_video_toggle,
                R.id.call_screen_local_video_toggle
            )
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty()) {
            return
        }
        if (requestCode == 108 || requestCode == 109) {
            val recordingDenied = grantResults.any { res -> res != PackageManager.PERMISSION_GRANTED }
            if (recordingDenied) {
                firePresenterEvent(Events.CALL_RECORD_PERMISSION_MISSING)
            } else {
                phoneCtrl.turnOnCallRecording()
                if (collaborationController.isCollabAvailable) {
                    collaborationController.isRecordingCall = true
                }
                updateRecordingViewProperties()
            }
            return
        }
        if (requestCode == 113) {
            phoneCtrl.microphonePermissionResult(requestCode, permissions, grantResults)
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callsApi.setMicMuteState(false)
            } else {
                callsApi.setMicMuteState(true)
            }
            updateMuteViewProperties()
            notifyVccsMuteStateChanged(true)
        }
    }

    override fun explanationDialogCancelled(requestCode: Int) {
        super.explanationDialogCancelled(requestCode)
        if (requestCode == 108 || requestCode == 109) {
            firePresenterEvent(Events.CALL_RECORD_PERMISSION_MISSING)
        } else if (requestCode == 113) {
            callsApi.setMicMuteState(true)
            updateMuteViewProperties()
            notifyVccsMuteStateChanged(true)
        }
    }

    fun toggleMute() {
        if (activeCall != null) {
            if (PermissionHandler.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                if (isMicMuted) {
                    callsApi.setMicMuteState(false)
                } else {
                    callsApi.setMicMuteState(true)
                }
            } else {
                // We can't set mute if we don't have the permission
                requestOnePermission(
                    Manifest.permission.RECORD_AUDIO,
                    113,
                    getString(R.string.tPermissionMicrophone)
                )
            }
        }
    }

    fun toggleCollabMute() {
        Log.d(TAG, "toggleCollabMute")
        if (PermissionHandler.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            if (isMicMuted) {
                callsApi.setMicMuteState(false)
            } else {
                callsApi.setMicMuteState(true)
            }
        } else {
            // We can't set mute if we don't have the permission
            requestOnePermission(
                Manifest.permission.RECORD_AUDIO,
                113,
                getString(R.string.tPermissionMicrophone)
            )
        }
    }

    fun setCollabMute() {
        Log.d(TAG, "setCollabMute")
        if (PermissionHandler.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            if (!isMicMuted) {
                callsApi.setMicMuteState(true)
            }
        } else {
            // We can't set mute if we don't have the permission
            requestOnePermission(
                Manifest.permission.RECORD_AUDIO,
                113,
                getString(R.string.tPermissionMicrophone)
            )
        }
    }

    fun toggleHold() {
        activeCall?.let {
            if (it.isLocalHold) {
                callsApi.resume()
            } else {
                callsApi.hold()
            }
        }
    }

    fun setHold(hold: Boolean) {
        if (activeCall != null) {
            if (hold) {
                callsApi.hold()
            } else {
                callsApi.resume()
            }
        }
    }

    val isLocalHold: Boolean
        get() {
            activeCall?.let {
                return it.isLocalHold
            }
            return false
        }

    fun toggleSpeaker() {
        callsApi.toggleSpeakerByUser()
    }

    fun splitCalls() {
        callsApi.split()
    }

    fun answer() {
        callsApi.answer()
    }

    fun hangupActiveCall(): Boolean {
        val isLastCall = callsApi.calls.size == 1
        val activeCall = callsApi.activeCall
        activeCall?.let {
            callsApi.hangup(it.callId)
        }
        return isLastCall
    }

    fun hangup(): Boolean {
        val isLastCall = callsApi.calls.size == 1
        val mostImportantCall = callsApi.mostImportantCall
        mostImportantCall?.let { callsApi.hangup(it.callId) }
        return isLastCall
    }

    fun swapCamera() {
        callsApi.swapCamera()
    }

    val isVideoActive: Boolean
        get() {
            activeCall?.let {
                return it.isVideo
            }
            return false
        }

    fun isScreenShareActive(): Boolean {
        return collaborationController.isScreenshareActive
    }

    fun toggleSendVideo() {
        activeCall?.let {
            if (isVideoActive) {
                if (it.isSendingVideo) {
                    callsApi.stopCapture()
                } else {
                    callsApi.startCapture()
                }
            } else {
                startVideo()
            }
        }
    }

    fun sendCustomPresetDtmf() {
        val dtmfNumber: String = settings.getStr(ESetting.ProvisioningPresetDtmf)
        sendDtmf(dtmfNumber)
    }

    fun sendDtmf(signal: String) {
        callsApi.sendDtmf(signal)
    }

    fun isRecordingPossible(): Boolean {
        if (isCollabCall) {
            val activeCall = activeCall!!
            if (!collaborationController.isRecordingPossible(activeCall.callId)) {
                return false
            }
            val self = ParticipantManager.getSelf()
            val isHost = self != null && self.callStatus == 0

            val collabRecordingEnabled = settings.getBool(ESetting.FeatureCallRecording) &&
                    settings.getBool(ESetting.CollaborationRecordingEnabled)

            // Local recording is not offered when network recording is available
            return isHost && collabRecordingEnabled && !isNetworkRecordingPossible

        } else {
            val currentCall = callsApi.activeCall

            return phoneCtrl.callRecordingEnabled() && currentCall != null
        }
    }

    val isNetworkRecordingPossible: Boolean
        get() {
            val monitoredConference = collaborationController.getMonitoredConference()
            return settings.getBool(ESetting.CollaborationRecordingEnabled) &&
                    monitoredConference != null &&
                    monitoredConference.hasDropBox()
        }

    fun isNetworkRecording(): Boolean {
        val monitoredConference = collaborationController.getMonitoredConference()
        return monitoredConference!=null && monitoredConference.isNetworkRecording()
    }

    fun setNetworkRecording(enabled: Boolean) {
        collaborationController.setNetworkRecording(enabled)
    }

    fun canStartRecording(): Boolean {
        return phoneCtrl.isTurnOnRecordingPossible
    }

    val startRecordingMenuItemVisible: Boolean
        get() = isRecordingPossible() && canStartRecording()

    val stopRecordingMenuItemVisible: Boolean
        get() = isRecordingPossible() && canStopRecording()

    fun canStopRecording(): Boolean {
        return phoneCtrl.isTurnOffRecordingPossible
    }

    fun startRecording() {
        val permissionMap: MutableSet<String> = HashSet<String>()
        permissionMap.add(Manifest.permission.RECORD_AUDIO)
        permissionMap.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val missing = PermissionHandler.checkMultiplePermissions(getContext(), permissionMap)

        if (missing.isNotEmpty()) {
            requestMultiplePermissions(
                permissionMap,
                108,
                getString(R.string.tPermissionRecordAudio)
            )
        } else {
            val activeCall = activeCall
            if (activeCall == null) {
                updateRecordingViewProperties()
                return
            }
            if (!activeCall.isVccsCall) {
                phoneCtrl.turnOnCallRecording()
            } else if (collaborationController.isCollabAvailable &&
                collaborationController.getMonitoredConference() != null
            ) {
                val conference = collaborationController.monitoredConference
                if (!conference!!.hasDropBox()) {
                    Log.d(TAG, "collab starting local recording")
                    phoneCtrl.turnOnCallRecording()
                    collaborationController.isRecordingCall = true
                }
            }
            updateRecordingViewProperties()
        }
    }

    fun stopRecording() {
        if (collaborationController.isCollabAvailable) {
            collaborationController.isRecordingCall = false
        }
        phoneCtrl.turnOffCallRecording()
        updateRecordingViewProperties()
    }

    fun shouldShowDeclineReminder(): Boolean {
        return settings.getBool(ESetting.CallReminderEnabled)
    }

    fun scheduleCallReminder() {
        if (activeCall == null) {
            return
        }
        var displayName: String? = getCallDisplayName(incomingCall)
        if (TextUtils.isEmpty(displayName)) {
            if (incomingCall != null) {
                displayName = incomingCall!!.remoteUser
            }
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = context.getString(R.string.pr_status_unknown)
        }
        val displayText = getString(R.string.tCallReminderDisplayTextShort, displayName)

        callReminders.scheduleCallReminder(displayName!!, displayText)
    }

    /**
     * Sends decline message to the participants provided.
     * Bundle containing following information :
     * - participant id list
     * - input text
     * - conversation type
     */
    fun sendDeclineMessage(chatInfo: Bundle) {
        val destinationIdsList = chatInfo.getStringArrayList("BUDDY_IDS")
        if (destinationIdsList == null) {
            return
        }

        val dest = ParticipantsSet()
        for (item in destinationIdsList) {
            dest.add(Participant(item))
        }

        val messageText = chatInfo.getString("INPUT_TEXT")!!
        val convTypeInt = chatInfo.getInt("CONVERSATION_TYPE")
        val convType: ImConversationData.Kind =
            ImConversationData.kindFromType(ChatType.typeFromInt(convTypeInt))
        chatApi.sendMessage(dest, messageText, convType)
    }

    /// TOOLBAR OVERFLOW properties
    val showCallStatsVisible: Boolean
        get() = guiVisibilityStore.getGuiVisibility(EGuiElement.CallStatisticsSystemMenu) == EGuiVisibility.Enabled

    open fun isTransferDisabled(): Boolean {
        return activeCall == null || callsApi.isConference || isCollabCall || settings.getBool(
            ESetting.DisableCallTransfer
        )
    }

    val isTransferEnabled: Boolean get() = !isTransferDisabled()

    val blindTransferMenuItemVisible
        get() = isTransferEnabled && canTransferBlind()

    fun canTransferBlind(): Boolean {
        val isBlindTransferGUIEnabled =
            ClientConfig.get().getGuiVisibility(EGuiElement.CallControlTransfer) == EGuiVisibility.Enabled
        return isBlindTransferGUIEnabled && callsApi.calls.size == 1
    }

    val transferAttendedMenuItemVisible
        get() = isTransferEnabled && canTransferAttended()

    fun canTransferAttended(): Boolean {
        val isAttendedTransferEnabled =
            ClientConfig.get().getGuiVisibility(EGuiElement.CallControlTransfer) == EGuiVisibility.Enabled
        return (callsApi.calls.size == 2 && isAttendedTransferEnabled
                && callsApi.isUsingOneAccount)
    }

    val transferParkMenuItemVisible
        get() = isTransferEnabled && canPark()

    fun canPark(): Boolean {
        return phoneCtrl.isCallParkEnabled
    }

    val starCodesPopupMenuItemVisible
        get() = StarCodesPresenter.isStarCodesEnabled(phoneCtrl)

    fun callStarCode(number: String, isDtmf: Boolean) {
        if (isDtmf) {
            val call = phoneCtrl.activeCall
            if (null != call) {
                phoneCtrl.sendDtmf(call.callId, number)
            }
        } else {
            val calls = phoneCtrl.callCount
            if (calls >= settings.getInt(ESetting.MaxCallsAllowed)) {
                firePresenterEvent(Events.SHOW_MAX_CALLS_REACHED_DIALOG)
            } else {
                phoneCtrl.call(number, null, "")
            }
        }
    }

    companion object {
        private val TAG: String = "AbstractCallPresenter"
    }
}
