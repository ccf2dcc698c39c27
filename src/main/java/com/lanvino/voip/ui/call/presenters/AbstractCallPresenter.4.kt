package com.lanvino.voip.ui.call.presenters

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.util.Pair
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.collaboration.utils.MuteRoulette
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.phone.callsapi.CallInfo.ECallState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.observers.EMediaStatus
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

/**
 * Base presenter for the call screens. Each view is refreshed by id through updateViewProperties;
 * ids not listed are left unchanged.
 */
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
        SHOW_MAX_CALLS_REACHED_DIALOG,
    }

    private class DrawableAndContentDescription {
        var contentDescription: String? = null
        var drawable: Drawable? = null
    }

    /**
     * Must be assigned before any collab overlay or control panel view is refreshed, or reading it
     * throws. The collab_overlay_container branch may also overwrite it with KICKED or LOCKED.
     */
    private lateinit var mCollabCallStatus: CollabCallStatus
    private var mVccsMuteInfo: MuteRoulette.MuteInfo? = null
    /**
     * First is the count of participants added, second the count removed. Both are read with !! in
     * the minibar branch, so neither may be null when those views refresh.
     */
    private lateinit var mVccsParticipantsCountDelta: Pair<Int, Int>

    /**
     * Each branch sets the state of one view from the active call and the current settings. A null
     * active call is allowed, and most branches then hide or disable their view.
     */
    protected open fun updateViewProperties(viewId: Int) {
        val view = getViewProperties(viewId)

        // artificial views are not updated one by one
        if (view.isArtificial) {
            return
        }

        val call = activeCall
        when (viewId) {
            R.id.call_screen_hangup,
            R.id.video_screen_hangup -> {
                val screenshareVisible = isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                // Hidden while the call is ringing, so that the incoming-call controls take its
                // place. It is also hidden when a zoomed screenshare is on screen. It stays
                // disabled once the call has ended, and also when there is no call.
                view.visibility = if ((call == null || call.state != ECallState.INCOMING) && (!screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
                view.isEnabled = call != null && call.state != ECallState.ENDED
            }
            R.id.split_call_button -> {
                // When the Fermax feature is on, this button is always hidden, and the conference
                // check is skipped.
                if (settings.getBool(ESetting.FeatureEnableFermax)) {
                    view.visibility = View.GONE
                    return
                }
                view.visibility = if (call != null && callsApi.isConference()) View.VISIBLE else View.GONE
            }

            R.id.padlock_button -> {
                val enabled = call != null && call.state == ECallState.ACTIVE
                val fermaxConfig = settings.getBool(ESetting.FeatureEnableFermax)
                view.visibility = if (fermaxConfig) View.VISIBLE else View.GONE
                view.isEnabled = enabled
            }
            R.id.add_call_button -> {
                var active = 0
                // Counts the calls that are ACTIVE. Held or ringing calls do not count, so one
                // active call plus one held call still gives 1.
                for (callInfo in callsApi.calls) if (callInfo.state == ECallState.ACTIVE) active++

                val addCallButtonEnabled = call != null && call.state == ECallState.ACTIVE
                val showAddCall = !settings.getBool(ESetting.FeatureHideAddCallButton)

                // Hide Add call button for Fermax
                if (!settings.getBool(ESetting.FeatureEnableFermax)) {
                    val notConference = showAddCall && !callsApi.isConference()
                    val mcd = collaborationController.monitoredConference
                    // Guest access to a monitored conference always hides the button, whatever the
                    // conference or hide-button settings say.
                    val visible = if (mcd != null && mcd.isGuestAccess) false else notConference
                    view.visibility = if (active <= 1 && visible) View.VISIBLE else View.GONE
                } else {
                    view.visibility = View.GONE
                }
                // Enabled only when exactly one call is active and that call is the active call.
                // With two active calls the button may stay visible (active <= 1 fails and hides
                // it), but it can never be enabled.
                view.isEnabled = (active == 1) && addCallButtonEnabled
            }
            R.id.call_control_panel_layout -> {
                // Tablets skip the collab checks entirely. The panel is hidden only while the call
                // is ringing.
                if (AndroidUtils.Screen.isTablet(getContext())) {
                    view.visibility = if (call == null || call.state != ECallState.INCOMING) View.VISIBLE else View.GONE
                    return
                }
                if (call != null && !call.isVccsCall) {
                    view.visibility = if (call.state != ECallState.INCOMING) View.VISIBLE else View.GONE
                    return
                }
                // This is a collab connection with no call yet. The overlay takes the screen, so
                // the panel is hidden.
                if (isCollabConnectionAvailable() && call == null) {
                    view.visibility = View.GONE
                    return
                }
                val screenshareVisible = isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                // For VCCS calls, or for no call without a collab connection, the panel is visible
                // only while the collab status is IN_CALL and no zoomed screenshare covers it.
                view.visibility = if (mCollabCallStatus == CollabCallStatus.IN_CALL && (!screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
            }
            R.id.menu_button -> view.isEnabled = call != null && call.state == ECallState.ACTIVE
            R.id.output_button -> {
                view.isEnabled = call != null && (call.state == ECallState.OUTGOING || call.state == ECallState.ACTIVE)
                val output = getAudioOutputIcon()
                view.setImageInstance(output.drawable)
                view.setContentDescription(output.contentDescription)
            }

            R.id.button_mute,
            R.id.button_video_mute -> {
                val canEnable = call != null &&
                                (call.state == ECallState.OUTGOING || call.state == ECallState.ACTIVE) &&
                                isMicChangeAllowed()
                view.isEnabled = canEnable
                view.isChecked = isMicMuted
                // Collab calls use the VCCS mute containers below instead, so this plain mute
                // button is hidden for them.
                view.visibility = if (isCollabCall()) View.GONE else View.VISIBLE
            }
            R.id.button_mute_vccs_container,
            R.id.button_video_mute_vccs_container -> {
                view.setEnabled(call != null &&
                        (call.state == ECallState.OUTGOING || call.state == ECallState.ACTIVE) &&
                        isMicChangeAllowed())
                view.setVisibility(if (isCollabCall() &&
                        !(isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE) && screenshareZoomActive)) View.VISIBLE else View.GONE)
            }
            R.id.button_mute_vccs_icon,
            R.id.button_video_mute_vccs_icon -> if (mVccsMuteInfo != null) view.setImageInstance(mVccsMuteInfo!!.muteIcon)

            R.id.button_mute_vccs_overlay,
            R.id.button_video_mute_vccs_overlay -> if (mVccsMuteInfo != null) view.setImageInstance(mVccsMuteInfo!!.overlayIcon)

            R.id.activity_vccs_minibar_part_recording -> {
                var isAnyRecording =
                        isCollabCall() && (ParticipantManager.isAnyRecording() || (isNetworkRecording() && !isCurrentUserModerator()))
                view.isChecked = isAnyRecording
                view.visibility = if (isAnyRecording) View.VISIBLE else View.GONE
            }
            R.id.activity_vccs_minibar_part_recording_icon_outer -> {
                var showNetworkRecording =
                        isCollabCall() && (isNetworkRecording() && !isCurrentUserModerator())
                view.isChecked = showNetworkRecording
                view.visibility =  if (showNetworkRecording) View.VISIBLE else View.GONE
            }
            R.id.activity_vccs_minibar_part_added,
            R.id.activity_vccs_minibar_part_removed -> {
                val isAdded = viewId == R.id.activity_vccs_minibar_part_added
                // Example: the pair (3, 12) shows "+3" on the added view and "9-" on the removed
                // view. A zero or negative delta clears the text and hides the view.
                val delta = if (isAdded) mVccsParticipantsCountDelta.first!! else mVccsParticipantsCountDelta.second!!
                if (delta <= 0) {
                    view.text = ""
                    view.visibility = View.GONE
                } else {
                    val sign = if (isAdded) "+" else "-"
                    // deltas of ten or more are shown capped at 9
                    view.text = if (delta >= 10) "9$sign" else "$sign$delta"
                    view.visibility = View.VISIBLE
                    // Fired each time a non-zero delta is shown, so repeated refreshes fire it
                    // again.
                    firePresenterEvent(Events.UI_NOTIFICATION_REQUIRED)
                }
            }

            R.id.button_hold -> {
                val isHold = if (null == call) false else {
                    if (callsApi.isConference()) {
                        // In a conference the hold button is checked only when both calls are held
                        val calls = callsApi.calls
                        // This assumes a conference has at least two calls. Only the first two are
                        // checked.
                        if (calls[0].isLocalHold) calls[1].isLocalHold else false
                    } else {
                        call.isLocalHold
                    }
                }

                view.isChecked = isHold
                // Disabled while a native call is in progress, even when the call is ACTIVE.
                view.isEnabled = call != null && call.state == ECallState.ACTIVE && !phoneCtrl.isNativeCallInProgress()
            }
            R.id.overlay_button_speaker_mute -> {
                view.isEnabled = true
                view.visibility = if (mCollabCallStatus != CollabCallStatus.IN_CALL && mCollabCallStatus != CollabCallStatus.KICKED) View.VISIBLE else View.GONE
            }

            R.id.local_video_surface -> {
                val videoPreviewVisible = isMediaPreviewVisible(MediaPreview.VIDEO_LOCAL)
                val visibility = videoPreviewVisible && call != null && call.isVideo && canUseVideoOptions()

                view.visibility = if (visibility) View.VISIBLE else View.GONE
            }
            R.id.video_screen_local_container -> {
                val videoPreviewVisible = isMediaPreviewVisible(MediaPreview.VIDEO_LOCAL)
                if (call != null && call.isVideo) {
                    view.visibility = if (canUseVideoOptions() && videoPreviewVisible) View.VISIBLE else View.GONE
                } else {
                    view.visibility = View.GONE
                }
            }
            R.id.remote_video_surface -> {
                val activeCall = !isCollabCall() || isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)
                val receivingVideo = call != null && call.isReceivingVideo
                val visibility = activeCall && receivingVideo && canUseVideoOptions()

                view.visibility = if (visibility) View.VISIBLE else View.GONE
            }
            R.id.call_screen_remote_video_container -> {
                val canUseVideo = canUseVideoOptions()
                val receivingVideo =
                        call != null && call.state == ECallState.ACTIVE && call.isVideo && call.isReceivingVideo
                view.visibility = if (canUseVideo && receivingVideo) View.VISIBLE else View.GONE
            }
            R.id.call_screen_waiting_video_bar -> {
                val isWaiting =
                        call != null && call.state == ECallState.ACTIVE && call.isVideo && !call.isReceivingVideo
                view.visibility = if (isWaiting) View.VISIBLE else View.GONE
            }
            R.id.call_screen_not_sending_video_bar -> view.visibility = if (call != null && call.isVideo && !call.isSendingVideo) View.VISIBLE else View.GONE
            R.id.call_screen_camera_front_back -> {
                val screenshareVisible = !(isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE))

                // Visible unless a zoomed screenshare is on screen. Enabling also needs the device
                // to support swapping cameras.
                view.visibility = if (isVideoEnabled && (screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
                view.isEnabled = canUseVideoOptions() && call != null && call.isVideo && getVideoController().isSwapCapturingDeviceSupported
            }
            R.id.call_screen_send_video_toggle -> {
                // The current enabled state is passed in, so the toggle's new state may depend on
                // its previous one.
                view.isEnabled = canUseVideoOptions() && shouldEnableVideoToggle(view.isEnabled)
                val screenshareVisible = !(isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(
                        MediaPreview.SCREENSHARE))
                view.visibility =
                        if (isVideoEnabled && (screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
                view.isChecked = call != null && call.isVideo && call.isSendingVideo
            }
            R.id.call_screen_remote_video_toggle -> {
                view.isChecked = isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)
                view.visibility = if (isCollabCall() && canUseVideoOptions() && isVideoActive) View.VISIBLE else View.GONE
            }
            R.id.call_screen_local_video_toggle -> {
                view.isEnabled = call != null && call.isVideo
                view.isChecked = call != null && call.isVideo && isMediaPreviewVisible(MediaPreview.VIDEO_LOCAL)
                val screenshareVisible = !(isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(
                        MediaPreview.SCREENSHARE))

                view.visibility =
                        if (isVideoEnabled && canUseVideoOptions() && (screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
            }
            R.id.call_screen_screenshare_toggle -> {
                view.isChecked = isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                view.visibility = if (isCollabCall() && collaborationController.isScreenshareActive) View.VISIBLE else View.GONE
            }

            R.id.speaker_muted -> {
                val isConference = isCollabCall()
                view.visibility = if (isConference && phoneCtrl.isSpeakerphoneOn && phoneCtrl.isSpeakerMuted) View.VISIBLE else View.GONE
                view.setContentDescription(getString(R.string.tDescriptionMuteSpeakerphone))
            }
            R.id.overlay_speaker_muted -> {
                // The second condition can only hold when isSpeakerMuted is already true, so the
                // result depends on isSpeakerMuted alone.
                view.visibility = if (phoneCtrl.isSpeakerMuted || (mCollabCallStatus != CollabCallStatus.IN_CALL && phoneCtrl.isSpeakerMuted)) View.VISIBLE else View.GONE
            }

            R.id.dtmf_button -> {
                var enabled: Boolean
                view.isEnabled = if (call == null) false else {
                    // Enabled when either the call is ACTIVE or its audio media is ACTIVE, but
                    // never while the remote side holds the call, and never for collab calls.
                    enabled = (call.state == ECallState.ACTIVE || call.audioMediaStatus == EMediaStatus.ACTIVE) && !call.isRemoteHold() && !isCollabCall()
                    enabled
                }
                // Collab calls use INVISIBLE rather than GONE, so the button still keeps its place
                // in the layout.
                view.visibility = if (isCollabCall()) View.INVISIBLE else View.VISIBLE
            }

            R.id.phone_call_screen_top_bar_layout -> {
                if (AndroidUtils.Screen.isTablet(getContext())) return
                var isCollabOverlay =
                        isCollabConnectionAvailable() || collaborationController.shouldKeepCollabOverlayScreen()
                if (isCollabOverlay && null == call) {
                    view.visibility = View.GONE
                    return
                }
                view.visibility = View.VISIBLE
            }
            R.id.call_screen_display_name -> {
                var callDisplayName = getCallDisplayName(call)
                // The literal "Anonymous" is replaced with the localized string before the blank
                // check.
                if ("Anonymous" == callDisplayName) {
                    callDisplayName = getString(R.string.tAnonymous)
                }

                // The trim drops every character up to and including the space, so a name of only
                // whitespace or control characters counts as empty and hides the view.
                if (null == callDisplayName || callDisplayName.trim { it <= ' ' }.isEmpty()) {
                    view.text = ""
                    view.visibility = View.GONE
                } else {
                    view.text = callDisplayName.trim { it <= ' ' }
                    view.visibility = View.VISIBLE
                }
            }
            R.id.call_screen_conf_participants -> {
                view.visibility = if (call != null && callsApi.isConference()) View.VISIBLE else View.GONE
                if (call != null && callsApi.isConference()) {
                    val calls = callsApi.calls
                    // Shows the first two remote names only, for the same two-call conference that
                    // the hold branch assumes.
                    view.text = getString(R.string.tOneAndTwo, calls[0].getRemoteDisplayName(), calls[1].getRemoteDisplayName())
                }
            }
            R.id.call_screen_contact_button -> {
                val isConference = callsApi.isConference()
                val contact = getCallContact(call)
                val visibility = call != null && contact != null && contact !is FindContactResult.VoiceMail && !isConference
                view.visibility = if (visibility) View.VISIBLE else View.GONE
            }

            R.id.call_screen_voice_push_container -> {
                val genband = settings.getBool(ESetting.FeatureGenband)
                val supportMwi =
                        if (!accounts.getAccounts().isEmpty()) accounts.getAccounts()[0].getBool(EAccountSetting.MwiSubscription) else false
                val isAlerting = call != null && call.state == ECallState.INCOMING
                view.visibility =
                        if (genband && supportMwi && isAlerting) View.VISIBLE else View.GONE
            }
            R.id.overlay_button_mute_vccs -> {
                view.isEnabled = true
                view.isChecked = isMicMuted
                view.visibility = if (mCollabCallStatus != CollabCallStatus.IN_CALL && mCollabCallStatus != CollabCallStatus.KICKED) View.VISIBLE else View.GONE
            }
            R.id.overlay_output_button -> {
                val output = getAudioOutputIcon()
                view.setImageInstance(output.drawable)
                view.setContentDescription(output.contentDescription)

                view.visibility =
                        if (mCollabCallStatus != CollabCallStatus.IN_CALL) View.VISIBLE else View.GONE
            }
            R.id.collab_overlay_container -> {
                // A call that is not a VCCS call never shows the collab overlay.
                if (call != null && !call.isVccsCall) {
                    view.visibility = View.GONE
                    return
                }

                val isCollabOverlay =
                        isCollabConnectionAvailable() || collaborationController.hasConferenceCall()
                if (isCollabOverlay) {
                    val shouldShowOverlay =
                            (mCollabCallStatus == CollabCallStatus.CLOSED || mCollabCallStatus == CollabCallStatus.KICKED
                                    || mCollabCallStatus == CollabCallStatus.LOCKED || mCollabCallStatus == CollabCallStatus.CONNECTION_FAILED)
                    // The overlay is visible in every status except IN_CALL, so the
                    // shouldShowOverlay statuses are already covered by the first condition.
                    view.visibility = if ((isCollabOverlay && mCollabCallStatus != CollabCallStatus.IN_CALL) || shouldShowOverlay) View.VISIBLE else View.GONE
                } else if (collaborationController.shouldKeepCollabOverlayScreen()) {
                    mCollabCallStatus =
                            if (collaborationController.isParticipantKicked) CollabCallStatus.KICKED else CollabCallStatus.LOCKED
                    view.visibility = View.VISIBLE
                }
            }
            R.id.collab_overlay_status_icon -> view.setImageInstance(mCollabCallStatus.getIcon(context))
            R.id.collab_overlay_status_title -> view.text = mCollabCallStatus.getTitle(context)
            R.id.collab_overlay_status_subtitle -> view.text = mCollabCallStatus.getSubtitle(context)

            R.id.video_screen_screenshare_container -> view.visibility = if (isMediaPreviewVisible(MediaPreview.SCREENSHARE) && collaborationController.isScreenshareActive && isCollabCall()) View.VISIBLE else View.GONE
            R.id.video_screen_screenshare -> {
                view.visibility = if (isMediaPreviewVisible(MediaPreview.SCREENSHARE) && collaborationController.isScreenshareActive && isCollabCall()) View.VISIBLE else View.GONE
                // The URL is set even when the view is hidden.
                view.url = collaborationController.screenshareUrl
            }

            else -> {}
        }
    }

}
