package com.lanvino.voip.ui.call.presenters

import android.Manifest
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.SurfaceView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.collaboration.utils.MuteRoulette
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ECallDispositionMode
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Log
import com.lanvino.common.util.Validator
import com.lanvino.common.util.phone.PhoneNumberUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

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

    enum class MediaPreview(
        var setting: ESetting,
        var toggleButtonId: Int,
        var mediaPreviewId: Int,
        var previewContainerId: Int
    ) {
        VIDEO_LOCAL(
            ESetting.VideoLocalPreviewVisible,
            R.id.call_screen_local_video_toggle,
            R.id.local_video_surface,
            R.id.video_screen_local_container
        ),
        VIDEO_REMOTE(
            ESetting.VideoRemotePreviewVisible,
            R.id.call_screen_remote_video_toggle,
            R.id.remote_video_surface,
            R.id.call_screen_remote_video_container
        ),
        SCREENSHARE(
            ESetting.ScreenSharePreviewVisible,
            R.id.call_screen_screenshare_toggle,
            R.id.video_screen_screenshare,
            R.id.video_screen_screenshare_container
        );

        /**
         * Key text is derived from the constant name, e.g. VIDEO_LOCAL gives
         * "KEY_MEDIA_PREVIEW_VIDEO_LOCAL", so renaming a constant changes its key.
         */
        val key: String
            get() = "KEY_MEDIA_PREVIEW_${name.uppercase()}"
    }

    enum class CollabCallStatus(
        @DrawableRes private val mIconId: Int,
        @StringRes private val mTitleId: Int,
        @StringRes private val mSubtitleId: Int
    ) {
        WAIT_FOR_HOST(
            R.drawable.ic_conference_waiting,
            R.string.tCollab_WaitingForHost,
            R.string.tCollab_ConferenceWillBegin
        ),
        CONNECTING(
            R.drawable.ic_conference_waiting,
            R.string.tCollab_PleaseWaitAsHost,
            R.string.tCollab_PleaseWait
        ),
        IN_CALL(
            R.drawable.vccs_presenterfilled,
            R.string.tCollab_ConferenceInProgress,
            R.string.tCollab_NoActiveConference
        ),
        CLOSED(
            R.drawable.ic_conference_closed,
            R.string.tCollab_ConferenceClosed,
            R.string.tCollab_ConferenceFinished
        ),
        NETWORK_ISSUE(
            R.drawable.ic_conference_warning,
            R.string.tCollab_ConferenceDisconnected,
            R.string.tCollab_NetworkIssue
        ),
        KICKED(
            R.drawable.ic_conference_closed,
            R.string.tCollab_DisconnectedByHost,
            R.string.tCollab_HostRemovedYouFromTheConference
        ),
        LOCKED(
            R.drawable.ic_conference_warning,
            R.string.tCollab_ConferenceLocked,
            R.string.tCollab_YourHostHasLockedTheConferenceAndYouHaveNoAccessToJoin
        ),
        PIN_REQUIRED(
            R.drawable.ic_conference_warning,
            R.string.tCollab_PinPasscodeRequired,
            R.string.tCollab_PleaseEnterPinPasscodeToJoinTheConference
        ),
        CONNECTION_FAILED(
            R.drawable.ic_conference_warning,
            R.string.tCollab_Error_ConnectionFailed,
            R.string.tCollab_Error_CouldNotConnectToTheConference
        );

        /**
         * Falls back to the resources lookup if ContextCompat returns null.
         */
        fun getIcon(context: Context): Drawable =
            ContextCompat.getDrawable(context, mIconId) ?: context.resources.getDrawable(mIconId, null)

        fun getTitle(context: Context): String = context.getString(mTitleId)
        fun getSubtitle(context: Context): String = context.getString(mSubtitleId)
    }

    private var mMuteRoulette: MuteRoulette? = null
    private var mVccsMuteInfo: MuteRoulette.MuteInfo? = null

    /**
     * Concurrent map because view properties may be read and updated from different threads.
     */
    private val mViewPropertiesMap: MutableMap<Int, ViewProperties> = ConcurrentHashMap()

    private var mCollabCallStatus: CollabCallStatus? = null

    fun parkCall() {
        // Parking is only offered with exactly one call, so the transfer or new call cannot target
        // the wrong call.
        if (activeCall == null || callsApi.calls.size != 1) return

        // Set before validation. It is only reset on the transfer-not-possible path, so an invalid
        // park location or an unknown mode leaves it set.
        phoneCtrl.setAboutToCallPark(true)

        val callParkExtension = settings.getStr(ESetting.CallParkExtension)
        val stripDash = settings.getBool(ESetting.StripDash)
        val parkMode = settings.getInt(ESetting.CallParkMode)
        val parkLocation = PhoneNumberUtils.getCompletelyGoodPhoneNumber(callParkExtension, stripDash)
        // The normalised extension must be a valid user name or phone number; otherwise nothing is
        // shown or sent.
        if (Validator.isValidUserName(parkLocation) || Validator.isValidPhoneNumber(parkLocation)) {
            firePresenterEvent(
                Events.SHOW_TOAST,
                getString(R.string.tCallParkingAt) + " " + settings.getStr(ESetting.CallParkLocation)
            )
            // Mode 0 transfers the active call to the park extension, modes 1 and 2 place a call to it
            if (parkMode == 0) {
                if (activeCall!!.isTransferPossible) {
                    callsApi.transferTo(parkLocation!!)
                } else {
                    phoneCtrl.setAboutToCallPark(false)
                    firePresenterEvent(
                        Events.SHOW_TOAST,
                        getString(R.string.tPhoneTabTransferNotPossible)
                    )
                }
            } else if (parkMode == 1 || parkMode == 2) {
                callsApi.call(parkLocation!!, activeCall!!.account)
            }
        }
    }

    fun attendedTransfer() {
        callsApi.attendedTransfer()
    }

    fun shouldReplaceMoreOptionsWithTransfer(): Boolean {
        return settings.getBool(ESetting.ReplaceMoreOptionsWithTransferCallScreen)
    }

    val startVideoMenuItemVisible: Boolean
        get() = canStartVideo()

    fun canStartVideo(): Boolean {
        return callsApi.canStartVideo()
    }

    val stopVideoMenuItemVisible: Boolean
        get() = canStopVideo()

    fun canStopVideo(): Boolean {
        return callsApi.canStopVideo()
    }

    fun startVideo() {
        callsApi.startVideo()
    }

    fun stopVideo() {
        callsApi.stopVideo()
    }

    private fun isMicChangeAllowed(): Boolean {
        return activeCall != null
    }

    /**
     * A missing RECORD_AUDIO permission counts as muted, since no audio can be captured either
     * way.
     */
    private fun isMicMuted(): Boolean {
        val hasMicrophonePermission = PermissionHandler.checkPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        )
        return phoneCtrl.isMicrophoneMuted || !hasMicrophonePermission
    }

    /**
     * True only for a non-null audio-only call whose video was rejected.
     */
    protected fun isVideoRejected(call: CallInfo?): Boolean {
        return call != null && !call.isVideo && call.isVideoRejected
    }

    fun setupDeviceOrientation() {
        videoController.setupDeviceOrientation()
    }

    val localVideoSurface: SurfaceView
        get() = videoController.capturingSurface

    val remoteVideoSurface: SurfaceView
        get() = videoController.remoteVideoSurface

    val isCollabConnectionAvailable: Boolean
        get() = collaborationController.hasVccsConnection()

    val isCollabStatusConnecting: Boolean
        get() = collaborationController.isCollabStatusConnecting()

    val isCurrentUserModerator: Boolean
        get() = ParticipantManager.isCurrentUserModerator()

    protected val hasAssignedVideoFloor
        get() = collaborationController.hasAssignedVideoFloor()

    /**
     * Moderator-only item, shown only while no video floor is assigned; the remove item below is
     * its exact complement.
     */
    val assignVideoFloorToMeMenuItemVisible: Boolean
        get() = isCollabCall && isCurrentUserModerator && !hasAssignedVideoFloor

    val removeVideoFloorMenuItemVisible: Boolean
        get() = isCollabCall && isCurrentUserModerator && hasAssignedVideoFloor

    val chimeEnableMenuItemVisible: Boolean
        get() = isCollabCall &&
                isCurrentUserModerator &&
                !collaborationController.isChimeActive()

    val chimeDisableMenuItemVisible: Boolean
        get() = isCollabCall &&
                isCurrentUserModerator &&
                collaborationController.isChimeActive()

    val lockConferenceMenuItemVisible: Boolean
        get() = isCollabCall &&
                isCurrentUserModerator &&
                !collaborationController.isConferenceLocked()

    val unlockConferenceMenuItemVisible: Boolean
        get() = isCollabCall &&
                isCurrentUserModerator &&
                collaborationController.isConferenceLocked()

    val copyHostCollabConferenceLinkMenuItemVisible: Boolean
        get() = isCollabCall &&
                isCurrentUserModerator

    val collabVideoSettingsMenuItemVisible: Boolean
        get() = isCollabCall &&
                isCurrentUserModerator

    val isCollabConnectionFailed: Boolean
        get() = mCollabCallStatus == CollabCallStatus.CONNECTION_FAILED

    fun setChime(chime: Boolean) {
        collaborationController.setChime(chime)
    }

    fun setLockConference(lockConference: Boolean) {
        collaborationController.setLockConference(lockConference)
    }

    fun setVideoResolution(videoResolution: Int) {
        collaborationController.setVideoResolution(videoResolution)
    }

    fun copyHostCollabConferenceLink() {
        AndroidUtils.copyTextToClipboard(
            context,
            settings.getStr(ESetting.CollabHostConferenceLink),
            getString(R.string.tCollab_JoinCollabLink)
        )
    }

    /**
     * Passing false sends -1, which clears the video floor. Passing true assigns it to this
     * participant's socket number, or also -1 when no conference details exist.
     */
    fun assignVideoFloorToMe(setFloor: Boolean) {
        val conference = collaborationController.getMonitoredConference()
        val noParticipant = -1
        val conferenceDetails = conference?.details
        val hostParticipantNumber = if (conference != null && conferenceDetails != null) {
            conferenceDetails.socketParticipantNumber
        } else {
            noParticipant
        }

        collaborationController.setVideoFloor(if (setFloor) hostParticipantNumber else noParticipant)
    }

    /**
     * Sends the current incoming call to voicemail; with no incoming call it only logs.
     */
    fun dispositionSendToVoicemail() {
        if (callsApi.incomingCall != null) {
            val callId = callsApi.incomingCall!!.callId
            val dispositionMode = ECallDispositionMode.sendVM
            phoneCtrl.callDisposition(callId, dispositionMode, "")
        } else {
            Log.i("AbstractCallPresenter", "Don't have active incoming call ")
        }
    }

    /**
     * Does nothing unless a monitored conference with details exists. MuteRoulette decides the
     * next combined local and network mute state from the current mic, network and mute-lock
     * flags.
     */
    fun changeVccsMuteState() {
        val currentConf = collaborationController.getMonitoredConference()
        if (currentConf != null && currentConf.details != null) {
            val micMuted = isMicMuted()
            val networkMuted = collaborationController.isNetworkMuted()
            val muteLocked = currentConf.details!!.muteLocked
            // Requires mMuteRoulette to be set before the first click; the result is stored so the
            // view properties can reflect it.
            mVccsMuteInfo = mMuteRoulette!!.onMuteClicked(micMuted, networkMuted, muteLocked)
            // View properties are refreshed before the mute commands are sent, so the UI shows the
            // intended state even if a command is slow.
            updateVccsMuteViewProperties()
            if (mVccsMuteInfo!!.shouldSendLocal) {
                phoneCtrl.setMicrophoneMute(mVccsMuteInfo!!.localMuteState)
            }
            if (mVccsMuteInfo!!.shouldSendNetwork) {
                collaborationController.networkMute(mVccsMuteInfo!!.networkMuteState)
            }
        }
    }

    /**
     * Collects the ids of every real, updated view and fires one event. Nothing is fired when the
     * list is empty, so listeners never get an empty update here.
     */
    protected fun fireAllViewPropertiesUpdated() {
        val updatedViews = Observable.fromIterable(mViewPropertiesMap.entries)
            .map { it.value }
            .filter { it.isUpdated && !it.isArtificial }
            .map { it.id }
            .toList()
            .blockingGet()
        if (!updatedViews.isEmpty()) {
            firePresenterEvent(Events.VIEW_PROPERTIES_UPDATED, updatedViews)
        }
    }

    /**
     * Unlike the map-wide variant, this fires even when none of the given views qualify, sending
     * an empty list.
     */
    private fun fireOnViewPropertiesUpdated(viewIds: Array<Int>) {
        val updatedViews = Observable.fromIterable(viewIds.toList())
            .map(this::getViewProperties)
            .filter { it.isUpdated && !it.isArtificial }
            .map { it.id }
            .toList()
            .blockingGet()
        firePresenterEvent(Events.VIEW_PROPERTIES_UPDATED, updatedViews)
    }

    /**
     * Fires only for a single real, updated view; artificial entries never reach the view layer.
     */
    protected fun fireOnViewPropertiesUpdated(viewId: Int) {
        val viewProperties = getViewProperties(viewId)
        if (viewProperties.isUpdated  && !viewProperties.isArtificial) {
            val updatedViews = LinkedList<Int>()
            updatedViews.add(viewId)
            firePresenterEvent(Events.VIEW_PROPERTIES_UPDATED, updatedViews)
        }
    }

    /**
     * Resets both participant indicator counters to zero once the user has seen the changes.
     */
    open fun markParticipantChangesSeen() {
        setVccsParticipantIndicators(0, 0)
    }

    open fun shouldHangupActiveCall(): Boolean {
        return false
    }

    private class DrawableAndContentDescription {
        var contentDescription: String? = null
        var drawable: Drawable? = null
    }

    class UnreadImIndicatorData {
        var text: String? = null
        var isVisible = false
    }

    /**
     * Unread chat count for the collaboration chat: each new chat address replaces the previous
     * count stream, and LATEST backpressure keeps only the newest address if counts lag behind.
     */
    val unreadImIndicatorObservable: Observable<UnreadImIndicatorData>
        get() = collaborationController
            .collabXmppChatInfoObservable
            .map { it.remoteAddress }
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { chatAddress: String? ->
                imData.chatRepo.getFlowableUnreadMessageCount(chatAddress!!)
            }
            .debounce(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map { unreadCount: Int ->
                val data = UnreadImIndicatorData()
                // The badge shows only for collaboration calls with unread messages; otherwise
                // text is cleared and hidden, so a zero count or a non-collab call always yields
                // an invisible indicator.
                if (isCollabCall && unreadCount > 0) {
                    data.text =
                        if (unreadCount < 10) unreadCount.toString() else "9+"
                    data.isVisible = true
                    // Fired from inside the map, so it runs once per debounced count that passes
                    // the check, not once per subscriber change.
                    firePresenterEvent(Events.UI_NOTIFICATION_REQUIRED)
                } else {
                    data.text = ""
                    data.isVisible = false
                }
                data
            }
            .toObservable()
}
