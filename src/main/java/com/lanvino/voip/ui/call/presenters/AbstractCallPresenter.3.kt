package com.lanvino.voip.ui.call.presenters

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.collection.SparseArrayCompat
import androidx.core.util.Pair
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.CallReminders
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.ICollaborationObserver
import com.lanvino.common.controller.collaboration.utils.MuteRoulette
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.IPhoneCtrlObserver
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.video.IVideoCtrlObserver
import com.lanvino.common.controller.video.VideoController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.notification.NotificationInCall
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KFunction

abstract class AbstractCallPresenter : AbstractPresenter() {
	protected var lastIsVideo = false
		private set
	private var mCallsApi: CallsApiImpl? = null
	private lateinit var mContactOperations: SparseArrayCompat<Disposable>
	private var mLastWasCollab = false
	private lateinit var mMuteRoulette: MuteRoulette
	protected var mScreenShareZoomActive = false
	private val mViewPropertiesMap: MutableMap<Int, ViewProperties> = ConcurrentHashMap()
	internal var mContacts = SparseArrayCompat<FindContactResult>()
	protected var lastActiveCallId = -1
		private set
	internal var mVccsParticipantsCountDelta: Pair<Int, Int>? = null
	protected var mCollabCallStatus: CollabCallStatus
	private val mCollabListener: ICollaborationObserver
	private val mPhoneCtrlListener: IPhoneCtrlObserver
	private val mCallsApiListener: ICallsApiListener
	private val mVideoControllerListener: IVideoCtrlObserver
	private val mBuddyListener: Buddies.IObserver

	override fun onCreate() {
		super.onCreate()

		// A kicked participant or a locked room keeps the overlay screen, so the status is
		// restored before any listener can report a newer one.
		if (collaborationController.shouldKeepCollabOverlayScreen()) {
			mCollabCallStatus = if (collaborationController.isParticipantKicked) CollabCallStatus.KICKED else CollabCallStatus.LOCKED
		}

		mContacts = SparseArrayCompat()
		mContactOperations = SparseArrayCompat()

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
		BriaGraph.buddies.observable.attachWeakObserver(mBuddyListener)

		// The calls API is kept in a field so onDestroy removes the listener from the same
		// instance it was added to, even if phoneCtrl.callsApi later returns another one.
		mCallsApi = phoneCtrl.callsApi
		mCallsApi?.addListener(mCallsApiListener)
		phoneCtrl.observable.attachWeakObserver(mPhoneCtrlListener)
		videoController.observable.attachWeakObserver(mVideoControllerListener)

		// The snapshot of the active call seeds lastActiveCallId, lastIsVideo and mLastWasCollab;
		// with no active call they keep their defaults (-1, false, false).
		val activeCall = activeCall
		if (activeCall != null) {
			lastActiveCallId = activeCall.callId
			lastIsVideo = activeCall.isVideo
			mLastWasCollab = collaborationController.isConferenceCall(lastActiveCallId)
		}

		// The listener callback is invoked directly because a collab chat that started before this
		// presenter existed produces no event of its own.
		if (isCollabChatAvailable) {
			mCollabListener.onCollabChatStarted()
		}
	}

	override fun onSubscribe() {
		super.onSubscribe()

		// Pushes the current VCCS mute state to the newly subscribed view before any conference
		// checks, so it never shows a stale icon.
		notifyVccsMuteStateChanged(true)

		// Entering CONNECTING here covers a collab conference whose connection exists but whose
		// call has not started; mute-on-join settings are applied only in this state.
		if (isCollabConnectionAvailable && !isCollabCall && isCollabStatusConnecting) {
			mCollabCallStatus = CollabCallStatus.CONNECTING
			if (settings.getBool(ESetting.ConferenceMuteMicOnJoin)) {
				setCollabMute()
				// The state is sent a second time because setCollabMute just changed it.
				notifyVccsMuteStateChanged(true)
			}
			// Speaker mute on join applies only with at most two output devices and no wired
			// headset, so audio is not muted when the user already has a private route.
			if (settings.getBool(ESetting.ConferenceMuteSpeakerOnJoin)
					&& phoneCtrl.availableOutputDevices.size <= 2 // Is there headset or speaker?
					&& phoneCtrl.phoneAudioOutput !== EPhoneAudioOutput.eWiredHeadset) // Is headset plugged?
			{
				Log.d(TAG, "mute speaker on starting collab conference")
				phoneCtrl.muteSpeaker(true)
			}
		}

		updateAllViewProperties(true)

		// With no call left there is nothing to show, so the presenter finishes its work instead
		// of resolving a contact.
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

	override fun onDestroy() {
		super.onDestroy()

		collaborationController.observable.detachObserver(mCollabListener)
		BriaGraph.buddies.observable.detachObserver(mBuddyListener)
		// This is non-null only after onCreate; destroying a presenter that was never created
		// throws here.
		mCallsApi!!.removeListener(mCallsApiListener)
		phoneCtrl.observable.detachObserver(mPhoneCtrlListener)
		videoController.observable.detachObserver(mVideoControllerListener)

		// Pending contact lookups are cancelled before the cache is cleared, so a late result
		// cannot repopulate it.
		cancelAllContactUpdates()
		mContacts.clear()
	}

	private val chatApi: ChatApi get() = BriaGraph.chatApi
	private val imData: ImData get() = BriaGraph.imData
	private val collaborationController: CollaborationController get() = BriaGraph.collaborationController
	private val videoController: VideoController get() = BriaGraph.videoController
	private val settings: ISettings<ESetting> get() = BriaGraph.settings as ISettings<ESetting>
	private val accounts: IAccounts get() = BriaGraph.accounts
	private val phoneCtrl: PhoneController get() = BriaGraph.phoneCtrl
	private val notificationInCall: NotificationInCall get() = BriaGraph.notificationInCall
	private val callReminders: CallReminders get() = BriaGraph.callReminders
	private val findContactByNumberAndName: KFunction<FindContactResult> get() = AbstractCallPresenterFindContactByNumberAndNameClosure(BriaGraph)
	private val guiVisibilityStore: GuiVisibilityStore get() = BriaGraph.guiVisibilityStore

	protected val callsApi: CallsApiImpl
		get() = mCallsApi!!

	protected open val mostImportantCall: CallInfo?
		get() = callsApi.mostImportantCall

	protected open val activeCall: CallInfo?
		get() = callsApi.activeCall

	protected val incomingCall: CallInfo?
		get() = callsApi.incomingCall

	protected val outgoingCall: CallInfo?
		get() = callsApi.outgoingCall

	/**
	 * Both video flags are required: a video call whose remote side is not sending counts as not
	 * showing remote video.
	 */
	val isActiveRemoteVideo: Boolean
		get() = activeCall != null && activeCall!!.isVideo && activeCall!!.isReceivingVideo

	val isPipFeatureEnabled: Boolean
		get() = settings.getBool(ESetting.FeaturePictureInPictureMode)

	val isPipPermissionGranted: Boolean
		get() {
			// The picture-in-picture app-op exists only from Android O on; earlier versions and
			// every failure path report false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val ops = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
				val packageManager = context.packageManager ?: return false
				val applicationContext = context.applicationContext
				val packageName = applicationContext.packageName
				try {
					return ops.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, packageManager.getPackageUid(packageName,
							PackageManager.GET_META_DATA), packageName) == AppOpsManager.MODE_ALLOWED
				} catch (e: PackageManager.NameNotFoundException) {
					// A missing own package is unexpected, so it crashes in debug builds and
					// yields false otherwise.
					CrashInDebug.with(TAG, e)
				}

			}
			return false
		}

	/**
	 * The presenter may go only once no calls of any kind remain.
	 */
	fun canDestroyPresenter(): Boolean {
		return callsApi.calls.isEmpty()
	}

	fun canDismissDialogs(): Boolean {
		// When calls remain, activeCall is assumed non-null; if only an incoming or outgoing call
		// exists this throws.
		return canDestroyPresenter() || activeCall!!.state != CallInfo.ECallState.ACTIVE
	}

	open fun getScreenshareZoomActive(): Boolean {
		return mScreenShareZoomActive
	}

	open fun setScreenshareZoomActive(zoomActive: Boolean) {
		mScreenShareZoomActive = zoomActive
	}

	fun getViewProperties(viewId: Int): ViewProperties {
		// Unknown view ids get a fresh placeholder marked artificial, which is never stored in the
		// map.
		return mViewPropertiesMap[viewId] ?: ViewProperties(viewId).apply { setArtificial(true) }
	}

	open fun initializeViewProperties(viewProperties: List<ViewProperties>) {
		// The map is filled only on the first call; later calls keep the existing entries and only
		// recompute them.
		if (mViewPropertiesMap.isEmpty()) {
			for (view in viewProperties) {
				if (mViewPropertiesMap[view.viewId] === null) {
					mViewPropertiesMap[view.viewId] = view
				}
			}
		}
		// Properties are refreshed without firing an event because the caller just supplied the
		// views.
		updateAllViewProperties(false)
	}

	fun requestViewPropertiesUpdate(vararg viewIds: Int) {
		val updatedIds = LinkedList<Int>()
		for (viewId in viewIds) {
			updateViewProperties(viewId)
			updatedIds.add(viewId)
		}
		// Listeners receive the ids in the order they were requested, duplicates included.
		fireOnViewPropertiesUpdated(updatedIds.toTypedArray())
	}

	private fun updateAllViewProperties(fireEvent: Boolean) {
		// The map is concurrent, so iterating it here while other threads update entries does not
		// throw; blockingForEach runs every update before the event fires.
		Observable.fromIterable(mViewPropertiesMap.entries)
				.map(AbstractCallPresenterUpdateAllViewPropertiesClosure)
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
		private const val TAG = "AbstractCallPresenter"
	}
}
