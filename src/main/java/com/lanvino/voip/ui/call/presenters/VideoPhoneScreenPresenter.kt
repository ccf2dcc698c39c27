/*
 * Decides which conference toolbar controls and recording indicators a phone-sized video call
 * screen shows. It registers extra view ids, then works out each one's visibility on request.
 * initializeViewProperties adds one ViewProperties entry for every id in TOOLBAR_PROPERTY_IDS
 * before the base class adds its own. updateViewProperties then recomputes a single id per call
 * and hands any id it does not match to the base class. Most toolbar decisions first check whether
 * the active call is a conference, then add moderator, chime, lock, recording or video-floor
 * state. Paired on/off controls test complementary conditions on the same state, so only one of a
 * pair should be visible.
 */
package com.lanvino.voip.ui.call.presenters

import android.view.View
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ViewProperties

class VideoPhoneScreenPresenter : AbstractCallPresenter() {

    /**
     * Resolved through BriaGraph on every read, so each check uses whatever controller the graph
     * currently holds.
     */
    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    /**
     * Other methods here that call getActiveCall() get the base class's most important call. The
     * recording branches call super.getActiveCall() instead, so they use the base class's own
     * choice of call.
     */
    override fun getActiveCall(): CallInfo? {
        return super.getMostImportantCall()
    }

    /**
     * Without an entry per toolbar id, updateViewProperties would have no ViewProperties to write
     * visibility into for these controls.
     */
    override fun initializeViewProperties(viewProperties: MutableList<ViewProperties>) {
        for (viewId: Int in TOOLBAR_PROPERTY_IDS) {
            viewProperties.add(ViewProperties(viewId))
        }

        super.initializeViewProperties(viewProperties)
    }

    override fun updateViewProperties(viewId: Int) {
        val call: CallInfo? = getActiveCall()
        // A null call short-circuits to false, so isConferenceCall is reached only with a real
        // call id and only when collaboration is available.
        val isConference: Boolean = call != null && collaborationController.isCollabAvailable() && collaborationController.isConferenceCall(call.getCallId())
        val viewProperties = getViewProperties(viewId)

        when (viewId) {
            R.id.video_screen_vccs_toolbar_container -> {
                viewProperties.visibility = if (!isConference) View.GONE else View.VISIBLE
            }

            R.id.video_screen_toolbar -> {
                viewProperties.visibility =
                    if (!isConference || !isSelfInConference()) View.GONE else View.VISIBLE
                // Outside a conference the line above already sets GONE, so the fallback text only
                // ever lands on a hidden toolbar.
                val title = if (isConference) getCallDisplayName(call) else "REPORT THIS BUG PLEASE"
                viewProperties.text = title
            }

            R.id.call_screen_recording_icon_layout,
            R.id.call_screen_recording_icon,
            -> {
                // The icon shows for a local recording that can be stopped, or for a network
                // recording seen by a moderator. A non-moderator in a network-recorded conference
                // with no local recording therefore sees it hidden.
                val isRecording: Boolean = super.getActiveCall() != null && canStopRecording()
                val isNetworkRecording: Boolean = super.getActiveCall() != null && isConference && isNetworkRecording() && isCurrentUserModerator()
                viewProperties.visibility =
                    if (!isRecording && !isNetworkRecording) View.GONE else View.VISIBLE
            }

            // The outer ring needs moderator network recording, so a local recording alone shows
            // the inner icon without the ring.
            R.id.call_screen_recording_icon_outer -> {
                val isNetworkRecording: Boolean = super.getActiveCall() != null && isConference && isNetworkRecording() && isCurrentUserModerator()
                viewProperties.visibility = if (isNetworkRecording) View.VISIBLE else View.GONE
            }

            R.id.collab_toolbar_chat -> {
                viewProperties.visibility =
                    if (!isConference || !isCollabChatAvailable()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_participants -> {
                viewProperties.visibility =
                    if (!isConference || !isSelfInConference()) View.GONE else View.VISIBLE
            }

            // Chime disable and enable differ only in the isChimeActive test. A moderator in a
            // conference sees disable while the chime is active, and enable otherwise.
            R.id.collab_toolbar_chime_disable -> {
                viewProperties.visibility =
                    if (!isConference || !ParticipantManager.isCurrentUserModerator() || !collaborationController.isChimeActive()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_chime_enable -> {
                viewProperties.visibility =
                    if (!isConference || !ParticipantManager.isCurrentUserModerator() || collaborationController.isChimeActive()) View.GONE else View.VISIBLE
            }

            // Lock shows while the conference is unlocked and unlock shows while it is locked.
            // Both require a moderator in a conference.
            R.id.collab_toolbar_lock_conference -> {
                viewProperties.visibility =
                    if (!isConference || !ParticipantManager.isCurrentUserModerator() || collaborationController.isConferenceLocked()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_unlock_conference -> {
                viewProperties.visibility =
                    if (!isConference || !ParticipantManager.isCurrentUserModerator() || !collaborationController.isConferenceLocked()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_video_settings,
            R.id.collab_toolbar_video_resolution, -> {
                viewProperties.visibility =
                    if (!isConference || !ParticipantManager.isCurrentUserModerator()) View.GONE else View.VISIBLE
            }

            // Hold and unhold are not gated on isConference, so they follow local hold state on
            // any call.
            R.id.collab_toolbar_hold -> {
                viewProperties.visibility = if (isLocalHold()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_unhold -> {
                viewProperties.visibility = if (!isLocalHold()) View.GONE else View.VISIBLE
            }

            // Video add/remove buttons depend only on the base class's canStartVideo/canStopVideo,
            // not on conference state.
            R.id.collab_toolbar_add_video -> {
                viewProperties.visibility = if (!canStartVideo()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_remove_video -> {
                viewProperties.visibility = if (!canStopVideo()) View.GONE else View.VISIBLE
            }

            // Local recording buttons additionally require isRecordingPossible and the matching
            // start/stop capability.
            R.id.collab_toolbar_recording_on -> {
                viewProperties.visibility =
                    if (!isConference || !isRecordingPossible() || !canStartRecording()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_recording_off -> {
                viewProperties.visibility =
                    if (!isConference || !isRecordingPossible() || !canStopRecording()) View.GONE else View.VISIBLE
            }

            // Network recording buttons switch on the current isNetworkRecording state rather than
            // on start/stop capabilities.
            R.id.collab_toolbar_network_recording_on -> {
                viewProperties.visibility =
                    if (!isConference || !isNetworkRecordingPossible() || isNetworkRecording()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_network_recording_off -> {
                viewProperties.visibility =
                    if (!isConference || !isNetworkRecordingPossible() || !isNetworkRecording()) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_copy_vccs_link -> {
                viewProperties.visibility =
                    if (!isConference || !ParticipantManager.isCurrentUserModerator()) View.GONE else View.VISIBLE
            }

            // Assign is offered to a moderator only while no floor is assigned, and remove only
            // while one is. Together the two buttons swap as getHasAssignedVideoFloor changes.
            R.id.collab_toolbar_assign_video_floor_to_me -> {
                val shouldBeAbleToAssignFloor = isConference && ParticipantManager.isCurrentUserModerator()
                val hasAssignedFloor = getHasAssignedVideoFloor()
                viewProperties.visibility =
                    if (!shouldBeAbleToAssignFloor || hasAssignedFloor) View.GONE else View.VISIBLE
            }

            R.id.collab_toolbar_remove_video_floor -> {
                val shouldBeAbleToReleaseFloor = isConference && ParticipantManager.isCurrentUserModerator()
                val canReleaseFloor = getHasAssignedVideoFloor()
                viewProperties.visibility =
                    if (!shouldBeAbleToReleaseFloor || !canReleaseFloor) View.GONE else View.VISIBLE
            }

            else -> super.updateViewProperties(viewId)
        }
    }

    /**
     * The minibar added/removed texts are blanked before the base class records the changes as
     * seen.
     */
    override fun markParticipantChangesSeen() {
        getViewProperties(R.id.activity_vccs_minibar_part_added).setText("")
        getViewProperties(R.id.activity_vccs_minibar_part_removed).setText("")
        super.markParticipantChangesSeen()
    }

    companion object {
        /**
         * A new toolbar control needs both an id here and a branch in updateViewProperties;
         * otherwise its id falls through to the base class.
         */
        val TOOLBAR_PROPERTY_IDS: IntArray = intArrayOf(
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
            R.id.collab_toolbar_video_resolution,
        )
    }
}
