package com.lanvino.voip.ui.call.presenters

import androidx.collection.SparseArrayCompat
import androidx.core.util.Pair
import com.lanvino.common.controller.collaboration.ICollaborationObserver
import com.lanvino.common.controller.collaboration.utils.MuteRoulette
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.phone.IPhoneCtrlObserver
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.video.IVideoCtrlObserver
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.video.VideoData
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.rendator.sdk.pb.VccsConference.ParticipantStatus
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.CallReminders
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.video.VideoController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.notification.NotificationInCall
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.util.CrashInDebug
import io.reactivex.Observable
import java.util.LinkedList
import kotlin.reflect.KFunction
import android.graphics.drawable.Drawable
import android.view.View
import com.lanvino.common.controller.phone.callsapi.CallInfo.ECallState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.observers.EMediaStatus
import com.lanvino.common.util.AndroidUtils
import android.os.Bundle
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.ui.Avatar
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.voip.ui.call.screens.CallScreenAvatar
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.voip.ui.call.helpers.EAudioOutput
import java.util.EnumSet
import android.Manifest
import android.text.TextUtils
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.voip.ui.main.dialer.starcodes.StarCodesPresenter
import android.view.SurfaceView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.lanvino.common.controller.settings.branding.ECallDispositionMode
import com.lanvino.common.util.Validator
import com.lanvino.common.util.phone.PhoneNumberUtils
import io.reactivex.BackpressureStrategy
import java.util.concurrent.TimeUnit

/**
 * Subclasses can override updateViewProperties to cover ids this class only names, and the open
 * call callbacks to add their own reactions; each override should call the base method so the
 * shared view rules and collab status still run.
 */
abstract class AbstractCallPresenter : AbstractPresenter() {
	/**
	 * Set from the active call in onCreate and onActiveCallChanged, but onCallUpdated recomputes
	 * it more strictly: true only for an ACTIVE, unheld, non-conference video call while callsApi
	 * reports video enabled.
	 */
	protected var lastIsVideo = false
		private set

    /**
     * Each collaboration callback recomputes the view ids that depend on the changed conference
     * data and then fires one update event for the batch, so the view redraws once per callback
     * rather than once per id.
     */
    private val mCollabListener: ICollaborationObserver = object : CollabObserverAdapter() {
        override fun onCollabError(reason: Int) {
            // The reason is treated as a string resource id and resolved before being sent as a
            // NOTIFICATION payload.
            firePresenterEvent(AbstractCallPresenter.Events.NOTIFICATION, getString(reason))
        }

        override fun onVccsConnectionChanged(connectionAvailable: Boolean) {
            updateViewProperties(R.id.collab_overlay_container)
            updateViewProperties(R.id.collab_overlay_status_icon)
            updateViewProperties(R.id.collab_overlay_status_title)
            updateViewProperties(R.id.collab_overlay_status_subtitle)
            // Fired after all four updates so the overlay container, icon, title and subtitle
            // arrive in one event and the view never shows a mix of old and new status.
            fireOnViewPropertiesUpdated(arrayOf(R.id.collab_overlay_container, R.id.collab_overlay_status_icon, R.id.collab_overlay_status_title, R.id.collab_overlay_status_subtitle))
        }

        override fun onConferenceChanged(conference: SimpleVccsConference) {
            // A conference without details carries no title, recording or lock data, so the
            // refresh is skipped until details arrive.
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
            fireOnViewPropertiesUpdated(arrayOf(R.id.call_screen_display_name, R.id.call_screen_incoming_display_name, R.id.activity_vccs_minibar_part_recording, R.id.activity_vccs_minibar_part_recording_icon_outer, R.id.video_screen_toolbar, R.id.video_screen_vccs_toolbar_container, R.id.collab_toolbar_chat, R.id.collab_toolbar_participants, R.id.collab_toolbar_lock_conference, R.id.collab_toolbar_unlock_conference))

            // Mute info depends on the muteLocked flag in the conference details, so it is
            // recomputed whenever the conference changes.
            notifyVccsMuteStateChanged(true)
            updateVccsVisibilityToggles()
        }

        override fun onParticipantListChanged(added: MutableList<ParticipantStatus>, updated: MutableList<ParticipantStatus>,
                                              removed: MutableList<ParticipantStatus>) {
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

            val self: ParticipantStatus? = ParticipantManager.self
            // Computed before removeParticipant runs on the lists, so an event that only touched
            // self still counts as an update.
            val isUpdate: Boolean = !added.isEmpty() || !removed.isEmpty() || !updated.isEmpty()

            // When self is known, removeParticipant is called on added, removed and updated in
            // turn; each line overwrites selfUpdated, so the flag left at the end is the result of
            // the call on updated.
            var selfUpdated: Boolean = if (self != null) ParticipantManager.removeParticipant(self, added) else false
            selfUpdated = if (self != null) ParticipantManager.removeParticipant(self, removed) else selfUpdated
            selfUpdated = if (self != null) ParticipantManager.removeParticipant(self, updated) else selfUpdated

            if (isUpdate && selfUpdated) {
                updateRecordingViewProperties()
                updateCollabToolbarProperties()
            }

            // Example: stored delta (2, 1), an event with 3 added and 1 removed gives
            // setVccsParticipantIndicators(5, 2); the sizes are read after removeParticipant has
            // been called on each list, and a nothing-added, nothing-removed event without self
            // changes leaves the counts alone.
            if (!added.isEmpty() || !removed.isEmpty() || selfUpdated) {
                // Add the new changes on top of the stored added/removed counts
                val originalParticipantsCount: Int = if (mVccsParticipantsCountDelta.first == null) 0 else mVccsParticipantsCountDelta.first!!
                val networkMutedParticipantsCount: Int = if (mVccsParticipantsCountDelta.second == null) 0 else mVccsParticipantsCountDelta.second!!
                setVccsParticipantIndicators(originalParticipantsCount + added.size, networkMutedParticipantsCount + removed.size)
            }
        }

        // A full participant list replaces the indicator counts instead of adding to them: the
        // added count becomes the list size read after removeParticipant was called on it, and the
        // removed count resets to zero.
        override fun onNewParticipantList(participants: MutableList<ParticipantStatus>) {
            notifyVccsMuteStateChanged(true)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording)
            updateViewProperties(R.id.activity_vccs_minibar_part_recording_icon_outer)
            updateViewProperties(R.id.call_screen_send_video_toggle)
            fireOnViewPropertiesUpdated(arrayOf(R.id.activity_vccs_minibar_part_recording, R.id.activity_vccs_minibar_part_recording_icon_outer,
                    R.id.call_screen_send_video_toggle))

            val self: ParticipantStatus? = ParticipantManager.self
            val isUpdate: Boolean = !participants.isEmpty()
            val selfUpdated: Boolean = if (self != null) ParticipantManager.removeParticipant(self, participants) else false

            if (isUpdate && selfUpdated) {
                updateRecordingViewProperties()
                updateCollabToolbarProperties()
            }

            setVccsParticipantIndicators(participants.size, 0)
        }

        // Joining moves the status to IN_CALL before the overlay refresh, so
        // updateCollabStatusOverlayProperties hides the status overlay and the control panel
        // reappears once its properties are recomputed.
        override fun onSelfJoinedConference() {
            super.onSelfJoinedConference()
            updateViewPropertiesAndNotify(R.id.call_activity_minibar)
            updateCollabToolbarProperties()
            updateRecordingViewProperties()
            updateViewPropertiesAndNotify(R.id.video_screen_toolbar)
            mCollabCallStatus = AbstractCallPresenter.CollabCallStatus.IN_CALL
            Log.d("AbstractCallPresenter", "onSelfJoinedConference: CollabCallStatus = IN_CALL")
            updateCollabStatusOverlayProperties()
            updateViewPropertiesAndNotify(R.id.call_control_panel_layout)
        }

        // KICKED keeps the status overlay on screen; onCollabKillActivity then declines to close
        // the call activity.
        override fun onSelfKicked() {
            super.onSelfKicked()
            updateViewPropertiesAndNotify(R.id.call_activity_minibar)
            updateViewPropertiesAndNotify(R.id.video_screen_toolbar)
            mCollabCallStatus = AbstractCallPresenter.CollabCallStatus.KICKED
            updateCollabStatusOverlayProperties()
        }

        // CONNECTION_FAILED is one of the statuses for which collab_overlay_container is shown,
        // and isCollabConnectionFailed reports it.
        override fun onCollabConnectionFailed() {
            super.onCollabConnectionFailed()
            mCollabCallStatus = AbstractCallPresenter.CollabCallStatus.CONNECTION_FAILED
            updateCollabStatusOverlayProperties()
        }

        override fun onSelfNetworkMuteChanged() {
            notifyVccsMuteStateChanged(true)
        }

        // The zoom flag is cleared first because hangup, control panel, mute and video toggles
        // hide only while screenshare is both visible and zoomed; the screenshare container is
        // then maximized and the remote video container un-maximized so the shared screen takes
        // the main area.
        override fun onScreenshareStarted(url: String) {
            settings.set(ESetting.ScreenSharePreviewVisible, true)
            setScreenshareZoomActive(false)
            getViewProperties(MediaPreview.SCREENSHARE.previewContainerId).isMaximized = true
            updateScreenshareViewProperties()
            getViewProperties(MediaPreview.VIDEO_REMOTE.previewContainerId).isMaximized = false
            updateVideoViewProperties()
        }

        // When the remote video preview is already visible it is maximized again; otherwise
        // toggleMediaPreviewVisibility flips its setting from hidden to shown, so remote video
        // always returns after a screenshare ends.
        override fun onScreenshareStopped() {
            settings.set(ESetting.ScreenSharePreviewVisible, false)
            if (isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)) {
                getViewProperties(MediaPreview.VIDEO_REMOTE.previewContainerId).isMaximized = true
                updateVideoViewProperties()
            } else {
                toggleMediaPreviewVisibility(MediaPreview.VIDEO_REMOTE)
            }
            updateCollabScreenShareZoomProperties()
            updateScreenshareViewProperties()
            updateCollabStatusOverlayProperties()
        }

        override fun onScreenshareUpdate() {
            updateScreenshareViewProperties()
        }

        // Mute buttons are refreshed together with the chat entry points because the chat start
        // also changes which toolbar and minibar items the subclass shows.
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

        // Both the on and off toolbar items are refreshed so that exactly the one matching the new
        // network recording state can be shown by the view rules.
        override fun onNetworkRecordingChanged(networkRecording: Boolean) {
            updateRecordingViewProperties()
            updateViewPropertiesAndNotify(R.id.collab_toolbar_network_recording_off)
            updateViewPropertiesAndNotify(R.id.collab_toolbar_network_recording_on)
        }

        // LOCKED, PIN_REQUIRED and the CONNECTING status after a valid PIN each only swap the
        // overlay icon and texts; the call itself is not touched here.
        override fun onConferenceIsLocked() {
            mCollabCallStatus = AbstractCallPresenter.CollabCallStatus.LOCKED
            updateCollabStatusOverlayProperties()
        }

        override fun onPinRequired() {
            mCollabCallStatus = AbstractCallPresenter.CollabCallStatus.PIN_REQUIRED
            updateCollabStatusOverlayProperties()
        }

        override fun onPinSubscriptionSuccess(okPin: String) {
            mCollabCallStatus = AbstractCallPresenter.CollabCallStatus.CONNECTING
            updateCollabStatusOverlayProperties()
        }

        // KICKED, CLOSED and LOCKED keep the call activity alive so the user can read the status
        // overlay; any other status sends the local broadcast with action
        // ACTION_KILL_CALL_ACTIVITY.
        override fun onCollabKillActivity() {
            if (mCollabCallStatus == AbstractCallPresenter.CollabCallStatus.KICKED || mCollabCallStatus == AbstractCallPresenter.CollabCallStatus.CLOSED || mCollabCallStatus == AbstractCallPresenter.CollabCallStatus.LOCKED) {
                Log.d("AbstractCallPresenter", "onCollabKillActivity: collab overlay screen is shown, collab call status = " + mCollabCallStatus)
            } else {
                Log.d("AbstractCallPresenter", "onCollabKillActivity: CallActivity.ACTION_KILL_CALL_ACTIVITY, collab status: " + mCollabCallStatus)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_KILL_CALL_ACTIVITY"))
            }
        }
    }

    /**
     * Microphone mute changes reported by the phone controller refresh both the plain and the
     * conference mute buttons through onInputChanged.
     */
    private val mPhoneCtrlListener: IPhoneCtrlObserver = object : PhoneObserverAdapter() {
        override fun onMicrophoneMuteChanged() {
            onInputChanged(phoneCtrl.isMicrophoneMuted)
        }
    }

    /**
     * Forwards calls API events to the presenter's own open methods, so subclasses can override
     * onActiveCallChanged, onCallUpdated, onNewCall and onCallEnded while the listener object
     * stays private.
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

    /**
     * Capture device changes refresh every view and orientation changes are turned into a
     * DEVICE_ORIENTATION_CHANGED event.
     */
    private val mVideoControllerListener: IVideoCtrlObserver = object : IVideoCtrlObserver {
        override fun onCaptureDevicesListUpdated() {
            this@AbstractCallPresenter.onCaptureDevicesListUpdated()
        }

        override fun onVideoStateChanged(videoState: VideoData.EVideoState, videoData: VideoData) {

        }

        override fun onDeviceOrientationChanged(orientation: VideoData.EOrientation) {
            this@AbstractCallPresenter.onDeviceOrientationChanged(orientation)
        }
    }

    /**
     * Buddy removals and list updates refresh the answer view and quick response ids, which a
     * subclass may draw from buddy data; presence changes trigger nothing here.
     */
    private val mBuddyListener: Buddies.IObserver = object : Buddies.IObserver {
        override fun onBuddyPresenceChanged(buddy: Buddy) {
        }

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
    private var mInviteDisposable: Disposable? = null
	/**
	 * Pending contact lookup subscriptions keyed by call id; lateinit and created in onCreate, so
	 * cancelContactUpdates or cancelAllContactUpdates before onCreate throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var mContactOperations: SparseArrayCompat<Disposable>
    /**
     * Whether the previous active call was a conference call; onActiveCallChanged reads it before
     * overwriting it to decide whether to destroy the remote video surface.
     */
    private var mLastWasCollab = false
	private lateinit var mMuteRoulette: MuteRoulette
    /**
     * Contact lookup results keyed by call id; an entry is removed when a new lookup starts and
     * set to null when the call has ended by the time the result arrives, so getCallContact
     * returns null in both cases.
     */
    private var mContacts = SparseArrayCompat<FindContactResult>()

    private var mRepeater: Runnable? = null
	/**
	 * Screenshare zoom flag; read through getScreenshareZoomActive, which subclasses may override,
	 * and reset to false whenever a screenshare starts.
	 */
	protected var mScreenShareZoomActive = false
    /**
     * Last answer from MuteRoulette, holding the icons and which mute states to send; stays null
     * until a conference with details is seen, and the conference mute icon views keep their
     * previous image while it is null.
     */
    private var mVccsMuteInfo: MuteRoulette.MuteInfo? = null

    /**
     * Registered view state keyed by view id; a ConcurrentHashMap so entries can be read while the
     * view thread and the presenter update them, filled only by the first initializeViewProperties
     * call.
     */
    private val mViewPropertiesMap = ConcurrentHashMap<Int, ViewProperties>()
    /**
     * Set in onCreate from phoneCtrl.callsApi; callsApi and onDestroy dereference it with !! and
     * throw if onCreate never ran.
     */
    private var mCallsApi: CallsApiImpl? = null

    /**
     * -1 until an active call is seen in onCreate or onActiveCallChanged.
     */
    private var lastActiveCallId = -1

    /**
     * Pending participant changes as (added, removed) shown on the minibar part_added and
     * part_removed views; reset to (0, 0) by markParticipantChangesSeen.
     */
    private var mVccsParticipantsCountDelta : Pair<Int, Int> = Pair.create(0, 0)

    /**
     * Starts as IN_CALL, which hides the collab status overlay; onCreate and the collab callbacks
     * move it to the overlay statuses.
     */
    protected var mCollabCallStatus : AbstractCallPresenter.CollabCallStatus = AbstractCallPresenter.CollabCallStatus.IN_CALL
    /**
     * Event types sent through firePresenterEvent; VIEW_PROPERTIES_UPDATED carries a list of view
     * ids, NOTIFICATION and SHOW_TOAST carry a string and DEVICE_ORIENTATION_CHANGED carries
     * degrees.
     */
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

	/**
	 * Order matters: the collab status is set before any view is computed, the contact maps and
	 * MuteRoulette exist before listeners can fire, and the active call snapshot is taken after
	 * the calls API listener is attached.
	 */
	override fun onCreate() {
		super.onCreate()

		// When the controller asks to keep the collab overlay, the status is restored as KICKED if
		// this participant was removed and LOCKED otherwise, so a recreated screen still shows why
		// the conference ended.
		if (collaborationController.shouldKeepCollabOverlayScreen()) {
			mCollabCallStatus = if (collaborationController.isParticipantKicked) CollabCallStatus.KICKED else CollabCallStatus.LOCKED
		}

		mContacts = SparseArrayCompat()
		mContactOperations = SparseArrayCompat()

		// Both the button and accent colors for the mute roulette come from ColorBrandDefault;
		// only the text color uses ColorCallText.
		val defaultTextColor = Coloring.decodeColor(settings.getStr(ESetting.ColorCallText))
		val defaultButtonColor = Coloring.decodeColor(settings.getStr(ESetting.ColorBrandDefault))
		val defaultAccentColor = Coloring.decodeColor(settings.getStr(ESetting.ColorBrandDefault))

		mMuteRoulette = MuteRoulette.builder(context)
				.setCutoutNone(R.drawable.vccs_mute_cutout_none)
				.setCutoutRedBlue(R.drawable.vccs_mute_cutout_red_blue)
				.setCutoutAll(R.drawable.vccs_mute_cutout_all)
				.setCutoutLocked(R.drawable.vccs_mute_cutout_locked)
				.setCutoutRed(R.drawable.vccs_mute_cutout_red)
				.setCutoutBlue(R.drawable.vccs_mute_cutout_blue)
				.setOverlayLocked(R.drawable.vccs_mute_overlay_locked)
				.setOverlayRedBlue(R.drawable.vccs_mute_overlay_red_blue)
				.setOverlayAll(R.drawable.vccs_mute_overlay_all)
				.setOverlayRed(R.drawable.vccs_mute_overlay_red)
				.setOverlayBlue(R.drawable.vccs_mute_overlay_blue)
				.setColors(defaultTextColor, defaultButtonColor, defaultAccentColor)
				.create()

		collaborationController.observable.attachWeakObserver(mCollabListener)
		BriaGraph.buddies.getObservable().attachWeakObserver(mBuddyListener)

		mCallsApi = phoneCtrl.callsApi
		mCallsApi?.addListener(mCallsApiListener)
		phoneCtrl.observable.attachWeakObserver(mPhoneCtrlListener)
		videoController.observable.attachWeakObserver(mVideoControllerListener)

		// The local copy reads getActiveCall once so the id, video flag and conference check all
		// describe the same call.
		val activeCall = activeCall
		if (activeCall != null) {
			lastActiveCallId = activeCall.callId
			lastIsVideo = activeCall.isVideo
			mLastWasCollab = collaborationController.isConferenceCall(lastActiveCallId)
		}

		// A conference chat that already started before this presenter existed is replayed through
		// the listener so the chat entry points and COLLAB_CHAT_LOADED match it.
		if (isCollabChatAvailable) {
			mCollabListener.onCollabChatStarted()
		}
	}

	/**
	 * Runs each time a view subscribes, so mute info, join-time mute settings and every view
	 * property are refreshed for the new view.
	 */
	override fun onSubscribe() {
		super.onSubscribe()

		notifyVccsMuteStateChanged(true)

		// Applies only while the collab connection exists, the active call is not yet a conference
		// call and the controller reports connecting; the status becomes CONNECTING and the
		// configured join-time mutes are applied once.
		if (isCollabConnectionAvailable && !isCollabCall && isCollabStatusConnecting) {
			mCollabCallStatus = CollabCallStatus.CONNECTING
			if (settings.getBool(ESetting.ConferenceMuteMicOnJoin)) {
				setCollabMute()
				notifyVccsMuteStateChanged(true)
			}
			// Example: with earpiece and speaker as the only outputs and no wired headset the
			// speaker is muted; with a third output such as a Bluetooth device, or with the wired
			// headset selected, it is left alone.
			if (settings.getBool(ESetting.ConferenceMuteSpeakerOnJoin)
					&& phoneCtrl.availableOutputDevices.size <= 2 // Is there headset or speaker?
					&& phoneCtrl.phoneAudioOutput !== EPhoneAudioOutput.eWiredHeadset) // Is headset plugged?
			{
				Log.d(TAG, "mute speaker on starting collab conference")
				phoneCtrl.muteSpeaker(true)
			}
		}

		updateAllViewProperties(true)

		// A remaining call gets a fresh contact lookup; with no call at all, finalizeWork decides
		// between keeping the collab overlay and firing NO_CALLS.
		val mMostImportantCall = mostImportantCall
		if (mMostImportantCall != null) {
			updateContact(mMostImportantCall)
		} else {
			finalizeWork()
		}
	}

	override fun onUnsubscribe() {
		super.onUnsubscribe()
	}

	/**
	 * Listeners are detached before lookups are cancelled so no callback can start a new lookup
	 * after cancellation, and mContacts is cleared so cached contacts do not outlive the
	 * presenter.
	 */
	override fun onDestroy() {
		super.onDestroy()

		collaborationController.observable.detachObserver(mCollabListener)
		BriaGraph.buddies.getObservable().detachObserver(mBuddyListener)
		mCallsApi!!.removeListener(mCallsApiListener)
		phoneCtrl.observable.detachObserver(mPhoneCtrlListener)
		videoController.observable.detachObserver(mVideoControllerListener)

		cancelAllContactUpdates()
		mContacts.clear()
	}

	/**
	 * Each controller getter reads BriaGraph on every access instead of caching, and
	 * findContactByNumberAndName builds a new AbstractCallPresenterContactFinder each time it is
	 * read.
	 */
	private val chatApi: ChatApi get() = BriaGraph.chatApi
	private val imData: ImData get() = BriaGraph.imData
	private val collaborationController: CollaborationController get() = BriaGraph.collaborationController
	private val videoController: VideoController get() = BriaGraph.videoController
	private val settings: ISettings<ESetting> get() = BriaGraph.settings as ISettings<ESetting>
	private val accounts: IAccounts get() = BriaGraph.accounts
	private val phoneCtrl: PhoneController get() = BriaGraph.phoneCtrl
	private val notificationInCall: NotificationInCall get() = BriaGraph.notificationInCall
	private val callReminders: CallReminders get() = BriaGraph.callReminders
	private val findContactByNumberAndName: AbstractCallPresenterContactFinder get() = AbstractCallPresenterContactFinder(BriaGraph)
	private val guiVisibilityStore: GuiVisibilityStore get() = BriaGraph.guiVisibilityStore

	protected val callsApi: CallsApiImpl
		get() = mCallsApi!!

	/**
	 * JvmName gives the property getter a different JVM name from the open getMostImportantCall
	 * function below, since both would otherwise compile to the same getter signature; the same
	 * reason applies to the other JvmName pairs in this class.
	 */
	protected val mostImportantCall: CallInfo?
		@JvmName("mostImportantCallValue") get() = getMostImportantCall()

	protected val activeCall: CallInfo?
		@JvmName("activeCallValue") get() = getActiveCall()

	protected val incomingCall: CallInfo?
		get() = callsApi.incomingCall

	protected val outgoingCall: CallInfo?
		get() = callsApi.outgoingCall

	// The same members in the call forms the subclasses and screens use: getters, and the
	// property or function twin of each flag. Subclasses pick the shown call by overriding
	// getActiveCall / getMostImportantCall.
	protected open fun getMostImportantCall(): CallInfo? = callsApi.mostImportantCall
	protected open fun getActiveCall(): CallInfo? = callsApi.activeCall
	@JvmName("incomingCallFn") protected fun getIncomingCall(): CallInfo? = incomingCall
	@JvmName("outgoingCallFn") protected fun getOutgoingCall(): CallInfo? = outgoingCall
	@JvmName("callsApiFn") protected fun getCallsApi(): CallsApiImpl = callsApi
	@JvmName("collaborationControllerFn") private fun getCollaborationController(): CollaborationController = collaborationController
	@JvmName("videoControllerFn") private fun getVideoController(): VideoController = videoController
	@JvmName("settingsFn") private fun getSettings(): ISettings<ESetting> = settings
	protected fun getLastActiveCallId(): Int = lastActiveCallId
	@JvmName("lastIsVideoFn") protected fun getLastIsVideo(): Boolean = lastIsVideo
	@JvmName("hasAssignedVideoFloorFn") protected fun getHasAssignedVideoFloor(): Boolean = hasAssignedVideoFloor
	@JvmName("localVideoSurfaceFn") fun getLocalVideoSurface(): SurfaceView? = localVideoSurface
	@JvmName("remoteVideoSurfaceFn") fun getRemoteVideoSurface(): SurfaceView? = remoteVideoSurface
	val screenshareZoomActive: Boolean @JvmName("screenshareZoomActiveValue") get() = getScreenshareZoomActive()

	@JvmName("isCollabCallFn") fun isCollabCall(): Boolean = isCollabCall
	@JvmName("isCollabConnectionAvailableFn") fun isCollabConnectionAvailable(): Boolean = isCollabConnectionAvailable
	@JvmName("isCurrentUserModeratorFn") fun isCurrentUserModerator(): Boolean = isCurrentUserModerator
	@JvmName("isCollabChatAvailableFn") fun isCollabChatAvailable(): Boolean = isCollabChatAvailable
	@JvmName("isNetworkRecordingPossibleFn") fun isNetworkRecordingPossible(): Boolean = isNetworkRecordingPossible
	@JvmName("isVideoActiveFn") fun isVideoActive(): Boolean = isVideoActive
	val isVideoEnabled: Boolean @JvmName("isVideoEnabledValue") get() = isVideoEnabled()
	val isNetworkRecording: Boolean @JvmName("isNetworkRecordingValue") get() = isNetworkRecording()
	val isRecordingPossible: Boolean @JvmName("isRecordingPossibleValue") get() = isRecordingPossible()
	val isSelfInConference: Boolean @JvmName("isSelfInConferenceValue") get() = isSelfInConference()
	val isScreenShareActive: Boolean @JvmName("isScreenShareActiveValue") get() = isScreenShareActive()
	protected val isChatEnabled: Boolean @JvmName("isChatEnabledValue") get() = isChatEnabled()
	private val isMicMuted: Boolean @JvmName("isMicMutedValue") get() = isMicMuted()

	@JvmName("isLocalHoldFn") fun isLocalHold(): Boolean = isLocalHold

	/**
	 * Requires the active call to be a video call and to be receiving video; a call that is video
	 * but still waiting for the remote stream gives false.
	 */
	val isActiveRemoteVideo: Boolean
		get() = activeCall != null && activeCall!!.isVideo && activeCall!!.isReceivingVideo

	val isPipFeatureEnabled: Boolean
		get() = settings.getBool(ESetting.FeaturePictureInPictureMode)

	/**
	 * On API 26 and above the app op OPSTR_PICTURE_IN_PICTURE is checked for this package's uid
	 * and only MODE_ALLOWED counts; older systems, a missing AppOpsManager or PackageManager, or a
	 * package lookup failure all give false.
	 */
	val isPipPermissionGranted: Boolean
		get() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val ops = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
				val packageManager = context.packageManager ?: return false
				val applicationContext = context.applicationContext
				val packageName = applicationContext.packageName
				try {
					return ops.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, packageManager.getPackageUid(packageName,
							PackageManager.GET_META_DATA), packageName) == AppOpsManager.MODE_ALLOWED
				} catch (e: PackageManager.NameNotFoundException) {
					CrashInDebug.with(TAG, e)
				}

			}
			return false
		}

	/**
	 * The presenter may be destroyed only once the calls API holds no calls at all, including
	 * incoming and outgoing ones.
	 */
	fun canDestroyPresenter(): Boolean {
		return callsApi.calls.isEmpty()
	}

	fun canDismissDialogs(): Boolean {
		// When calls remain but none is the active call, for example only an incoming or outgoing
		// call, dialogs may also be dismissed.
		return canDestroyPresenter() || activeCall?.state != CallInfo.ECallState.ACTIVE
	}

	open fun getScreenshareZoomActive(): Boolean {
		return mScreenShareZoomActive
	}

	open fun setScreenshareZoomActive(zoomActive: Boolean) {
		mScreenShareZoomActive = zoomActive
	}

	/**
	 * An id not registered through initializeViewProperties gets a new artificial ViewProperties
	 * that is not stored, so changes made to it, such as setting isMaximized, are lost and never
	 * reported.
	 */
	fun getViewProperties(viewId: Int): ViewProperties {
		return mViewPropertiesMap[viewId] ?: ViewProperties(viewId).apply { setArtificial(true) }
	}

	/**
	 * Only the first call fills the map, and within that call the first entry for a duplicated id
	 * wins; later calls ignore the list but still recompute all registered views without firing an
	 * event.
	 */
	open fun initializeViewProperties(viewProperties: MutableList<ViewProperties>) {
		if (mViewPropertiesMap.isEmpty()) {
			for (view in viewProperties) {
				if (mViewPropertiesMap[view.viewId] === null) {
					mViewPropertiesMap[view.viewId] = view
				}
			}
		}
		updateAllViewProperties(false)
	}

	/**
	 * Lets the view ask for specific ids; the event lists only those whose ViewProperties end up
	 * updated and are not artificial.
	 */
	fun requestViewPropertiesUpdate(vararg viewIds: Int) {
		val updatedIds = LinkedList<Int>()
		for (viewId in viewIds) {
			updateViewProperties(viewId)
			updatedIds.add(viewId)
		}
		fireOnViewPropertiesUpdated(updatedIds.toTypedArray())
	}

	/**
	 * blockingForEach runs the updates synchronously on the calling thread, so every registered
	 * view is recomputed before the optional bulk event is fired.
	 */
	private fun updateAllViewProperties(fireEvent: Boolean) {
		Observable.fromIterable(mViewPropertiesMap.entries)
				.map(AbstractCallPresenterUpdateAllViewIdMapper)
				.blockingForEach { viewId -> updateViewProperties(viewId) }

		if (fireEvent) {
			fireAllViewPropertiesUpdated()
		}
	}

	protected fun updateViewPropertiesAndNotify(viewId: Int) {
		updateViewProperties(viewId)
		fireOnViewPropertiesUpdated(viewId)
	}

    companion object {
        private val TAG: String = "AbstractCallPresenter"
    }

    /**
     * Both fields stay null when no output device is available, which leaves the output button
     * without an icon or description.
     */
    private class DrawableAndContentDescription {
        var contentDescription: String? = null
        var drawable: Drawable? = null
    }

    /**
     * Recomputes the state of one registered view from the active call, settings and controllers;
     * ids without a branch, including several that the update helpers pass in, are left unchanged
     * by this base method and may be handled by a subclass override.
     */
    protected open fun updateViewProperties(viewId: Int) {
        val view = getViewProperties(viewId)

        // artificial views are not updated one by one
        if (view.isArtificial) {
            return
        }

        // The active call is read once so every rule in one update sees the same call.
        val call = activeCall
        when (viewId) {
            R.id.call_screen_hangup,
            R.id.video_screen_hangup -> {
                val screenshareVisible = isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                // Example: an INCOMING call hides hangup because answer controls replace it; an
                // ACTIVE conference call with screenshare visible and zoomed also hides it, and it
                // is disabled once the call is ENDED or no call is left.
                view.visibility = if ((call == null || call.state != ECallState.INCOMING) && (!screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
                view.isEnabled = call != null && call.state != ECallState.ENDED
            }
            R.id.split_call_button -> {
                // With FeatureEnableFermax the split button is always hidden and the rest of the
                // rule is skipped.
                if (settings.getBool(ESetting.FeatureEnableFermax)) {
                    view.visibility = View.GONE
                    return
                }
                view.visibility = if (call != null && callsApi.isConference()) View.VISIBLE else View.GONE
            }

            R.id.padlock_button -> {
                // The padlock is shown only under FeatureEnableFermax and is usable only while the
                // active call is ACTIVE.
                val enabled = call != null && call.state == ECallState.ACTIVE
                val fermaxConfig = settings.getBool(ESetting.FeatureEnableFermax)
                view.visibility = if (fermaxConfig) View.VISIBLE else View.GONE
                view.isEnabled = enabled
            }
            R.id.add_call_button -> {
                var active = 0
                // Counts calls in ACTIVE state, not just the shown call. Example: one ACTIVE call
                // and one held call in another state gives 1, so Add call is visible and enabled;
                // two ACTIVE calls give 2 and hide and disable it.
                for (callInfo in callsApi.calls) if (callInfo.state == ECallState.ACTIVE) active++

                val addCallButtonEnabled = call != null && call.state == ECallState.ACTIVE
                val showAddCall = !settings.getBool(ESetting.FeatureHideAddCallButton)

                // Hide Add call button for Fermax
                if (!settings.getBool(ESetting.FeatureEnableFermax)) {
                    val notConference = showAddCall && !callsApi.isConference()
                    val mcd = collaborationController.monitoredConference
                    // Guest access to the monitored conference hides Add call even when the
                    // setting and the conference state would allow it.
                    val visible = if (mcd != null && mcd.isGuestAccess) false else notConference
                    view.visibility = if (active <= 1 && visible) View.VISIBLE else View.GONE
                } else {
                    view.visibility = View.GONE
                }
                view.isEnabled = (active == 1) && addCallButtonEnabled
            }
            R.id.call_control_panel_layout -> {
                // On tablets only the incoming state hides the panel and the collab status rules
                // are skipped.
                if (AndroidUtils.Screen.isTablet(getContext())) {
                    view.visibility = if (call == null || call.state != ECallState.INCOMING) View.VISIBLE else View.GONE
                    return
                }
                if (call != null && !call.isVccsCall) {
                    view.visibility = if (call.state != ECallState.INCOMING) View.VISIBLE else View.GONE
                    return
                }
                // A collab connection with no call yet hides the panel because the status overlay
                // occupies the screen.
                if (isCollabConnectionAvailable() && call == null) {
                    view.visibility = View.GONE
                    return
                }
                val screenshareVisible = isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                // During a conference call the panel shows only while the status is IN_CALL and
                // screenshare is not both visible and zoomed.
                view.visibility = if (mCollabCallStatus == CollabCallStatus.IN_CALL && (!screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
            }
            R.id.menu_button -> view.isEnabled = call != null && call.state == ECallState.ACTIVE
            R.id.output_button -> {
                view.isEnabled = call != null && (call.state == ECallState.OUTGOING || call.state == ECallState.ACTIVE)
                // getAudioOutputIcon chooses the icon from the available outputs, so the output
                // button and the overlay output button always show the same device.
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
                // In a collab call the plain mute buttons give way to the conference mute
                // containers, whose rule uses the same enable condition.
                view.visibility = if (isCollabCall()) View.GONE else View.VISIBLE
            }
            R.id.button_mute_vccs_container,
            R.id.button_video_mute_vccs_container -> {
                view.setEnabled(call != null &&
                        (call.state == ECallState.OUTGOING || call.state == ECallState.ACTIVE) &&
                        isMicChangeAllowed())
                // The container shows in a collab call unless screenshare is visible and zoomed,
                // the same condition that hides hangup.
                view.setVisibility(if (isCollabCall() &&
                        !(isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE) && screenshareZoomActive)) View.VISIBLE else View.GONE)
            }
            R.id.button_mute_vccs_icon,
            R.id.button_video_mute_vccs_icon -> if (mVccsMuteInfo != null) view.setImageInstance(mVccsMuteInfo!!.muteIcon)

            R.id.button_mute_vccs_overlay,
            R.id.button_video_mute_vccs_overlay -> if (mVccsMuteInfo != null) view.setImageInstance(mVccsMuteInfo!!.overlayIcon)

            R.id.activity_vccs_minibar_part_recording -> {
                // The recording dot shows when any participant records, or when network recording
                // runs and the current user is not a moderator, since a moderator sees the toolbar
                // recording items instead.
                var isAnyRecording =
                        isCollabCall() && (ParticipantManager.isAnyRecording || (isNetworkRecording() && !isCurrentUserModerator()))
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
                // The Pair values are read with !!, so the delta must never hold null;
                // setVccsParticipantIndicators always stores two ints.
                val delta = if (isAdded) mVccsParticipantsCountDelta.first!! else mVccsParticipantsCountDelta.second!!
                if (delta <= 0) {
                    view.text = ""
                    view.visibility = View.GONE
                } else {
                    val sign = if (isAdded) "+" else "-"
                    // deltas of ten or more are shown capped at 9
                    view.text = if (delta >= 10) "9$sign" else "$sign$delta"
                    view.visibility = View.VISIBLE
                    firePresenterEvent(Events.UI_NOTIFICATION_REQUIRED)
                }
            }

            R.id.button_hold -> {
                val isHold = if (null == call) false else {
                    if (callsApi.isConference()) {
                        // In a conference the hold button is checked only when both calls are held
                        val calls = callsApi.calls
                        // Only the first two calls are checked, so a conference is expected to
                        // hold at least two calls here.
                        if (calls[0].isLocalHold) calls[1].isLocalHold else false
                    } else {
                        call.isLocalHold
                    }
                }

                view.isChecked = isHold
                // Hold is disabled while a native phone call is in progress, even for an ACTIVE
                // call.
                view.isEnabled = call != null && call.state == ECallState.ACTIVE && !phoneCtrl.isNativeCallInProgress()
            }
            R.id.overlay_button_speaker_mute -> {
                view.isEnabled = true
                // The overlay speaker and mute buttons appear only while the status overlay is up,
                // that is in any status other than IN_CALL and KICKED.
                view.visibility = if (mCollabCallStatus != CollabCallStatus.IN_CALL && mCollabCallStatus != CollabCallStatus.KICKED) View.VISIBLE else View.GONE
            }

            R.id.local_video_surface -> {
                val videoPreviewVisible = isMediaPreviewVisible(MediaPreview.VIDEO_LOCAL)
                // The local preview needs the local preview setting on, a video call, and
                // canUseVideoOptions, which rules out held, conference and rejected video calls.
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
                // Outside collab calls the remote surface ignores the remote preview setting; in a
                // collab call the user can hide it with the remote video toggle.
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
            // The waiting bar covers the gap between accepting a video call and the first remote
            // frames, and the not-sending bar shows whenever a video call has local sending
            // stopped.
            R.id.call_screen_waiting_video_bar -> {
                val isWaiting =
                        call != null && call.state == ECallState.ACTIVE && call.isVideo && !call.isReceivingVideo
                view.visibility = if (isWaiting) View.VISIBLE else View.GONE
            }
            R.id.call_screen_not_sending_video_bar -> view.visibility = if (call != null && call.isVideo && !call.isSendingVideo) View.VISIBLE else View.GONE
            R.id.call_screen_camera_front_back -> {
                // Here screenshareVisible is true when the screenshare preview is not showing, so
                // the button stays visible unless screenshare is showing and zoom is on.
                val screenshareVisible = !(isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE))

                view.visibility = if (isVideoEnabled && (screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
                view.isEnabled = canUseVideoOptions() && call != null && call.isVideo && getVideoController().isSwapCapturingDeviceSupported
            }
            R.id.call_screen_send_video_toggle -> {
                // The current enabled state is passed in, so once a collab participant's toggle is
                // disabled it stays disabled until shouldEnableVideoToggle finds another reason to
                // allow it, such as the conference going live.
                view.isEnabled = canUseVideoOptions() && shouldEnableVideoToggle(view.isEnabled)
                val screenshareVisible = !(isCollabCall() && collaborationController.isScreenshareActive && isMediaPreviewVisible(
                        MediaPreview.SCREENSHARE))
                view.visibility =
                        if (isVideoEnabled && (screenshareVisible || !screenshareZoomActive)) View.VISIBLE else View.GONE
                view.isChecked = call != null && call.isVideo && call.isSendingVideo
            }
            R.id.call_screen_remote_video_toggle -> {
                view.isChecked = isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)
                // The remote video toggle exists only for collab video calls where video options
                // are usable.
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
                // Shown only in a collab call while speakerphone is on and muted, which happens
                // when ConferenceMuteSpeakerOnJoin muted it in onSubscribe.
                view.visibility = if (isConference && phoneCtrl.isSpeakerphoneOn && phoneCtrl.isSpeakerMuted) View.VISIBLE else View.GONE
                view.setContentDescription(getString(R.string.tDescriptionMuteSpeakerphone))
            }
            R.id.overlay_speaker_muted -> {
                // Visible whenever phoneCtrl reports the speaker muted.
                view.visibility = if (phoneCtrl.isSpeakerMuted || (mCollabCallStatus != CollabCallStatus.IN_CALL && phoneCtrl.isSpeakerMuted)) View.VISIBLE else View.GONE
            }

            R.id.dtmf_button -> {
                var enabled: Boolean
                view.isEnabled = if (call == null) false else {
                    // DTMF is enabled while the call is ACTIVE or its audio media is ACTIVE,
                    // unless the remote side holds the call or it is a collab call.
                    enabled = (call.state == ECallState.ACTIVE || call.audioMediaStatus == EMediaStatus.ACTIVE) && !call.isRemoteHold() && !isCollabCall()
                    enabled
                }
                // INVISIBLE keeps the button's layout space in collab calls so neighbouring
                // controls do not shift.
                view.visibility = if (isCollabCall()) View.INVISIBLE else View.VISIBLE
            }

            R.id.phone_call_screen_top_bar_layout -> {
                if (AndroidUtils.Screen.isTablet(getContext())) return
                var isCollabOverlay =
                        isCollabConnectionAvailable() || collaborationController.shouldKeepCollabOverlayScreen()
                // On phones a collab screen with no call hides the top bar so the status overlay
                // has the space.
                if (isCollabOverlay && null == call) {
                    view.visibility = View.GONE
                    return
                }
                view.visibility = View.VISIBLE
            }
            R.id.call_screen_display_name -> {
                var callDisplayName = getCallDisplayName(call)
                // A remote name of exactly Anonymous is replaced with the localized string before
                // the blank check.
                if ("Anonymous" == callDisplayName) {
                    callDisplayName = getString(R.string.tAnonymous)
                }

                // The trim predicate strips spaces and control characters, so a name made only of
                // whitespace hides the label.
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
                    // Lists the remote names of the first two calls through the tOneAndTwo format
                    // string.
                    view.text = getString(R.string.tOneAndTwo, calls[0].getRemoteDisplayName(), calls[1].getRemoteDisplayName())
                }
            }
            R.id.call_screen_contact_button -> {
                val isConference = callsApi.isConference()
                val contact = getCallContact(call)
                // The contact button needs a found contact that is not voicemail, and is hidden in
                // conferences where no single contact applies.
                val visibility = call != null && contact != null && contact !is FindContactResult.VoiceMail && !isConference
                view.visibility = if (visibility) View.VISIBLE else View.GONE
            }

            R.id.call_screen_voice_push_container -> {
                val genband = settings.getBool(ESetting.FeatureGenband)
                // Only the first configured account's MwiSubscription setting is consulted; with
                // no accounts it counts as off.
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
            // The overlay output button shares the icon logic of the main output button but
            // appears whenever the status is not IN_CALL.
            R.id.overlay_output_button -> {
                val output = getAudioOutputIcon()
                view.setImageInstance(output.drawable)
                view.setContentDescription(output.contentDescription)

                view.visibility =
                        if (mCollabCallStatus != CollabCallStatus.IN_CALL) View.VISIBLE else View.GONE
            }
            R.id.collab_overlay_container -> {
                // A non-conference call never shows the collab overlay.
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
                    // While a collab connection or conference call exists, any status other than
                    // IN_CALL shows the overlay, and the statuses in shouldShowOverlay are all
                    // covered by that.
                    view.visibility = if ((isCollabOverlay && mCollabCallStatus != CollabCallStatus.IN_CALL) || shouldShowOverlay) View.VISIBLE else View.GONE
                } else if (collaborationController.shouldKeepCollabOverlayScreen()) {
                    mCollabCallStatus =
                            if (collaborationController.isParticipantKicked) CollabCallStatus.KICKED else CollabCallStatus.LOCKED
                    view.visibility = View.VISIBLE
                }
            }
            // Icon, title and subtitle come straight from the current CollabCallStatus resources.
            R.id.collab_overlay_status_icon -> view.setImageInstance(mCollabCallStatus.getIcon(context))
            R.id.collab_overlay_status_title -> view.text = mCollabCallStatus.getTitle(context)
            R.id.collab_overlay_status_subtitle -> view.text = mCollabCallStatus.getSubtitle(context)

            R.id.video_screen_screenshare_container -> view.visibility = if (isMediaPreviewVisible(MediaPreview.SCREENSHARE) && collaborationController.isScreenshareActive && isCollabCall()) View.VISIBLE else View.GONE
            R.id.video_screen_screenshare -> {
                view.visibility = if (isMediaPreviewVisible(MediaPreview.SCREENSHARE) && collaborationController.isScreenshareActive && isCollabCall()) View.VISIBLE else View.GONE
                // The URL is refreshed on every update so a new screenshare source reaches the
                // view even when visibility stays the same.
                view.url = collaborationController.screenshareUrl
            }

            else -> {}
        }
    }

    /**
     * CONTACT_PHOTO_LOADED fires in both cases so the view can leave its loading state; only a
     * found contact triggers the extra full refresh.
     */
    protected fun updatePhoto(call: CallInfo) {
        if (getCallContact(call) == null) {
            firePresenterEvent(AbstractCallPresenter.Events.CONTACT_PHOTO_LOADED)
            return
        }
        firePresenterEvent(AbstractCallPresenter.Events.CONTACT_PHOTO_LOADED)
        updateAllViewProperties(true)
    }

    /**
     * Disposes the pending lookup for one call and forgets it, so a late result for that call is
     * never stored.
     */
    protected fun cancelContactUpdates(callId: Int) {
        dispose(mContactOperations!!.get(callId))
        mContactOperations!!.remove(callId)
    }

    /**
     * Disposes every pending lookup before clearing, so no result can arrive after onDestroy.
     */
    protected fun cancelAllContactUpdates() {
        val count = mContactOperations!!.size()
        for (i in 0 until count) {
            dispose(mContactOperations!!.valueAt(i))
        }

        mContactOperations!!.clear()
    }

    /**
     * Any older lookup for the call is cancelled and its cached result dropped first, so views
     * show no contact rather than a stale one while the new lookup runs.
     */
    private fun updateContact(call: CallInfo) {
        cancelContactUpdates(call.callId)
        mContacts.remove(call.callId)
        // The lookup runs on the io scheduler and its result is handled on the main thread; when
        // the callable returns null the Maybe completes empty and no result is stored or
        // refreshed.
        val singleOperation = Maybe.fromCallable(AbstractCallPresenterContactLookupTask(call))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<FindContactResult> { result ->
                if (call.state == CallInfo.ECallState.ENDED) {
                    mContacts.put(call.callId, null)
                } else  {
                    mContacts.put(call.callId, result)
                }
                updateViewProperties(R.id.call_screen_answer_view)
                updateViewProperties(R.id.call_screen_incoming_display_name)
                updateViewProperties(R.id.call_screen_quick_response)
                updateViewProperties(R.id.call_activity_drawer)
                updateViewProperties(R.id.call_activity_minibar)
                updateViewProperties(R.id.call_activity_minibar_im_container)
                updateViewProperties(R.id.call_screen_display_name)
                updateViewProperties(R.id.call_screen_contact_button)
                fireAllViewPropertiesUpdated()
                updatePhoto(call)
            }, AbstractCallPresenterContactUpdateErrorHandler)
        // Stored under the call id so cancelContactUpdates can dispose it if the call ends or a
        // new lookup starts.
        mContactOperations!!.put(call.callId, singleOperation)
    }

    /**
     * A contact avatar is used only for a non-conference call whose lookup found a contact with an
     * avatar, while the call has not ended and the ContactImage setting is on; a Uri avatar is
     * passed as a Uri and any other avatar is read as a Bitmap.
     */
    protected fun getCallAvatar(context: Context, call:CallInfo?): CallScreenAvatar {
        if (call != null && !getCallsApi().isConference) {
            val contact = mContacts.get(call.callId)
            if (contact != null) {
                val avatar = contact.avatar
                if (avatar != Avatar.None
                        && call.state != CallInfo.ECallState.ENDED
                        && getSettings().getBool(ESetting.ContactImage)) {
                    if (avatar is Avatar.Uri) {
                        return CallScreenAvatar.Uri(avatar.uri)
                    }
                    return CallScreenAvatar.Bitmap((avatar as Avatar.Bitmap).bitmap)
                }
            }
        }
        // Without a usable contact avatar, tablets show default_avatar and phones show
        // company_avatar.
        return if (AndroidUtils.Screen.isTablet(context)) {
            CallScreenAvatar.ResourceDrawable(R.drawable.default_avatar)
        } else {
            CallScreenAvatar.ResourceDrawable(R.drawable.company_avatar)
        }
    }

    /**
     * Returns the cached lookup result only when CallerIdContactsMatching is on; no lookup is
     * started here.
     */
    private fun getCallContact(call: CallInfo?): FindContactResult? {
        if (call == null)

            return null
        if (!getSettings().getBool(ESetting.CallerIdContactsMatching)) {
            return null
        }
        return mContacts.get(call.callId)
    }

    /**
     * Branch order decides the name: a collab conference call shows the conference title, a bare
     * collab connection or conference shows nothing, a single or incoming call shows the contact
     * or remote name, and no call or an ended call shows the call ended text.
     */
    protected fun getCallDisplayName(call: CallInfo?): String? {
        val conference = getCollaborationController().monitoredConference
        if (call != null && call.isVccsCall && isCollabCall() && conference != null) {
            // Falls back to the remote display string while the conference details are not yet
            // known.
            return if (conference.details != null) conference.details.title else call.remoteDisplayString
        } else if (isCollabConnectionAvailable() && (call == null || call.isConference)) {
            return ""
        } else if (call != null && (!getCallsApi().isConference || call.state == CallInfo.ECallState.INCOMING)) {
            // Call from registered contact.
            val contact = getCallContact(call)
            var displayString = if (contact != null) contact.displayName else null
            val hasDisplayName = (displayString != null && displayString.trim { it <= ' ' }
                    .length > 0)
            if (hasDisplayName) {
                if (getSettings().getBool(ESetting.ShowNumberInNotification)) {
                    val remoteUri = SipAddressUtils.unSipify(call.remoteUri)
                    val presentedUri =
                        if (getSettings().getBool(ESetting.ShowUriDomain)) remoteUri else SipAddressUtils.removeDomain(
                            remoteUri
                        )
                    // Example: when removeDomain gives 1001 and the contact name is Reception, the
                    // result is the presented URI, a space and Reception; a contact named
                    // Reception 1001 already contains the number and is returned unchanged.
                    if (!displayString!!.contains(SipAddressUtils.removeDomain(remoteUri))) {
                        displayString = "$presentedUri $displayString"
                    }
                }
                return displayString
            }
            // Without a contact name the remote display string gets the same optional URI prefix,
            // again skipped when it already contains the domainless URI.
            if (getSettings().getBool(ESetting.ShowNumberInNotification)) {
                val remoteUri = SipAddressUtils.unSipify(call.remoteUri)
                val presentedUri =
                    if (getSettings().getBool(ESetting.ShowUriDomain)) remoteUri else SipAddressUtils.removeDomain(
                        remoteUri
                    )
                displayString =
                    if (!call.remoteDisplayString.contains(SipAddressUtils.removeDomain(remoteUri))) "$presentedUri ${call.remoteDisplayString}" else call.remoteDisplayString
            } else {
                displayString = call.remoteDisplayString
            }
            return displayString
        } else if (call == null || call.state == CallInfo.ECallState.ENDED) {
            return getString(R.string.tCallEndedH1)
        } else {
            return ""
        }
    }

    /**
     * Builds the contact screen arguments for the matched contact type; voicemail is reported
     * through CrashInDebug and, like a conference or a missing contact, yields null.
     */
    private fun getContactBundleToDisplay(call: CallInfo?): Bundle? {
        if (call != null && !getCallsApi().isConference) {
            val contact = getCallContact(call)
            if (contact != null) {
                if (contact is FindContactResult.Xmpp) {
                    val extras = Bundle()
                    extras.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", contact.buddy.buddyKey)
                    return extras
                } else if (contact is FindContactResult.Ldap) {
                    return ContactDisplayScreen.bundleForLdapContact(contact.ldapContact)
                } else if (contact is FindContactResult.Genband) {
                    val uniqueIdentifier = contact.friendDataObject.uniqueIdentifier
                    return ContactDisplayScreen.bundleForGenbandContact(uniqueIdentifier ?: "")
                } else if (contact is FindContactResult.LocalContact) {
                    return ContactDisplayScreen.bundleForAndroidContact(contact.contact)
                } else if (contact is FindContactResult.VoiceMail) {
                    CrashInDebug.with("AbstractCallPresenter", "Can't display voice mail.")
                }
            }
        }
        return null
    }

    /**
     * Only XMPP contacts and local contacts with a SIP buddy can be chatted with; the bundle
     * carries the conversation type and a one-item BUDDY_IDS list, and every other case returns
     * null.
     */
    private fun getInCallChatBundle(call: CallInfo?): Bundle? {
        val chatBundle = Bundle()
        if (call != null && !getCallsApi().isConference) {
            val contact = getCallContact(call)
            if (contact != null) {
                when (contact) {
                    is FindContactResult.Xmpp -> {
                        chatBundle.putInt("CONVERSATION_TYPE", ChatType.XMPP.typeId)
                        val buddyKeys = ArrayList<String?>()
                        val buddyKey = BuddyKeyUtils.getNewBuddyKey(contact.buddy as Buddy)
                        buddyKeys.add(buddyKey)
                        chatBundle.putStringArrayList("BUDDY_IDS", buddyKeys)
                        return chatBundle
                    }
                    is FindContactResult.LocalContact -> {
                        val sipBuddy = contact.sipBuddy
                        if (sipBuddy != null) {
                            chatBundle.putInt("CONVERSATION_TYPE", ChatType.SIP.typeId)
                            val buddyKeys = ArrayList<String?>()
                            val buddyKey = BuddyKeyUtils.getNewBuddyKey(sipBuddy as Buddy)
                            buddyKeys.add(buddyKey)
                            chatBundle.putStringArrayList("BUDDY_IDS", buddyKeys)
                            return chatBundle
                        }
                    }
                    else -> {}
                }
            }
        }
        return null
    }

    /**
     * Checks whatever the contact from find contact by number and name operation
     * is a Buddy or not
     */
    protected fun isCallContactBuddy(call: CallInfo?): Boolean {
        if (call != null) {
            @Suppress("UNCHECKED_CAST")
            val contact = (findContactByNumberAndName as Function2<Any?, Any?, FindContactResult?>)
                .invoke(call.searchData, call.remoteDisplayName)
            if (contact != null) {
                when (contact) {
                    is FindContactResult.Xmpp -> return true
                    is FindContactResult.LocalContact -> return (contact as FindContactResult.LocalContact).sipBuddy != null
                    is FindContactResult.VoiceMail, is FindContactResult.Ldap, is FindContactResult.Genband -> return false
                }
            }
        }
        return false
    }

    fun getCallContactBundle(): Bundle? {
        return getContactBundleToDisplay(getActiveCall())
    }

    /**
     * An incoming non-conference call takes precedence, then the conference chat of a collab call,
     * then the active call's contact.
     */
    fun getInCallChatBundle(): Bundle? {
        val inComingCallInfo = getIncomingCall()
        return if (inComingCallInfo != null && !inComingCallInfo.isVccsCall) {
            getInCallChatBundle(inComingCallInfo)
        } else if (isCollabCall()) {
            val confChatInfo = getCollaborationController().conferenceChatInfo
            confChatInfo?.toBundle()
        } else {
            getInCallChatBundle(getActiveCall())
        }
    }

    /**
     * Order matters: the refresh and lookup use the new call, the remote surface is destroyed only
     * when the previous call was not a conference call, and mLastWasCollab is overwritten last so
     * the check still sees the previous call.
     */
    open fun onActiveCallChanged(newActiveCall: CallInfo) {
        debug("Active call changed: $newActiveCall")
        lastActiveCallId = newActiveCall.callId
        lastIsVideo = newActiveCall.isVideo
        updateAllViewProperties(true)
        updateContact(newActiveCall)
        if (!mLastWasCollab)
            getVideoController().destroyRemoteVideoSurface()
        fireOnViewPropertiesUpdated(R.id.remote_video_surface)

        mLastWasCollab = getCollaborationController().isConferenceCall(lastActiveCallId)
    }

    open fun onCallUpdated(call: CallInfo) {
        debug("Call updated: $call")
        // Example: an ACTIVE video call on local hold gives false, and a resumed ACTIVE video call
        // gives true again while callsApi reports video enabled.
        lastIsVideo = ((CallInfo.ECallState.ACTIVE == call.state)
                && !call.isLocalHold && !call.isRemoteHold
                && !call.isConference && getCallsApi().isVideoEnabled && call.isVideo)

        // When a collab call drops video while screenshare runs, tablets maximize the screenshare
        // container and phones make sure the screenshare preview is visible, so the screen is not
        // left empty.
        if (this.isCollabCall() && call.isVideo.not() && getCollaborationController().isScreenshareActive) {
            if (AndroidUtils.Screen.isTablet(getContext())){
                getViewProperties(MediaPreview.VIDEO_REMOTE.previewContainerId).setMaximized(false)
                getViewProperties(MediaPreview.SCREENSHARE.previewContainerId).setMaximized(true)
                getSettings().set(ESetting.ScreenSharePreviewVisible, true)
            }else {
                if (!isMediaPreviewVisible(MediaPreview.SCREENSHARE)) {
                    toggleMediaPreviewVisibility(MediaPreview.SCREENSHARE)
                }
            }
        }

        // No immediate mute view refresh is needed because updateAllViewProperties below
        // recomputes those views.
        notifyVccsMuteStateChanged(false)

        if (shouldShowCollabCallStatus()) {
            val conference = getCollaborationController().monitoredConference
            // A guest waiting in a moderated conference that has not started gets WAIT_FOR_HOST.
            if (conference != null && conference.isGuestAccess) {
                mCollabCallStatus = CollabCallStatus.WAIT_FOR_HOST
            }
        }

        // The contact is looked up again on each update, which cancels any lookup still running
        // for this call.
        updateContact(call)

        updateAllViewProperties(true)
        // REQUEST_DTMF fires for voicemail calls and custom quick start calls that need DTMF, but
        // not while the call is on local hold.
        if (shouldShowDtmf(call) && !call.isLocalHold) {
            firePresenterEvent(Events.REQUEST_DTMF)
        }
        if (isVideoRejected(call)) {
            firePresenterEvent(Events.NOTIFICATION, getString(R.string.tVideoNotAvailable))
        }
        if (call.state == CallInfo.ECallState.ACTIVE) {
            firePresenterEvent(Events.CALL_ACCEPTED)
        }

        if (call.isRemoteHold) {
            firePresenterEvent(Events.REMOTE_HELD)
        }
    }

    /**
     * A new call gets its contact lookup first so the display name can fill in after the full
     * refresh below.
     */
    open fun onNewCall(newCall: CallInfo, first: Boolean) {
        updateContact(newCall)

        if (shouldShowCollabCallStatus()) {
            mCollabCallStatus = CollabCallStatus.WAIT_FOR_HOST
        }

        updateAllViewProperties(true)
        if (newCall.state === CallInfo.ECallState.INCOMING) {
            debug("Incoming call (" + (if (!first) "not " else "") + "first): " + newCall)
        } else if (newCall.state == CallInfo.ECallState.OUTGOING) {
            debug("Outgoing call (" + (if (!first) "not " else "") + "first): " + newCall)
            // A second outgoing call started while an incoming call is still ringing raises
            // OVERLAPPING_OUTGOING_CALL so the view can resolve the conflict.
            if (!first && getIncomingCall() != null) {
                firePresenterEvent(Events.OVERLAPPING_OUTGOING_CALL)
            }
        }
    }

    /**
     * True only for a participant who is not the host in a moderated conference with a conference
     * call that is not live yet and has no moderator present; without collab availability it is
     * always false.
     */
    private fun shouldShowCollabCallStatus(): Boolean {
        val isCollabAvailable: Boolean = getCollaborationController().isCollabAvailable()
        if (!isCollabAvailable) {
            return false
        }
        val conference = getCollaborationController().monitoredConference
        return (conference != null && (getCollaborationController().hasConferenceCall()
                && !getCollaborationController().isConferenceLive && conference.isModerated && !conference.isHost) && !ParticipantManager.hasModerators)
    }

    /**
     * Pending lookups for the ended call are cancelled, while its cached contact stays in
     * mContacts until a new lookup or onDestroy clears it.
     */
    open fun onCallEnded(endedCall: CallInfo, last: Boolean) {
        debug("Call ended (" + (if (last) "" else "not ") + "last): " + endedCall)
        cancelContactUpdates(endedCall.callId)
        if (getCollaborationController().isConferenceCall(endedCall.callId)) {
            markParticipantChangesSeen()
        }
        if (shouldShowCollabCallStatus()) {
            // Ending a call while a waiting non-host participant would see the overlay turns it to
            // CLOSED, except that WAIT_FOR_HOST and KICKED keep their own message.
            if (mCollabCallStatus != CollabCallStatus.WAIT_FOR_HOST && mCollabCallStatus != CollabCallStatus.KICKED) {
                mCollabCallStatus = CollabCallStatus.CLOSED
            }
        }
        updateAllViewProperties(true)
        // The last ending call goes through finalizeWork, which may keep the collab overlay;
        // otherwise CALL_ENDED lets the view react while other calls remain.
        if (last) {
            finalizeWork()
        } else {
            firePresenterEvent(Events.CALL_ENDED)
        }
    }

    /**
     * The mute flag is used only for the debug log; the views read the current mute state
     * themselves.
     */
    fun onInputChanged(microphoneIsMuted: Boolean) {
        val config = ClientConfig.get()
        if (config.isDebugMode) {
            debug("Media info changed: microphoneIsMuted $microphoneIsMuted")
        }
        updateMuteViewProperties()
        notifyVccsMuteStateChanged(true)
    }

    /**
     * Every view that shows or depends on the output device is refreshed, including mute views,
     * since the speaker mute indicators depend on the selected output.
     */
    fun onOutputChanged(output: EPhoneAudioOutput) {
        val config = ClientConfig.get()
        if (config.isDebugMode) {
            debug("Output is $output")
        }
        updateViewPropertiesAndNotify(R.id.output_button)
        updateViewPropertiesAndNotify(R.id.speaker_muted)
        updateViewPropertiesAndNotify(R.id.overlay_button_speaker_mute)
        updateViewPropertiesAndNotify(R.id.overlay_output_button)
        updateViewPropertiesAndNotify(R.id.overlay_speaker_muted)
        updateMuteViewProperties()
        notifyVccsMuteStateChanged(true)
    }

    private fun onDeviceOrientationChanged(orientation: VideoData.EOrientation) {
        debug("Device orientation changed (" + orientation.name + ")")
        // The orientation is sent as degrees from getDegrees(false).
        firePresenterEvent(Events.DEVICE_ORIENTATION_CHANGED, orientation.getDegrees(false))
    }

    protected fun onCaptureDevicesListUpdated() {
        debug("Capture devices list updated")
        updateAllViewProperties(true)
    }

    fun onCallRecordingStatusChanged() {
        updateRecordingViewProperties()
        debug("Call recording status changed!")
    }

    /**
     * Counts raw output devices, which can exceed supportedOutputDevices.size when several devices
     * map to the same EAudioOutput.
     */
    fun countOutputDevices(): Int {
        return phoneCtrl.getAvailableOutputDevices().size
    }

    val activeOutputDevice: EAudioOutput
        get() = EAudioOutput.findByMediaInfo(phoneCtrl.getOutputDevice())

    /**
     * The EnumSet drops duplicates, so two media devices that map to the same EAudioOutput appear
     * once.
     */
    val supportedOutputDevices: EnumSet<EAudioOutput>
        get() {
            val readyDevices = phoneCtrl.getAvailableOutputDevices()
            val supportedDevice: EnumSet<EAudioOutput> = EnumSet.noneOf(EAudioOutput::class.java)
            for (device in readyDevices) {
                supportedDevice.add(EAudioOutput.findByMediaInfo(device))
            }
            return supportedDevice
        }

    /**
     * Picks the output icon from the supported device set: one device gives its plain icon, two
     * devices including the speaker give a plain toggle icon, and any other set gives the spinner
     * icon of the active device.
     */
    private fun getAudioOutputIcon(): DrawableAndContentDescription {
            val supportedDevices = supportedOutputDevices
            val hasSpeaker = supportedDevices.contains(EAudioOutput.SPEAKER)
            val drawable = DrawableAndContentDescription()

            if (supportedDevices.isEmpty()) {
                return drawable
            }

            when {
                supportedDevices.size == 1 -> {
                    // With a single device the icon is dark grey unless a call is OUTGOING or
                    // ACTIVE; during such a call it uses ColorCallText when the speaker is muted
                    // and ColorSelection otherwise.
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
                    val firstSupportedDevice = supportedDevices.iterator().next()
                    drawable.drawable = firstSupportedDevice.loadPlainIcon(
                        context,
                        color,
                        BriaGraph.coloring,
                        settings
                    )
                    drawable.contentDescription = getString(firstSupportedDevice.getContentDescription())
                }

                supportedDevices.size == 2 && hasSpeaker -> {
                    val device = activeOutputDevice
                    // ColorSelection marks speaker output in use and not muted; any other device,
                    // or a muted speaker, uses ColorCallText.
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
                            BriaGraph.coloring,
                            settings
                        )
                        drawable.drawable = icon
                        drawable.contentDescription = getString(device.getContentDescription())
                    } else {
                        val icon = device.loadPlainIcon(
                            context,
                            deviceEsetting,
                            BriaGraph.coloring,
                            settings
                        )
                        drawable.drawable = icon
                        drawable.contentDescription = getString(device.getContentDescription())
                    }
                }

                else -> {
                    // Three or more devices, or two without a speaker, show the active device with
                    // the spinner icon to signal a device picker.
                    val device = activeOutputDevice
                    val deviceIcon = device.loadSpinnerIcon(
                        context,
                        ESetting.ColorCallText,
                        BriaGraph.coloring,
                        settings
                    )
                    drawable.drawable = deviceIcon
                    drawable.contentDescription = getString(device.getContentDescription())
                }
            }

            return drawable
        }

    /**
     * With a collab connection but no conference call yet, or when the overlay must be kept, the
     * screen stays open and NO_CALLS is not sent; otherwise the view is told there are no calls
     * and in-call notifications are removed.
     */
    protected fun finalizeWork() {
        if (isCollabConnectionAvailable() && !collaborationController.hasConferenceCall()
            || collaborationController.shouldKeepCollabOverlayScreen()
        ) {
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
            firePresenterEvent(Events.NO_CALLS)
            notificationInCall.removeNotifications()
        }
    }

    private fun shouldShowDtmf(callInfo: CallInfo): Boolean {
        return isActiveVoicemailCall(callInfo) ||
                AbstractCallPresenterHelper.isActiveCallToOneOfCustomQuickStartItemsWithDtmf(callInfo)
    }


    /**
     * The primary account's VMNumber must match the remote user exactly, and only an ACTIVE call
     * counts.
     */
    private fun isActiveVoicemailCall(callInfo: CallInfo): Boolean {
        return accounts.getPrimaryAccount() != null
                && callInfo.getState() == CallInfo.ECallState.ACTIVE
                && accounts.getPrimaryAccount()!!.getStr(EAccountSetting.VMNumber).toString() == callInfo.getRemoteUser()
    }

    /**
     * Chat needs both the IMPS feature and IM presence enabled in settings.
     */
    protected fun isChatEnabled(): Boolean {
        val isFeatureEnabled = settings.getBool(ESetting.FeatureImps)
        val isPresenceEnabled = settings.getBool(ESetting.ImPresence)
        return isFeatureEnabled && isPresenceEnabled
    }

    protected fun hasActiveChatAccounts(): Boolean {
        return !accounts.getAccounts(AccountsFilter.ACTIVE_IM).isEmpty()
    }

    protected fun hasChatAccounts(): Boolean {
        return !imAccounts.isEmpty()
    }

    val imAccounts: MutableList<Account>
        get() = accounts.getAccounts(AbstractCallPresenterImAccountFilter)

    /**
     * Video options need an ACTIVE, unheld, non-conference call, video enabled in the calls API,
     * and a call whose video was not rejected.
     */
    protected fun canUseVideoOptions(): Boolean {
        val call = activeCall
        return (call != null
                && call.getState() == CallInfo.ECallState.ACTIVE
                && !call.isLocalHold()
                && !call.isRemoteHold()
                && !call.isConference()
                && callsApi.isVideoEnabled()
                && !isVideoRejected(call))
    }

    /**
     * Video needs both the user setting and the feature flag.
     */
    fun isVideoEnabled(): Boolean {
        return settings.getBool(ESetting.VideoEnabled) && settings.getBool(ESetting.FeatureVideo)
    }

    /**
     * Checks whether the active call is the conference call; without collab availability or an
     * active call it is false.
     */
    val isCollabCall: Boolean
        get() {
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
        val self = ParticipantManager.self
        // Requires a collab call, a known self participant and a callStatus equal to 0.
        return isCollabCall && self != null && self.callStatus == 0
    }

    val isPinRequired: Boolean
        get() {
            val conference = collaborationController.getMonitoredConference()
            return conference != null && conference.getPinRequired()
        }

    fun isActiveCall(): Boolean {
        return activeCall != null
    }

    /**
     * Outside collab calls the toggle is always allowed; in a collab call it is allowed without
     * conference details, for the host, for an unhosted conference, for a live conference, or when
     * overrun minutes are above zero and the toggle was already enabled.
     */
    private fun shouldEnableVideoToggle(enableMute: Boolean): Boolean {
        val monitoredConf = collaborationController.getMonitoredConference()
        val confDetails = monitoredConf?.details
        
        // Example: a participant in a hosted, not yet live conference with
        // noModeratorOverrunMinutes 0 gets false, so the send video toggle is disabled until the
        // conference goes live.
        val isLeader = confDetails == null || monitoredConf!!.isHost() || !confDetails.hosted // Video toggle disabled on minibar and full screen for participants
                ||
                (collaborationController.isConferenceLive() 
                    // 0 disables overlapping
                    || confDetails.noModeratorOverrunMinutes > 0 && enableMute)

        return !isCollabCall || isLeader
    }

    /**
     * Preview visibility is kept in settings, so it persists beyond this presenter.
     */
    fun isMediaPreviewVisible(previewType: MediaPreview): Boolean {
        return when (previewType) {
            MediaPreview.VIDEO_LOCAL -> settings.getBool(ESetting.VideoLocalPreviewVisible)
            MediaPreview.VIDEO_REMOTE -> settings.getBool(ESetting.VideoRemotePreviewVisible)
            MediaPreview.SCREENSHARE -> settings.getBool(ESetting.ScreenSharePreviewVisible)
        }
    }

    /**
     * Flips the preview's setting and refreshes its toggle, preview, container and the media
     * switch ids, so the change persists in settings and shows at once.
     */
    fun toggleMediaPreviewVisibility(previewType: MediaPreview) {
        val isVisible = settings.getBool(previewType.getSetting())
        settings.set(previewType.getSetting(), !isVisible)

        updateViewProperties(previewType.getToggleButtonId())
        updateViewProperties(previewType.getMediaPreviewId())
        updateViewProperties(previewType.getPreviewContainerId())
        updateViewProperties(R.id.video_screen_vccs_media_switch)
        updateViewProperties(R.id.video_screen_vccs_media_switch_image)
        updateViewProperties(R.id.video_screen_screenshare_zoom_switch)
        updateViewProperties(R.id.video_screen_screenshare_zoom_switch_image)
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

    /**
     * Refreshes every conference mute view, including the overlay mute button, so both mute
     * layouts pick up the new MuteRoulette icons together.
     */
    private fun updateVccsMuteViewProperties() {
        updateViewProperties(R.id.button_mute_vccs_container)
        updateViewProperties(R.id.button_mute_vccs_icon)
        updateViewProperties(R.id.button_mute_vccs_overlay)
        updateViewProperties(R.id.button_video_mute_vccs_container)
        updateViewProperties(R.id.button_video_mute_vccs_icon)
        updateViewProperties(R.id.button_video_mute_vccs_overlay)
        updateViewProperties(R.id.overlay_button_mute_vccs)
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

    /**
     * Includes the picture in picture screenshare ids so the small window follows screenshare
     * changes as well.
     */
    private fun updateScreenshareViewProperties() {
        updateViewProperties(R.id.video_screen_screenshare_container)
        updateViewProperties(R.id.video_screen_screenshare)
        updateViewProperties(R.id.pip_call_screen_share_container)
        updateViewProperties(R.id.pip_screen_screenshare)
        updateViewProperties(R.id.call_screen_screenshare_toggle)
        updateViewProperties(R.id.video_screen_vccs_media_switch)
        updateViewProperties(R.id.video_screen_vccs_media_switch_image)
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

    /**
     * Refreshes toggle, container and surface for both local and remote video after a maximize
     * change.
     */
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

    /**
     * Recomputes the mute icons only when collab is available and the monitored conference has
     * details; otherwise mVccsMuteInfo keeps its previous value. Passing false skips the view
     * refresh when the caller refreshes all views afterwards.
     */
    private fun notifyVccsMuteStateChanged(triggerUpdate: Boolean) {
        val conf = collaborationController.getMonitoredConference()
        if (collaborationController.isCollabAvailable() && conf != null && conf.getDetails() != null) {
            val localReq = isMicMuted()
            val networkState = collaborationController.isNetworkMuted()
            val muteLocked = conf.getDetails()!!.getMuteLocked()
            mVccsMuteInfo = mMuteRoulette!!.onMuteStateChanged(localReq, networkState, muteLocked)

            if (triggerUpdate) {
                updateVccsMuteViewProperties()
            }
        }
    }

    /**
     * Replaces the stored delta rather than adding to it; callers that accumulate add the old
     * values themselves.
     */
    private fun setVccsParticipantIndicators(participantsAdded: Int, participantsRemoved: Int) {
        mVccsParticipantsCountDelta = Pair.create(participantsAdded, participantsRemoved)
        updateViewProperties(R.id.activity_vccs_minibar_part_added)
        updateViewProperties(R.id.activity_vccs_minibar_part_removed)
        fireOnViewPropertiesUpdated(
            R.id.activity_vccs_minibar_part_added,
            R.id.activity_vccs_minibar_part_removed
        )
    }

    /**
     * Refreshes the call and conference recording indicators after recording state or permission
     * changes.
     */
    private fun updateRecordingViewProperties() {
        updateViewProperties(R.id.call_screen_recording_icon)
        updateViewProperties(R.id.call_screen_recording_icon_outer)
        updateViewProperties(R.id.call_screen_recording_icon_layout)
        updateViewProperties(R.id.button_call_record_vccs_container)
        updateViewProperties(R.id.button_call_record_vccs_inner)
        updateViewProperties(R.id.button_call_record_vccs_outer)
        fireOnViewPropertiesUpdated(
            R.id.call_screen_recording_icon,
            R.id.call_screen_recording_icon_outer,
            R.id.call_screen_recording_icon_layout,
            R.id.button_call_record_vccs_container,
            R.id.button_call_record_vccs_inner
        )
    }

    /**
     * Refreshes every collab toolbar entry, since moderator status, recording, locking and floor
     * state can change together.
     */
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

    /**
     * The container is updated first because its rule may rewrite mCollabCallStatus, which the
     * icon, title, subtitle and overlay buttons read next.
     */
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

    /**
     * Refreshes every control whose visibility depends on screenshare zoom, so zooming in or out
     * hides or shows them in one event.
     */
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
        // An empty result array comes from an interrupted request and is ignored.
        if (grantResults.isEmpty()) {
            return
        }
        // For the recording requests any denied permission sends CALL_RECORD_PERMISSION_MISSING;
        // if all are granted recording starts here, marking the collab recording flag too when
        // collab is available.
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
        // For request code 113, the code the mute actions pass, the result is also handed to
        // phoneCtrl and the first grant result decides the mute state: granted unmutes, denied
        // keeps the microphone muted.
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

    /**
     * Cancelling the explanation dialog is treated like a denial for the recording and microphone
     * requests.
     */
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

    /**
     * Mute changes need an active call and the RECORD_AUDIO permission; without permission the
     * request is made and the mute state is set later in onRequestPermissionsResult.
     */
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

    /**
     * Same as toggleMute but without requiring an active call, so it also works on the collab
     * status overlay before a conference call exists.
     */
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

    /**
     * Only ever mutes; an already muted microphone is left as is, and a missing permission
     * triggers the same request as toggleMute.
     */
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

    /**
     * Resumes a call on local hold and holds any other active call; nothing happens without an
     * active call.
     */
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

    /**
     * False without an active call.
     */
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

    /**
     * Returns whether this was the only call, measured before hangup; with no active call nothing
     * is hung up but the count still decides the result.
     */
    fun hangupActiveCall(): Boolean {
        val isLastCall = callsApi.calls.size == 1
        val activeCall = callsApi.activeCall
        activeCall?.let {
            callsApi.hangup(it.callId)
        }
        return isLastCall
    }

    /**
     * Same as hangupActiveCall but ends the most important call, which may be an incoming or
     * outgoing one.
     */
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

    /**
     * An audio call is upgraded with startVideo; in a video call the camera capture is toggled
     * instead.
     */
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

    /**
     * Sends the DTMF string provisioned in ProvisioningPresetDtmf on the current call.
     */
    fun sendCustomPresetDtmf() {
        val dtmfNumber: String = settings.getStr(ESetting.ProvisioningPresetDtmf)
        sendDtmf(dtmfNumber)
    }

    fun sendDtmf(signal: String) {
        callsApi.sendDtmf(signal)
    }

    /**
     * In a collab call activeCall!! holds because isCollabCall is true only with an active call;
     * local recording there also needs the controller's approval, a self callStatus of 0 and both
     * recording settings.
     */
    fun isRecordingPossible(): Boolean {
        if (isCollabCall) {
            val activeCall = activeCall!!
            if (!collaborationController.isRecordingPossible(activeCall.callId)) {
                return false
            }
            val self = ParticipantManager.self
            val isHost = self != null && self.callStatus == 0

            val collabRecordingEnabled = settings.getBool(ESetting.FeatureCallRecording) &&
                    settings.getBool(ESetting.CollaborationRecordingEnabled)

            // Local recording is not offered when network recording is available
            return isHost && collabRecordingEnabled && !isNetworkRecordingPossible

        } else {
            val currentCall = callsApi.activeCall

            // Outside collab calls recording needs the phone controller's recording support and an
            // active call in the calls API.
            return phoneCtrl.callRecordingEnabled() && currentCall != null
        }
    }

    /**
     * Network recording needs the collab recording setting and a monitored conference that reports
     * a DropBox.
     */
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

    /**
     * Recording menu entries need both the general recording check and the phone controller's
     * start or stop possibility.
     */
    val startRecordingMenuItemVisible: Boolean
        get() = isRecordingPossible() && canStartRecording()

    val stopRecordingMenuItemVisible: Boolean
        get() = isRecordingPossible() && canStopRecording()

    fun canStopRecording(): Boolean {
        return phoneCtrl.isTurnOffRecordingPossible
    }

    /**
     * Asks for RECORD_AUDIO and WRITE_EXTERNAL_STORAGE under code 108 when either is missing;
     * recording then starts in onRequestPermissionsResult instead of here.
     */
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
            // A plain call records locally; a conference call records locally only when its
            // conference has no DropBox, and otherwise nothing starts here.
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

    /**
     * Clears the collab recording flag before stopping so the indicators refreshed afterwards read
     * the final state.
     */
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

    /**
     * The name falls back from the display name to the remote user to the unknown status string,
     * so the reminder always gets non-empty text.
     */
    fun scheduleCallReminder() {
        if (incomingCall == null) {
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
        // Without BUDDY_IDS the message is dropped silently, while a missing INPUT_TEXT throws
        // through !!; a missing CONVERSATION_TYPE reads as 0 from the Bundle.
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

    /**
     * Transfer is off without an active call, in a conference, in a collab call, or when
     * DisableCallTransfer is set; subclasses may widen the rule.
     */
    open fun isTransferDisabled(): Boolean {
        return activeCall == null || callsApi.isConference || isCollabCall || settings.getBool(
            ESetting.DisableCallTransfer
        )
    }

    val isTransferEnabled: Boolean get() = !isTransferDisabled()

    val blindTransferMenuItemVisible
        get() = isTransferEnabled && canTransferBlind()

    /**
     * Blind transfer needs the transfer GUI element enabled and exactly one call.
     */
    fun canTransferBlind(): Boolean {
        val isBlindTransferGUIEnabled =
            ClientConfig.get().getGuiVisibility(EGuiElement.CallControlTransfer) == EGuiVisibility.Enabled
        return isBlindTransferGUIEnabled && callsApi.calls.size == 1
    }

    val transferAttendedMenuItemVisible
        get() = isTransferEnabled && canTransferAttended()

    /**
     * Attended transfer needs exactly two calls on the same account with the transfer GUI element
     * enabled.
     */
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

    /**
     * A DTMF star code goes to the phone controller's active call, and is dropped without one;
     * otherwise a new call is placed unless the limit is reached. Example: MaxCallsAllowed 2 with
     * 2 calls shows SHOW_MAX_CALLS_REACHED_DIALOG instead of dialing.
     */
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

    /**
     * Ties each media preview to its visibility setting, toggle button, preview view and
     * container, which isMediaPreviewVisible, toggleMediaPreviewVisibility and the maximize logic
     * look up.
     */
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
         * Example: VIDEO_LOCAL gives KEY_MEDIA_PREVIEW_VIDEO_LOCAL.
         */
        val key: String
            get() = "KEY_MEDIA_PREVIEW_${name.uppercase()}"

        // Getter forms the callers use
        @JvmName("settingFn") fun getSetting(): ESetting = setting
        @JvmName("toggleButtonIdFn") fun getToggleButtonId(): Int = toggleButtonId
        @JvmName("mediaPreviewIdFn") fun getMediaPreviewId(): Int = mediaPreviewId
        @JvmName("previewContainerIdFn") fun getPreviewContainerId(): Int = previewContainerId
        @JvmName("keyFn") fun getKey(): String = key
    }

    /**
     * Each collab status carries the icon, title and subtitle resources the overlay views display.
     */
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
         * Falls back to Resources.getDrawable when ContextCompat returns null.
         */
        fun getIcon(context: Context): Drawable =
            ContextCompat.getDrawable(context, mIconId) ?: context.resources.getDrawable(mIconId, null)

        fun getTitle(context: Context): String = context.getString(mTitleId)
        fun getSubtitle(context: Context): String = context.getString(mSubtitleId)
    }

    /**
     * Parking needs an active call and exactly one call; the about-to-park flag is set on the
     * phone controller before any transfer or call starts.
     */
    fun parkCall() {
        if (activeCall == null || callsApi.calls.size != 1) return

        phoneCtrl.setAboutToCallPark(true)

        val callParkExtension = settings.getStr(ESetting.CallParkExtension)
        val stripDash = settings.getBool(ESetting.StripDash)
        val parkMode = settings.getInt(ESetting.CallParkMode)
        // The extension is normalized first, and parking proceeds only when the result is a valid
        // user name or phone number.
        val parkLocation = PhoneNumberUtils.getCompletelyGoodPhoneNumber(callParkExtension, stripDash)
        if (Validator.isValidUserName(parkLocation) || Validator.isValidPhoneNumber(parkLocation)) {
            firePresenterEvent(
                Events.SHOW_TOAST,
                getString(R.string.tCallParkingAt) + " " + settings.getStr(ESetting.CallParkLocation)
            )
            // Mode 0 transfers the active call to the park extension, modes 1 and 2 place a call to it
            if (parkMode == 0) {
                // When mode 0 cannot transfer the call, the park flag is cleared and a toast
                // explains why.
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

    /**
     * Microphone changes are allowed only with an active call.
     */
    private fun isMicChangeAllowed(): Boolean {
        return activeCall != null
    }

    /**
     * A missing RECORD_AUDIO permission counts as muted, so the mute buttons show muted until the
     * permission is granted.
     */
    private fun isMicMuted(): Boolean {
        val hasMicrophonePermission = PermissionHandler.checkPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        )
        return phoneCtrl.isMicrophoneMuted || !hasMicrophonePermission
    }

    /**
     * A rejected video request leaves the call as audio; canUseVideoOptions turns video controls
     * off and onCallUpdated shows tVideoNotAvailable.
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
     * Setting the floor sends the conference's socketParticipantNumber; clearing it, or missing
     * conference details, sends -1.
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
     * Only an incoming call can be sent to voicemail; without one the request is just logged.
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
     * MuteRoulette turns the click into new icons and decides whether the local microphone mute,
     * the network mute, or both change, using the current mic state, network mute and muteLocked
     * flag.
     */
    fun changeVccsMuteState() {
        val currentConf = collaborationController.getMonitoredConference()
        if (currentConf != null && currentConf.details != null) {
            val micMuted = isMicMuted()
            val networkMuted = collaborationController.isNetworkMuted()
            val muteLocked = currentConf.details!!.muteLocked
            mVccsMuteInfo = mMuteRoulette!!.onMuteClicked(micMuted, networkMuted, muteLocked)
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
     * Collects the ids of every registered view that passes the updated filter and fires one
     * event, skipping the event when nothing changed.
     */
    protected fun fireAllViewPropertiesUpdated() {
        val updatedViews = Observable.fromIterable(mViewPropertiesMap.entries)
            .map(AbstractCallPresenterFireAllViewPropertiesMapper)
            .filter(AbstractCallPresenterFireAllUpdatedViewFilter)
            .map(AbstractCallPresenterFireAllViewIdMapper)
            .toList()
            .blockingGet()
        if (!updatedViews.isEmpty()) {
            firePresenterEvent(Events.VIEW_PROPERTIES_UPDATED, updatedViews)
        }
    }

    private fun fireOnViewPropertiesUpdated(vararg viewIds: Int) = fireOnViewPropertiesUpdated(viewIds.toTypedArray())

    /**
     * Unlike the bulk method this fires even when the filtered list is empty.
     */
    private fun fireOnViewPropertiesUpdated(viewIds: Array<Int>) {
        val updatedViews = Observable.fromIterable(viewIds.toList())
            .map(this::getViewProperties)
            .filter(AbstractCallPresenterFireOnUpdatedRealViewFilter)
            .map(AbstractCallPresenterFireOnViewIdMapper)
            .toList()
            .blockingGet()
        firePresenterEvent(Events.VIEW_PROPERTIES_UPDATED, updatedViews)
    }

    /**
     * Fires only when the single view is registered and reports updated.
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
     * Clearing both counts hides the added and removed minibar indicators.
     */
    open fun markParticipantChangesSeen() {
        setVccsParticipantIndicators(0, 0)
    }

    /**
     * Base presenters never ask the view to hang up the active call; subclasses can override.
     */
    open fun shouldHangupActiveCall(): Boolean {
        return false
    }

    /**
     * Text and visibility for the collab chat unread badge.
     */
    class UnreadImIndicatorData {
        var text: String? = null
        var isVisible = false
    }

    /**
     * Maps the conference chat info to its room address, switches to the unread count of the
     * latest room, and debounces bursts by 100 ms on the computation scheduler before building the
     * badge data.
     */
    val unreadImIndicatorObservable: Observable<UnreadImIndicatorData>
        get() = collaborationController
            .collabXmppChatInfoObservable
            .map(AbstractCallPresenterChatRoomJidMapper)
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { chatAddress: String? ->
                imData.chatRepo.getFlowableUnreadMessageCount(chatAddress!!)
            }
            .debounce(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map { unreadCount: Int ->
                val data = UnreadImIndicatorData()
                // Example: 3 unread in a collab call shows 3, 12 shows 9+, and 0 or a non-collab
                // call hides the badge; a visible badge also fires UI_NOTIFICATION_REQUIRED from
                // the computation thread.
                if (isCollabCall && unreadCount > 0) {
                    data.text =
                        if (unreadCount < 10) unreadCount.toString() else "9+"
                    data.isVisible = true
                    firePresenterEvent(Events.UI_NOTIFICATION_REQUIRED)
                } else {
                    data.text = ""
                    data.isVisible = false
                }
                data
            }
            .toObservable()
}
