package com.lanvino.voip.ui.call.presenters

import android.graphics.drawable.Drawable
import androidx.core.util.Pair
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.collaboration.utils.MuteRoulette
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.video.VideoData
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.EAudioOutput
import java.util.EnumSet

// Part of AbstractCallPresenter that handles device orientation, audio output selection,
// chat and collaboration state checks, media preview toggles and view property updates.
// Members used here but declared in other parts of the class:
//   private val collaborationController: CollaborationController
//   private val settings: ISettings<ESetting>
//   private val accounts: IAccounts
//   private val phoneCtrl: PhoneController
//   private val notificationInCall: NotificationInCall
//   protected val callsApi: CallsApiImpl
//   protected val activeCall: CallInfo?
//   private fun updateAllViewProperties(fireEvent: Boolean)
//   protected fun updateViewProperties(viewId: Int)
//   private fun isMicMuted(): Boolean
//   protected fun isVideoRejected(call: CallInfo): Boolean
//   fun isCollabConnectionAvailable(): Boolean
//   private fun fireOnViewPropertiesUpdated(vararg viewIds: Int?)
//   protected fun fireOnViewPropertiesUpdated(viewId: Int)
//   enum class MediaPreview
//   enum class CollabCallStatus
abstract class AbstractCallPresenter : AbstractPresenter() {
    private var mMuteRoulette: MuteRoulette? = null
    private var mVccsMuteInfo: MuteRoulette.MuteInfo? = null
    private var mVccsParticipantsCountDelta: Pair<Int, Int> = Pair.create(0, 0)
    private var mCollabCallStatus: CollabCallStatus? = null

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

    private fun onDeviceOrientationChanged(orientation: VideoData.EOrientation) {
        debug("Device orientation changed (" + orientation.name + ")")
        // Degrees are computed with the flag false and sent as the event payload.
        firePresenterEvent(Events.DEVICE_ORIENTATION_CHANGED, orientation.getDegrees(false))
    }

    protected fun onCaptureDevicesListUpdated() {
        debug("Capture devices list updated")
        // A device list change can alter many controls, so every view is refreshed and an event is
        // fired.
        updateAllViewProperties(true)
    }

    fun onCallRecordingStatusChanged() {
        updateRecordingViewProperties()
        debug("Call recording status changed!")
    }

    fun countOutputDevices(): Int {
        // Counts raw devices before mapping, so this can differ from supportedOutputDevices.size.
        return phoneCtrl.getAvailableOutputDevices().size
    }

    val activeOutputDevice: EAudioOutput
        get() = EAudioOutput.findByMediaInfo(phoneCtrl.getOutputDevice())

    val supportedOutputDevices: EnumSet<EAudioOutput>
        get() {
            val readyDevices = phoneCtrl.getAvailableOutputDevices()
            // Several media devices can map to the same EAudioOutput. The EnumSet drops
            // duplicates, so its size can be smaller than countOutputDevices().
            val supportedDevice: EnumSet<EAudioOutput> = EnumSet.noneOf(EAudioOutput::class.java)
            for (device in readyDevices) {
                supportedDevice.add(EAudioOutput.findByMediaInfo(device))
            }
            return supportedDevice
        }

    private class DrawableAndContentDescription {
        var drawable: Drawable? = null
        var contentDescription: String? = null
    }

    private val audioOutputIcon: DrawableAndContentDescription
        get() {
            val supportedDevices = supportedOutputDevices
            val hasSpeaker = supportedDevices.contains(EAudioOutput.SPEAKER)
            val drawable = DrawableAndContentDescription()

            // With no output devices, both drawable and contentDescription stay null.
            if (supportedDevices.isEmpty()) {
                return drawable
            }

            when {
                // With a single device the icon is plain and the user cannot pick, so color only
                // signals state. A muted speaker uses call text color, otherwise the selection
                // color. Any state other than OUTGOING or ACTIVE, including no call, greys it out.
                supportedDevices.size == 1 -> {
                    val deviceEsetting = if (phoneCtrl.isSpeakerMuted()) {
                        ESetting.ColorCallText
                    } else {
                        ESetting.ColorSelection
                    }
                    val color: ESetting
                    val callState = activeCall
                    if (callState == null || (callState.getState() != CallInfo.ECallState.OUTGOING
                                && callState.getState() != CallInfo.ECallState.ACTIVE)
                    ) {
                        color = ESetting.ColorDkGary
                    } else {
                        color = deviceEsetting
                    }
                    // The size is 1 here, so the iterator always has exactly one element.
                    val firstSupportedDevice = supportedDevices.iterator().next()
                    drawable.drawable = firstSupportedDevice.loadPlainIcon(
                        context,
                        color,
                        BriaGraph.getColoring(),
                        settings
                    )
                    drawable.contentDescription = getString(firstSupportedDevice.getContentDescription())
                }

                // Two devices, one of them the speaker, make a speaker/other pair, for example
                // {SPEAKER, EARPIECE} or {SPEAKER, BLUETOOTH}. The icon is highlighted only when
                // the speaker is active and not muted.
                supportedDevices.size == 2 && hasSpeaker -> {
                    val device = activeOutputDevice
                    val deviceEsetting = if (device == EAudioOutput.SPEAKER && !phoneCtrl.isSpeakerMuted()) {
                        ESetting.ColorSelection
                    } else {
                        ESetting.ColorCallText
                    }
                    // with an earpiece available, the speaker icon is shown
                    if (supportedDevices.contains(EAudioOutput.EARPIECE)) {
                        val icon = EAudioOutput.SPEAKER.loadPlainIcon(
                            context,
                            deviceEsetting,
                            BriaGraph.getColoring(),
                            settings
                        )
                        drawable.drawable = icon
                        drawable.contentDescription = getString(device.getContentDescription())
                    } else {
                        val icon = device.loadPlainIcon(
                            context,
                            deviceEsetting,
                            BriaGraph.getColoring(),
                            settings
                        )
                        drawable.drawable = icon
                        drawable.contentDescription = getString(device.getContentDescription())
                    }
                }

                else -> {
                    val device = activeOutputDevice
                    val deviceIcon = device.loadSpinnerIcon(
                        context,
                        ESetting.ColorCallText,
                        BriaGraph.getColoring(),
                        settings
                    )
                    drawable.drawable = deviceIcon
                    drawable.contentDescription = getString(device.getContentDescription())
                }
            }

            return drawable
        }

    final override fun finalizeWork() {
        // `&&` binds tighter than `||`: this reads as (collab connection available and no
        // conference call) or keep-overlay. Either case skips NO_CALLS so the collab screen stays
        // up while it initializes or shows a kicked or locked state.
        if (isCollabConnectionAvailable() && !collaborationController.hasConferenceCall()
            || collaborationController.shouldKeepCollabOverlayScreen()
        ) {
            // Status is only recorded when the overlay must stay; otherwise mCollabCallStatus
            // keeps its previous value in the log line.
            if (collaborationController.shouldKeepCollabOverlayScreen()) {
                mCollabCallStatus = if (collaborationController.isParticipantKicked()) {
                    CollabCallStatus.KICKED
                } else {
                    CollabCallStatus.LOCKED
                }
            }
            Log.i(
                "AbstractCallPresenter",
                "finalizeWork: Collab initializing... skipping. collab status: $mCollabCallStatus"
            )
        } else {
            // NO_CALLS is fired before notifications are removed, so listeners react while in-call
            // notifications still exist.
            firePresenterEvent(Events.NO_CALLS)
            notificationInCall.removeNotifications()
        }
    }

    private fun shouldShowDtmf(callInfo: CallInfo): Boolean {
        // DTMF is offered for an active voicemail call or a call to a custom quick-start item that
        // needs DTMF.
        return isActiveVoicemailCall(callInfo) ||
                AbstractCallPresenterHelper.isActiveCallToOneOfCustomQuickStartItemsWithDtmf(callInfo)
    }


    private fun isActiveVoicemailCall(callInfo: CallInfo): Boolean {
        // The primary account is fetched twice; the null check covers the `!!` as long as it does
        // not change between calls. A call is a voicemail call when it is ACTIVE and its remote
        // user matches the account's VM number string exactly.
        return accounts.getPrimaryAccount() != null
                && callInfo.getState() == CallInfo.ECallState.ACTIVE
                && accounts.getPrimaryAccount()!!.getStr(EAccountSetting.VMNumber).toString() == callInfo.getRemoteUser()
    }

    protected fun isChatEnabled(): Boolean {
        val isFeatureEnabled = settings.getBool(ESetting.FeatureImps)
        val isPresenceEnabled = settings.getBool(ESetting.ImPresence)
        // Chat needs both the IM feature flag and the presence setting.
        return isFeatureEnabled && isPresenceEnabled
    }

    protected fun hasActiveChatAccounts(): Boolean {
        // Counts only IM accounts that are active, unlike hasChatAccounts which uses the
        // imAccounts filter.
        return !accounts.getAccounts(AccountsFilter.ACTIVE_IM).isEmpty()
    }

    protected fun hasChatAccounts(): Boolean {
        return !imAccounts.isEmpty()
    }

    val imAccounts: MutableList<Account>
        get() = accounts.getAccounts(AbstractCallPresenterImAccountsClosure)

    protected fun canUseVideoOptions(): Boolean {
        val call = activeCall
        // Video options need an ACTIVE, non-conference call held by neither side, with video
        // enabled in the calls API and not rejected for this call.
        return (call != null
                && call.getState() == CallInfo.ECallState.ACTIVE
                && !call.isLocalHold()
                && !call.isRemoteHold()
                && !call.isConference()
                && callsApi.isVideoEnabled()
                && !isVideoRejected(call))
    }

    fun isVideoEnabled(): Boolean {
        // Both the user setting and the feature flag must be on.
        return settings.getBool(ESetting.VideoEnabled) && settings.getBool(ESetting.FeatureVideo)
    }

    val isCollabCall: Boolean
        get() {
            // When collab is unavailable the result is false even with an active call; with no
            // active call it is also false.
            if (!collaborationController.isCollabAvailable()) {
                return false
            }
            return activeCall?.let { callInfo ->
                collaborationController.isConferenceCall(callInfo.getCallId())
            } ?: false
        }

    val isCollabChatAvailable: Boolean
        get() = isCollabCall && collaborationController.getConferenceChatInfo() != null

    fun isSelfInConference(): Boolean {
        val self = ParticipantManager.getSelf()
        // A call status of exactly 0 for the self participant counts as being in the conference.
        return isCollabCall && self != null && self.getCallStatus() == 0
    }

    val isPinRequired: Boolean
        get() {
            val conference = collaborationController.getMonitoredConference()
            return conference != null && conference.getPinRequired()
        }

    fun isActiveCall(): Boolean {
        return activeCall != null
    }

    private fun shouldEnableVideoToggle(enableMute: Boolean): Boolean {
        val monitoredConf = collaborationController.getMonitoredConference()
        val confDetails = monitoredConf?.details
        
        // Video toggle is enabled when there are no conference details, the user hosts, the
        // conference is not hosted, or it is live. A positive noModeratorOverrunMinutes also
        // enables it, but only when enableMute is true. The `!!` relies on confDetails being
        // non-null, which implies monitoredConf was non-null.
        val isLeader = confDetails == null || monitoredConf!!.isHost() || !confDetails.hosted // Video toggle disabled on minibar and full screen for participants
                ||
                (collaborationController.isConferenceLive() 
                    // 0 disables overlapping
                    || confDetails.noModeratorOverrunMinutes > 0 && enableMute)

        // Outside a collab call the toggle is always enabled, whatever the leader checks return.
        return !isCollabCall || isLeader
    }

    fun isMediaPreviewVisible(previewType: MediaPreview): Boolean {
        return when (previewType) {
            MediaPreview.VIDEO_LOCAL -> settings.getBool(ESetting.VideoLocalPreviewVisible)
            MediaPreview.VIDEO_REMOTE -> settings.getBool(ESetting.VideoRemotePreviewVisible)
            MediaPreview.SCREENSHARE -> settings.getBool(ESetting.ScreenSharePreviewVisible)
        }
    }

    fun toggleMediaPreviewVisibility(previewType: MediaPreview) {
        // The same setting that isMediaPreviewVisible reads is flipped. Afterwards every view that
        // depends on it is refreshed: the toggle, the preview and its container, and the media and
        // zoom switches.
        val isVisible = settings.getBool(previewType.getSetting())
        settings.set(previewType.getSetting(), !isVisible)

        updateViewProperties(previewType.getToggleButtonId())
        updateViewProperties(previewType.getMediaPreviewId())
        updateViewProperties(previewType.getPreviewContainerId())
        updateViewProperties(R.id.video_screen_vccs_media_switch)
        updateViewProperties(R.id.video_screen_vccs_media_switch_image)
        updateViewProperties(R.id.video_screen_screenshare_zoom_switch)
        updateViewProperties(R.id.video_screen_screenshare_zoom_switch_image)
        // Views are recomputed first and the single event is fired after, so listeners see
        // consistent properties.
        fireOnViewPropertiesUpdated(
            previewType.getToggleButtonId(),
            previewType.getMediaPreviewId(),
            previewType.getPreviewContainerId(),
            R.id.video_screen_vccs_media_switch,
            R.id.video_screen_vccs_media_switch_image,
            R.id.video_screen_screenshare_zoom_switch,
            R.id.video_screen_screenshare_zoom_switch_image
        )
    }

    /**
     * Refresh the mute button views
     */
    private fun updateMuteViewProperties() {
        updateViewProperties(R.id.button_mute)
        updateViewProperties(R.id.button_video_mute)
        fireOnViewPropertiesUpdated(R.id.button_mute, R.id.button_video_mute)
    }

    private fun updateVccsMuteViewProperties() {
        updateViewProperties(R.id.button_mute_vccs_container)
        updateViewProperties(R.id.button_mute_vccs_icon)
        updateViewProperties(R.id.button_mute_vccs_overlay)
        updateViewProperties(R.id.button_video_mute_vccs_container)
        updateViewProperties(R.id.button_video_mute_vccs_icon)
        updateViewProperties(R.id.button_video_mute_vccs_overlay)
        updateViewProperties(R.id.overlay_button_mute_vccs)
        // Fires for every view that was refreshed above, so the view ids stay paired with the
        // updates.
        fireOnViewPropertiesUpdated(
            R.id.button_mute_vccs_container,
            R.id.button_mute_vccs_icon,
            R.id.button_mute_vccs_overlay,
            R.id.button_video_mute_vccs_container,
            R.id.button_video_mute_vccs_icon,
            R.id.button_video_mute_vccs_overlay,
            R.id.overlay_button_mute_vccs
        )
    }

    private fun updateScreenshareViewProperties() {
        updateViewProperties(R.id.video_screen_screenshare_container)
        updateViewProperties(R.id.video_screen_screenshare)
        updateViewProperties(R.id.pip_call_screen_share_container)
        updateViewProperties(R.id.pip_screen_screenshare)
        updateViewProperties(R.id.call_screen_screenshare_toggle)
        updateViewProperties(R.id.video_screen_vccs_media_switch)
        updateViewProperties(R.id.video_screen_vccs_media_switch_image)
        // Same seven ids as updated above, in a different order; each view updated here is also
        // announced.
        fireOnViewPropertiesUpdated(
            R.id.video_screen_screenshare_container,
            R.id.video_screen_screenshare,
            R.id.call_screen_screenshare_toggle,
            R.id.video_screen_vccs_media_switch,
            R.id.video_screen_vccs_media_switch_image,
            R.id.pip_call_screen_share_container,
            R.id.pip_screen_screenshare
        )
    }

    private fun updateVideoViewProperties() {
        updateViewProperties(MediaPreview.VIDEO_LOCAL.getToggleButtonId())
        updateViewProperties(MediaPreview.VIDEO_LOCAL.getPreviewContainerId())
        updateViewProperties(MediaPreview.VIDEO_LOCAL.getMediaPreviewId())

        updateViewProperties(MediaPreview.VIDEO_REMOTE.getToggleButtonId())
        updateViewProperties(MediaPreview.VIDEO_REMOTE.getPreviewContainerId())
        updateViewProperties(MediaPreview.VIDEO_REMOTE.getMediaPreviewId())

        fireOnViewPropertiesUpdated(
            MediaPreview.VIDEO_LOCAL.getToggleButtonId(),
            MediaPreview.VIDEO_LOCAL.getPreviewContainerId(),
            MediaPreview.VIDEO_LOCAL.getMediaPreviewId(),
            MediaPreview.VIDEO_REMOTE.getToggleButtonId(),
            MediaPreview.VIDEO_REMOTE.getPreviewContainerId(),
            MediaPreview.VIDEO_REMOTE.getMediaPreviewId()
        )
    }

    private fun updateVccsVisibilityToggles() {
        updateViewProperties(R.id.call_activity_minibar_toggles_container)
        updateViewProperties(R.id.call_screen_local_video_toggle)
        updateViewProperties(R.id.call_screen_remote_video_toggle)
        updateViewProperties(R.id.call_screen_screenshare_toggle)
        fireOnViewPropertiesUpdated(
            R.id.call_activity_minibar_toggles_container,
            R.id.call_screen_local_video_toggle,
            R.id.call_screen_remote_video_toggle,
            R.id.call_screen_screenshare_toggle
        )
    }

    private fun notifyVccsMuteStateChanged(triggerUpdate: Boolean) {
        val conf = collaborationController.getMonitoredConference()
        // Returns silently when collab is unavailable or no monitored conference with details
        // exists; mVccsMuteInfo then keeps its last value.
        if (collaborationController.isCollabAvailable() && conf != null && conf.getDetails() != null) {
            val localReq = isMicMuted()
            val networkState = collaborationController.isNetworkMuted()
            val muteLocked = conf.getDetails()!!.getMuteLocked()
            // mMuteRoulette is dereferenced with `!!`, so it must be set before any collab mute
            // change reaches here or this throws. It combines the local mic request, the network
            // mute and the conference mute lock into one mute state.
            mVccsMuteInfo = mMuteRoulette!!.onMuteStateChanged(localReq, networkState, muteLocked)

            // Callers pass false when they refresh all views themselves, to avoid a second update
            // of the mute views.
            if (triggerUpdate) {
                updateVccsMuteViewProperties()
            }
        }
    }

    private fun setVccsParticipantIndicators(participantsAdded: Int, participantsRemoved: Int) {
        // Stores the deltas (added, removed) that the minibar indicators read, before their views
        // are refreshed.
        mVccsParticipantsCountDelta = Pair.create(participantsAdded, participantsRemoved)
        updateViewProperties(R.id.activity_vccs_minibar_part_added)
        updateViewProperties(R.id.activity_vccs_minibar_part_removed)
        fireOnViewPropertiesUpdated(
            R.id.activity_vccs_minibar_part_added,
            R.id.activity_vccs_minibar_part_removed
        )
    }

    private fun updateRecordingViewProperties() {
        updateViewProperties(R.id.call_screen_recording_icon)
        updateViewProperties(R.id.call_screen_recording_icon_outer)
        updateViewProperties(R.id.call_screen_recording_icon_layout)
        updateViewProperties(R.id.button_call_record_vccs_container)
        updateViewProperties(R.id.button_call_record_vccs_inner)
        updateViewProperties(R.id.button_call_record_vccs_outer)
        // The outer record button is refreshed but not in the event list, so listeners are not
        // told it changed.
        fireOnViewPropertiesUpdated(
            R.id.call_screen_recording_icon,
            R.id.call_screen_recording_icon_outer,
            R.id.call_screen_recording_icon_layout,
            R.id.button_call_record_vccs_container,
            R.id.button_call_record_vccs_inner
        )
    }
}
