package com.lanvino.voip.ui.call.presenters

import android.content.Intent
import androidx.core.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanvino.common.controller.collaboration.ICollaborationObserver
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.IPhoneCtrlObserver
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.video.IVideoCtrlObserver
import com.lanvino.common.controller.video.VideoData
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.rendator.sdk.pb.VccsConference.ParticipantStatus

abstract class AbstractCallPresenter : AbstractPresenter() {

    /**
     * Events this presenter fires to its view. Subclasses can fire them too.
     */
    enum class Events : IPresenterEventTypeEnum {
        VIEW_PROPERTIES_UPDATED, DEVICE_ORIENTATION_CHANGED, NOTIFICATION, CALL_RECORD_PERMISSION_MISSING,
        REQUEST_DTMF, OVERLAPPING_OUTGOING_CALL, CALL_ENDED, CALL_ACCEPTED, CONTACT_PHOTO_LOADED,
        COLLAB_CHAT_LOADED, NO_CALLS, REMOTE_HELD, UI_NOTIFICATION_REQUIRED, SHOW_TOAST, SHOW_MAX_CALLS_REACHED_DIALOG;
    }

    /**
     * Running pair of counts behind the VCCS participant indicators. It starts at (0, 0), and
     * onNewParticipantList resets it to (list size, 0).
     */
    private var mVccsParticipantsCountDelta : Pair<Int, Int> = Pair.create(0, 0)

    /**
     * A collab call is assumed in progress until a collab callback reports kicked, locked, PIN or
     * connection states.
     */
    private var mCollabCallStatus : AbstractCallPresenter.CollabCallStatus = AbstractCallPresenter.CollabCallStatus.IN_CALL

    private val mCollabListener: ICollaborationObserver = object : CollabObserverAdapter() {
        override fun onCollabError(reason: Int) {
            // The error code is used as a string resource id for the notification text.
            firePresenterEvent(AbstractCallPresenter.Events.NOTIFICATION, getString(reason))
        }

        // All four overlay views are refreshed first and then announced together, so the view gets
        // a single update event for the whole overlay.
        override fun onVccsConnectionChanged(connectionAvailable: Boolean) {
            updateViewProperties(R.id.collab_overlay_container)
            updateViewProperties(R.id.collab_overlay_status_icon)
            updateViewProperties(R.id.collab_overlay_status_title)
            updateViewProperties(R.id.collab_overlay_status_subtitle)
            fireOnViewPropertiesUpdated(arrayOf(R.id.collab_overlay_container, R.id.collab_overlay_status_icon, R.id.collab_overlay_status_title, R.id.collab_overlay_status_subtitle))
        }

        override fun onConferenceChanged(conference: SimpleVccsConference) {
            // Without conference details none of the dependent views can be filled, so the update
            // is skipped entirely. No refresh or mute notification is sent.
            if (conference.details == null) {
                return
            }
            updateViewProperties(R.id.call_screen_display_name)
            updateViewProperties(R.id.call_screen_incoming_display_name)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording_icon_outer)
            updateViewProperties(R.id.video_screen_toolbar)
            updateViewProperties(R.id.video_screen_vccs_toolbar_container)
            updateViewProperties(R.id.collab_toolbar_chat)
            updateViewProperties(R.id.collab_toolbar_participants)
            updateViewProperties(R.id.collab_toolbar_unlock_conference)
            updateViewProperties(R.id.collab_toolbar_lock_conference)
            // One event carries every refreshed id; an id left out here would be recomputed but
            // never redrawn.
            fireOnViewPropertiesUpdated(arrayOf(R.id.call_screen_display_name, R.id.call_screen_incoming_display_name, R.id.activity_vccs_minibar_part_recording, R.id.activity_vccs_minibar_part_recording_icon_outer, R.id.video_screen_toolbar, R.id.video_screen_vccs_toolbar_container, R.id.collab_toolbar_chat, R.id.collab_toolbar_participants, R.id.collab_toolbar_lock_conference, R.id.collab_toolbar_unlock_conference))

            notifyVccsMuteStateChanged(true)
            updateVccsVisibilityToggles()
        }

        override fun onParticipantListChanged(added: List<ParticipantStatus>, removed: List<ParticipantStatus>,
                                              updated: List<ParticipantStatus>) {
            // Mute state is re-sent on every participant change, because mute indicators depend on
            // the participant list.
            notifyVccsMuteStateChanged(true)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording_icon_outer)
            updateViewProperties(R.id.call_screen_send_video_toggle)
            updateViewProperties(R.id.video_screen_toolbar)
            updateViewProperties(R.id.video_screen_vccs_toolbar_container)
            updateViewProperties(R.id.collab_toolbar_participants)
            fireOnViewPropertiesUpdated(arrayOf(R.id.activity_vccs_minibar_part_recording, R.id.activity_vccs_minibar_part_recording_icon_outer,
                    R.id.call_screen_send_video_toggle, R.id.video_screen_toolbar,
                    R.id.video_screen_vccs_toolbar_container, R.id.collab_toolbar_participants))

            val self: ParticipantStatus? = ParticipantManager.getSelf()
            val isUpdate: Boolean = !added.isEmpty() || !removed.isEmpty() || !updated.isEmpty()

            // The local participant is passed with each list in turn. Each assignment replaces
            // selfUpdated, so its final value comes from the last call made with a non-null self.
            var selfUpdated: Boolean = if (self != null) ParticipantManager.removeParticipant(self, added) else false
            selfUpdated = if (self != null) ParticipantManager.removeParticipant(self, removed) else selfUpdated
            selfUpdated = if (self != null) ParticipantManager.removeParticipant(self, updated) else selfUpdated

            // Recording and toolbar state only depend on the local participant, so they are
            // refreshed only when a non-empty change touched self.
            if (isUpdate && selfUpdated) {
                updateRecordingViewProperties()
                updateCollabToolbarProperties()
            }

            // Counts are re-applied on top of the stored delta only when something was added or
            // removed, or when the call chain reports the local participant changed. Stored (3, 1)
            // with 2 added and 1 removed gives indicators (5, 2). A call with only updated entries
            // and no self change leaves the indicators untouched.
            if (!added.isEmpty() || !removed.isEmpty() || selfUpdated) {
                // Add the new changes on top of the stored added/removed counts
                val originalParticipantsCount: Int = if (mVccsParticipantsCountDelta.first == null) 0 else mVccsParticipantsCountDelta.first!!
                val networkMutedParticipantsCount: Int = if (mVccsParticipantsCountDelta.second == null) 0 else mVccsParticipantsCountDelta.second!!
                setVccsParticipantIndicators(originalParticipantsCount + added.size, networkMutedParticipantsCount + removed.size)
            }
        }

        override fun onNewParticipantList(participants: List<ParticipantStatus>) {
            notifyVccsMuteStateChanged(true)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording_icon_outer)
            updateViewProperties(R.id.call_screen_send_video_toggle)
            fireOnViewPropertiesUpdated(arrayOf(R.id.activity_vccs_minibar_part_recording, R.id.activity_vccs_minibar_part_recording_icon_outer,
                    R.id.call_screen_send_video_toggle))

            val self: ParticipantStatus? = ParticipantManager.getSelf()
            val isUpdate: Boolean = !participants.isEmpty()
            // Unlike onParticipantListChanged, there is a single list here, so one call decides
            // selfUpdated.
            val selfUpdated: Boolean = if (self != null) ParticipantManager.removeParticipant(self, participants) else false

            if (isUpdate && selfUpdated) {
                updateRecordingViewProperties()
                updateCollabToolbarProperties()
            }

            // A full participant list replaces the running delta instead of adding to it. Ten
            // participants gives indicators (10, 0), whatever was stored before.
            setVccsParticipantIndicators(participants.size, 0)
        }

        override fun onSelfJoinedConference() {
            super.onSelfJoinedConference()
            updateViewPropertiesAndNotify(R.id.call_activity_minibar)
            updateCollabToolbarProperties()
            updateRecordingViewProperties()
            updateViewPropertiesAndNotify(R.id.video_screen_toolbar)
            // The status is set before the overlay is refreshed, because the overlay reads the
            // current status.
            setMCollabCallStatus(AbstractCallPresenter.CollabCallStatus.IN_CALL)
            Log.d("AbstractCallPresenter", "onSelfJoinedConference: CollabCallStatus = IN_CALL")
            updateCollabStatusOverlayProperties()
            updateViewPropertiesAndNotify(R.id.call_control_panel_layout)
        }

        override fun onSelfKicked() {
            super.onSelfKicked()
            updateViewPropertiesAndNotify(R.id.call_activity_minibar)
            updateViewPropertiesAndNotify(R.id.video_screen_toolbar)
            setMCollabCallStatus(AbstractCallPresenter.CollabCallStatus.KICKED)
            updateCollabStatusOverlayProperties()
        }

        override fun onCollabConnectionFailed() {
            super.onCollabConnectionFailed()
            setMCollabCallStatus(AbstractCallPresenter.CollabCallStatus.CONNECTION_FAILED)
            updateCollabStatusOverlayProperties()
        }

        override fun onSelfNetworkMuteChanged() {
            notifyVccsMuteStateChanged(true)
        }

        override fun onScreenshareStarted(url: String) {
            settings.set(ESetting.ScreenSharePreviewVisible, true)
            setScreenshareZoomActive(false)
            // Screenshare takes the maximized slot and remote video gives it up, so only one
            // preview is maximized at a time. The preview setting is stored before the views are
            // rebuilt so that they read the new value.
            getViewProperties(MediaPreview.SCREENSHARE.previewContainerId).maximized = true
            updateScreenshareViewProperties()
            getViewProperties(MediaPreview.VIDEO_REMOTE.previewContainerId).maximized = false
            updateVideoViewProperties()
        }

        override fun onScreenshareStopped() {
            settings.set(ESetting.ScreenSharePreviewVisible, false)
            // When screensharing stops, remote video reclaims the maximized slot if its preview is
            // visible. Otherwise the preview is toggled so that it becomes visible.
            if (isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)) {
                getViewProperties(MediaPreview.VIDEO_REMOTE.previewContainerId).maximized = true
                updateVideoViewProperties()
            } else {
                toggleMediaPreviewVisibility(MediaPreview.VIDEO_REMOTE)
            }
            // Zoom, screenshare and overlay state are refreshed in both branches, because
            // screenshare ending changes all three.
            updateCollabScreenShareZoomProperties()
            updateScreenshareViewProperties()
            updateCollabStatusOverlayProperties()
        }

        override fun onScreenshareUpdate() {
            updateScreenshareViewProperties()
        }

        override fun onCollabChatStarted() {
            super.onCollabChatStarted()
            updateMuteViewProperties()
            updateVccsMuteViewProperties()
            updateViewProperties(R.id.call_activity_drawer)
            updateViewProperties(R.id.call_activity_minibar)
            updateViewProperties(R.id.call_activity_minibar_im_container)
            updateViewProperties(R.id.video_screen_toolbar)
            updateViewProperties(R.id.video_screen_vccs_toolbar_container)
            updateViewProperties(R.id.collab_toolbar_chat)
            fireOnViewPropertiesUpdated(arrayOf(R.id.call_activity_drawer, R.id.call_activity_minibar,
                    R.id.call_activity_minibar_im_container, R.id.video_screen_toolbar,
                    R.id.video_screen_vccs_toolbar_container, R.id.collab_toolbar_chat))
            firePresenterEvent(AbstractCallPresenter.Events.COLLAB_CHAT_LOADED)
        }

        override fun onNetworkRecordingChanged(networkRecording: Boolean) {
            updateRecordingViewProperties()
            updateViewPropertiesAndNotify(R.id.collab_toolbar_network_recording_off)
            updateViewPropertiesAndNotify(R.id.collab_toolbar_network_recording_on)
        }

        override fun onConferenceIsLocked() {
            setMCollabCallStatus(AbstractCallPresenter.CollabCallStatus.LOCKED)
            updateCollabStatusOverlayProperties()
        }

        override fun onPinRequired() {
            setMCollabCallStatus(AbstractCallPresenter.CollabCallStatus.PIN_REQUIRED)
            updateCollabStatusOverlayProperties()
        }

        override fun onPinSubscriptionSuccess(okPin: String) {
            // A correct PIN moves the call back to CONNECTING; IN_CALL is reached only from
            // onSelfJoinedConference.
            setMCollabCallStatus(AbstractCallPresenter.CollabCallStatus.CONNECTING)
            updateCollabStatusOverlayProperties()
        }

        override fun onCollabKillActivity() {
            // In the KICKED, CLOSED and LOCKED states the status overlay is on screen and explains
            // the outcome, so the activity is kept alive to show it. Any other status closes the
            // call activity through a local broadcast.
            if (getMCollabCallStatus() == AbstractCallPresenter.CollabCallStatus.KICKED || getMCollabCallStatus() == AbstractCallPresenter.CollabCallStatus.CLOSED || getMCollabCallStatus() == AbstractCallPresenter.CollabCallStatus.LOCKED) {
                Log.d("AbstractCallPresenter", "onCollabKillActivity: collab overlay screen is shown, collab call status = " + getMCollabCallStatus())
            } else {
                Log.d("AbstractCallPresenter", "onCollabKillActivity: CallActivity.ACTION_KILL_CALL_ACTIVITY, collab status: " + getMCollabCallStatus())
                // The broadcast stays within this process, and only receivers registered for this
                // exact action string react.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_KILL_CALL_ACTIVITY"))
            }
        }
    }

    private val mPhoneCtrlListener: IPhoneCtrlObserver = object : PhoneObserverAdapter() {
        override fun onMicrophoneMuteChanged() {
            // The current mute flag is read from the phone controller, because the callback itself
            // carries no value.
            onInputChanged(phoneCtrl.isMicrophoneMuted)
        }
    }

    /**
     * Call events are forwarded unchanged to overridable methods of the presenter. A recording
     * start request produces no action here.
     */
    private val mCallsApiListener: ICallsApiListener = object : ICallsApiListener {
        override fun onActiveCallChanged(newActiveCall: CallInfo) {
            this@AbstractCallPresenter.onActiveCallChanged(newActiveCall)
        }

        override fun onCallUpdated(call: CallInfo) {
            this@AbstractCallPresenter.onCallUpdated(call)
        }

        override fun onNewCall(newCall: CallInfo, first: Boolean) {
            this@AbstractCallPresenter.onNewCall(newCall, first)
        }

        override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
            this@AbstractCallPresenter.onCallEnded(endedCall, last)
        }

        override fun onOutputChanged(output: EPhoneAudioOutput) {
            this@AbstractCallPresenter.onOutputChanged(output)
        }

        override fun onCallRecordingStartRequested() {

        }

        override fun onCallRecordingStatusChanged() {
            this@AbstractCallPresenter.onCallRecordingStatusChanged()
        }
    }

    private val mVideoControllerListener: IVideoCtrlObserver = object : IVideoCtrlObserver {
        override fun onCaptureDevicesListUpdated() {
            this@AbstractCallPresenter.onCaptureDevicesListUpdated()
        }

        // Video state changes are ignored; only capture device and orientation changes are
        // forwarded.
        override fun onVideoStateChanged(videoState: VideoData.EVideoState, videoData: VideoData) {

        }

        override fun onDeviceOrientationChanged(orientation: VideoData.EOrientation) {
            this@AbstractCallPresenter.onDeviceOrientationChanged(orientation)
        }
    }

    private val mBuddyListener: Buddies.IObserver = object : Buddies.IObserver {
        // Presence changes do not affect the call screen, so only buddy removal and list updates
        // refresh the answer and quick-response views.
        override fun onBuddyPresenceChanged(buddy: Buddy) {
        }

        // Removing a buddy can change what the answer and quick-response views show, so both are
        // recomputed and announced together.
        override fun onBuddyRemoved(buddy: Buddy) {
            updateViewProperties(R.id.call_screen_answer_view)
            updateViewProperties(R.id.call_screen_quick_response)
            fireOnViewPropertiesUpdated(arrayOf(R.id.call_screen_answer_view, R.id.call_screen_quick_response))
        }

        override fun onBuddyListUpdated() {
            updateViewProperties(R.id.call_screen_answer_view)
            updateViewProperties(R.id.call_screen_quick_response)
            fireOnViewPropertiesUpdated(arrayOf(R.id.call_screen_answer_view, R.id.call_screen_quick_response))
        }
    }

}
