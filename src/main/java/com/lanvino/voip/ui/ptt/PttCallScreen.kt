/*
 * Runs the push-to-talk call screen. It turns holds and releases on the mic button into session
 * engage and disengage calls. It also renders the main text, status text, mic images, mute icon
 * and two-way call button from the presenter's session observables. Subscriptions made in onStart
 * go into mStartStopDisposables, while the audio-output subscription lives from construction until
 * onDestroy. Dialogs are requested by integer id through showDialog and built in createDialog.
 * onStop marks the screen hidden, may post an in-call notification and releases any soft-tap
 * engagement, so the screen never keeps transmitting while stopped.
 */
package com.lanvino.voip.ui.ptt

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.PttCoordinatorScreenLayoutBinding
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.glide.GlideApp
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.permission.showManageOverlayPermissionActivity
import com.lanvino.common.pushtotalk.PttConnectionStatus
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.PttIdentity
import com.lanvino.common.pushtotalk.PttTouchEventListenerToHoldRelease
import com.lanvino.common.pushtotalk.PttVolumeSlider
import com.lanvino.common.pushtotalk.mapForMicButton
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

private const val TAG = "PttCallScreen"

/**
 * The screen is its own coordinator: every navigation call lands in the single inner Navigation
 * instance, so this screen never moves to another screen itself.
 */
class PttCallScreen : AbstractScreen<PttCallPresenter, PttCoordinatorScreenLayoutBinding>(),
    ICoordinator {
    /**
     * Dialog ids passed to showDialog and matched by value in createDialog, so the three values
     * must stay distinct.
     */
    private val MUTE_DIALOG = 1
    private val MISSING_DRAW_OVER_APPS_DIALOG = 2
    private val AUDIO_DEVICE_CHOICE = 3

    private val mNavigation = Navigation()

    /**
     * These getters read BriaGraph on every access instead of caching the instance in a field.
     */
    private val permissionChecker
        get() = BriaGraph.permissionChecker

    private val pushToTalk
        get() = BriaGraph.pushToTalk

    private val pttService
        get() = BriaGraph.pttService

    private val phoneCtrl get() = BriaGraph.phoneCtrl

    /**
     * Built at construction, but it needs onCreate with the status image and then onStart with the
     * start/stop disposables before it does any work.
     */
    private val pttConnectionStatus = PttConnectionStatus(
        PttCallScreenStringLookup(BriaGraph),
        pushToTalk,
        pttService
    )

    /**
     * Dragging only logs; the presenter receives a volume only through adjusted, so intermediate
     * positions never reach it.
     */
    private val volumeSliderCallback = object : PttVolumeSlider.Callback {
        override fun adjusting(volumeZeroToOne: Float) {
            Log.inDebug(TAG, "Adjusting ptt volume: $volumeZeroToOne")
        }

        override fun adjusted(volumeZeroToOne: Float) {
            Log.d(TAG, "Adjusted ptt volume to: $volumeZeroToOne")
            presenter.volumeAdjustedBySlider(volumeZeroToOne)
        }
    }

    /**
     * View getters read the binding on each access, so they are usable only after the layout has
     * been inflated.
     */
    private val moreSettings get() = binding.pttCoordinatorSettings.root

    private val mMainText get() = binding.pttCoordinatorTextContainer.pttCoordinatorMainText

    private val mSubText get() = binding.pttCoordinatorTextContainer.pttCoordinatorStatus

    private val mPttButton: ImageView get() = binding.pttCoordinatorMicContainer.pttCoordinatorMicButton

    private val micHalo: ImageView get() = binding.pttCoordinatorMicContainer.pttCoordinatorMicHalo

    private val muteButton get() = binding.pttCoordinatorControlsContainer.pttCoordinatorMute

    internal val twoWayCall get() = binding.pttCoordinatorControlsContainer.pttCoordinatorTwoWayCall

    private val mPttClose: Button get() = binding.pttCoordinatorEndBroadcast.pttCoordinatorEndBroadcast

    private val pttCallHead get() = binding.pttCoordinatorControlsContainer.pttCoordinatorCallHead

    /**
     * Held in a field so the observer given to attachWeakObserver in onCreate stays reachable for
     * as long as the screen exists.
     */
    private val mCloseDialogObserver = PttCallScreenCloseDialogObserver(this)

    private val volumeSlider get() = binding.pttCoordinatorVolumeSlider

    /**
     * Subscribed once at construction, not per start, and disposed in onDestroy. The 100 ms
     * debounce collapses bursts of output-device changes: changes at 0, 40 and 90 ms give one
     * slider refresh about 100 ms after the last one, delivered on the main thread.
     */
    private val userAudioOutputDisposable = BriaGraph
        .pttAudioDevice.deviceSelectedByUserChanged
        .debounce(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            updateVolumeSliderFromAudioManager()
        }, PttCallScreenUserAudioOutputErrorHandler
        )

    override fun getPresenterClass(): Class<PttCallPresenter> {
        return PttCallPresenter::class.java
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        Log.d(TAG, "OnPresenterEvent $event")
    }

    /**
     * Each call makes a new proxy around the same mNavigation, so state lives in the Navigation
     * and not in the proxy.
     */
    override fun flow(): INavigationFlow.NavigationProxy {
        return INavigationFlow.NavigationProxy(mNavigation)
    }

    override fun flow2(): INavigationFlow {
        return mNavigation
    }

    /**
     * Same proxy as flow(), with the given bundle, possibly null, attached.
     */
    override fun flow(bundle: Bundle?): INavigationFlow.NavigationProxy {
        val proxy = flow()
        return proxy.withBundle(bundle)
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
        PttCoordinatorScreenLayoutBinding.inflate(inflater)

    /**
     * goBack reports that nothing was popped and goUp reports success, and replacing the top
     * delegates to goTo.
     */
    inner class Navigation : INavigationFlow {
        override fun goTo(screenEnum: IScreenEnum, bundle: Bundle?) {
            TODO()
        }

        override fun goBack(bundle: Bundle?): Boolean {
            return false
        }

        override fun goToReplaceTop(screenEnum: IScreenEnum, bundle: Bundle?) {
            goTo(screenEnum, bundle)
        }

        override fun goUp(bundle: Bundle?): Boolean {
            return true
        }

    }

    /**
     * A fresh set holding only this screen's own descriptor.
     */
    override fun getVisibleScreens(): Set<IScreenEnum> {
        val visibleScreens = HashSet<IScreenEnum>()
        visibleScreens.add(mDescriptor)
        return visibleScreens
    }

    /**
     * Maps each session to a pair of visibility and text. A channel shows its channelId and a
     * one-to-one session shows the peer's display name, with a fallback to the username. No
     * session gives (false, "").
     */
    private fun getMainTextObservable() = presenter.pttConversations
        .getSessionObservable()
        .map {
            when (it) {
                is PttConversations.PttSession.Some ->
                    when (it.sessionKind) {
                        is PttConversations.PttSession.Some.SessionKind.Channel ->
                            true to it.sessionKind.channelId
                        is PttConversations.PttSession.Some.SessionKind.OneToOne ->
                            true to getCallerNameForDisplay(it.sessionKind.identity)
                    }
                PttConversations.PttSession.None -> false to ""
            }

        }

    /**
     * Maps each session to a pair of visibility and status text. No session and every tentative
     * session, channel or one-to-one, keep the status hidden; only ongoing sessions can show text.
     */
    private fun getSubTextObservable() = presenter.pttConversations
        .getSessionObservable()
        .map {
            when (it) {
                is PttConversations.PttSession.None ->
                    false to ""
                is PttConversations.PttSession.Some.Tentative -> {
                    when(it.sessionKind){
                        is PttConversations.PttSession.Some.SessionKind.Channel ->
                            false to ""
                        is PttConversations.PttSession.Some.SessionKind.OneToOne ->
                            false to ""
                    }
                }
                is PttConversations.PttSession.Some.Ongoing -> {
                    // Idle hides the status, Initiated shows connecting, and Active and Talking
                    // depend on who holds the floor.
                    when (it.state) {
                        PttConversations.PttSession.Some.Ongoing.State.Idle ->
                            false to ""
                        PttConversations.PttSession.Some.Ongoing.State.Initiated ->
                            true to activity.getString(R.string.tPttConnecting)
                        // In the Active state, outgoing prompts the user to press and hold, and
                        // incoming names the talker. If both displayName and username are empty,
                        // the name is "" and the status is hidden instead of showing a sentence
                        // without a name.
                        PttConversations.PttSession.Some.Ongoing.State.Active ->
                            when (it.direction) {
                                is PttConversations.PttSession.Some.Ongoing.Direction.Outgoing ->
                                    true to activity.getString(R.string.tPttPressAndHoldToTalk)
                                is PttConversations.PttSession.Some.Ongoing.Direction.Incoming ->
                                    getCallerNameForDisplay(it.direction.identity).let { name ->
                                        if (name.isNotEmpty()) {
                                            true to activity.getString(R.string.tPttUserIsTalking, name)
                                        } else {
                                            false to ""
                                        }
                                    }
                            }
                        // In the Talking state, outgoing tells the local user to speak, and
                        // incoming uses the same rule as Active, including hiding the status when
                        // no name is available.
                        PttConversations.PttSession.Some.Ongoing.State.Talking -> when (it.direction) {
                            PttConversations.PttSession.Some.Ongoing.Direction.Outgoing ->
                                true to activity.getString(R.string.tPttSpeakNow)
                            is PttConversations.PttSession.Some.Ongoing.Direction.Incoming -> {
                                getCallerNameForDisplay(it.direction.identity).let { name ->
                                    if (name.isNotEmpty()) {
                                        true to activity.getString(R.string.tPttUserIsTalking, name)
                                    } else {
                                        false to ""
                                    }
                                }
                            }
                        }
                        // Ending shows the disconnecting text whatever the direction.
                        PttConversations.PttSession.Some.Ongoing.State.Ending ->
                            true to activity.getString(R.string.tPttDisconnecting)
                    }
                }
            }
        }

    /**
     * Wires listeners once per creation. The slider callback is assigned before the first refresh,
     * and the PTT activity is reported visible here as well as in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        moreSettings.onClick {
            Log.d(TAG, "Settings button pressed.")
            showDialog(AUDIO_DEVICE_CHOICE)
        }

        volumeSlider.callback = volumeSliderCallback
        updateVolumeSliderFromAudioManager()

        // The status image is looked up in mLayout by id rather than through the binding.
        pttConnectionStatus.onCreate(mLayout.findViewById(R.id.ptt_connection_status_image))

        presenter.pttCallHead.notifyPttActivityVisible(true)
        presenter.pttConversations.getCloseDialogObservable().attachWeakObserver(mCloseDialogObserver)

        // The listener turns raw touches into Hold and Release events, which handleTouch maps to
        // tapHold and tapRelease.
        mPttButton.setOnTouchListener(PttTouchEventListenerToHoldRelease {
            handleTouch(it)
        })

        // blockingFirst reads the current session on the main thread. The tap is ignored while the
        // local user is talking. If already muted, one tap unmutes; otherwise the mute choices
        // dialog opens instead of muting at once.
        muteButton.onClick {
            Log.d(TAG, "Mute button pressed.")
            val sessionInfo = presenter.pttConversations.getSessionObservable()
                .blockingFirst()
            if (sessionInfo.isLocalUserTalking()) {
                Log.w(TAG, "Outgoing and talking. Let's ignore this tap.")
                return@onClick
            }
            if (presenter.pttMute.isMuted()) {
                presenter.pttMute.unmute()
            } else {
                showDialog(MUTE_DIALOG)
            }
        }
        // The activity is finished before the session is terminated, so the screen goes away even
        // if termination takes time.
        mPttClose.onClick {
            Log.d(TAG, "Close button pressed.")
            finishActivity()
            presenter.pttConversations.terminateSession()
        }
        // Same talking guard as the mute button; minimizing is refused while the local user holds
        // the floor.
        pttCallHead.onClick {
            Log.d(TAG, "Minimize button pressed.")
            val sessionInfo = presenter.pttConversations.getSessionObservable()
                .blockingFirst()
            if (sessionInfo.isLocalUserTalking()) {
                Log.w(TAG, "Outgoing and talking. Let's ignore this tap.")
                return@onClick
            }
            showCallHead()
        }
    }

    /**
     * Hold engages and Release disengages the soft-tap session; the when covers both event types.
     */
    private fun handleTouch(event: PttTouchEventListenerToHoldRelease.Event) {
        when (event) {
            PttTouchEventListenerToHoldRelease.Event.Hold -> {
                tapHold()
            }
            PttTouchEventListenerToHoldRelease.Event.Release -> {
                tapRelease()
            }
        }.ensure
    }

    /**
     * Every subscription below goes into mStartStopDisposables, so it lasts only until the
     * matching stop.
     */
    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)

        pttConnectionStatus.onStart(mStartStopDisposables)
        presenter.onStart()
        presenter.pttCallHead.notifyPttActivityVisible(true)

        // Mic-button mapping runs on the computation scheduler because it resolves buddies and
        // contacts. Only the image assignment returns to the main thread.
        presenter.pttConversations.getSessionObservable()
            .observeOn(Schedulers.computation())
            .map {
                it.mapForMicButton(presenter.xmppBuddies, PttCallScreenContactFinder(BriaGraph))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    it.assignImagesToButtons(micHalo, mPttButton, GlideApp.with(activity as FragmentActivity))
                }, PttCallScreenMicButtonErrorHandler
            ).addTo(mStartStopDisposables)

        getMainTextObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // INVISIBLE rather than GONE keeps the layout space, so the other views do not
                    // shift when the text toggles. The contentDescription mirrors the text, and
                    // the accessibility event makes the change announced.
                    mMainText.visibility = if (it.first) View.VISIBLE else View.INVISIBLE
                    mMainText.text = it.second
                    mMainText.contentDescription = it.second
                    mMainText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
                }, PttCallScreenMainTextErrorHandler
            ).addTo(mStartStopDisposables)

        getSubTextObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    mSubText.visibility = if (it.first) View.VISIBLE else View.INVISIBLE
                    mSubText.text = it.second
                    mSubText.contentDescription = it.second
                    mSubText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
                }, PttCallScreenSubTextErrorHandler
            ).addTo(mStartStopDisposables)

        // Mute visibility is sampled once per start and not observed.
        setVisible(muteButton, presenter.isMuteAllowed())

        // Call-head button visibility, unlike mute visibility, follows the presenter's observable
        // for the whole started period.
        presenter.getCallHeadsButtonVisible().subscribeOnStart(mStartStopDisposables) {
            setVisible(pttCallHead, it)
        }

        presenter.pttMute.isMutedObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    muteButton.setImageResource(if (it) {
                        R.drawable.ic_ptt_toolbar_muted
                    } else {
                        R.drawable.ic_ptt_toolbar_mute
                    })
                }, PttCallScreenMuteIconErrorHandler
            ).addTo(mStartStopDisposables)

        presenter.getSipUriForTwoWayCall()
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                PttCallScreenTwoWayCallButtonUpdater(this),
                PttCallScreenTwoWayCallErrorHandler
            ).addTo(mStartStopDisposables)

        // Refreshes the slider on every start to pick up volume changes made while the screen was
        // stopped.
        updateVolumeSliderFromAudioManager()
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.rippleOnTouchUnbounded(moreSettings, ESetting.ColorSelection)
    }

    /**
     * When call heads cannot be shown and a session is active, a notification is posted instead,
     * labelled with whatever the main text currently shows. A soft-tap engagement still in
     * progress is then released, so stopping mid-hold does not leave the session engaged.
     */
    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)
        presenter.pttCallHead.notifyPttActivityVisible(false)

        val sessionInfo = presenter.pttConversations.getSessionObservable().blockingFirst()
        Log.d(TAG, "ptt session is active " + sessionInfo.isPttSessionActive())
        if (!pushToTalk.canShowCallHeads && sessionInfo.isPttSessionActive()) {
            BriaGraph.notificationPtt.showInCallNotification(mMainText.text.toString())
        }

        Log.d(TAG, "onStop")
        if (presenter.pttConversations.userEngagementForm == PttConversations.UserEngagementForm.SoftTap) {
            presenter.pttConversations.handleUserDisengaged(PttConversations.UserEngagementForm.SoftTap)
        }
    }

    /**
     * When goBack reports false, this activity is finished and MainActivity is started in its
     * place. The event is always reported as consumed.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        if (!flow().goBack()) {
            activity.finish()
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
        return true
    }

    /**
     * finishAndRemoveTask finishes the activity and also removes its task from the recents list.
     */
    internal fun finishActivity() {
        Log.d(TAG, "Hide ptt screen")
        activity.finishAndRemoveTask()
    }

    /**
     * Release always disengages the soft-tap form, even if the matching hold was turned into a
     * permission request.
     */
    private fun tapRelease() {
        Log.d(TAG, "tapRelease")
        presenter.pttConversations.handleUserDisengaged(
            PttConversations.UserEngagementForm.SoftTap
        )
    }

    /**
     * Without RECORD_AUDIO, the press only requests the permission and never engages, so the user
     * must press again after granting.
     */
    private fun tapHold() {
        Log.d(TAG, "tapHold")

        if (!PermissionHandler.checkPermission(
                activity,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            Log.d(TAG, "Microphone permission is missing.")
            requestPermission(
                Manifest.permission.RECORD_AUDIO,
                302,
                getString(R.string.tMicrophonePermission)
            )
        } else {
            presenter.pttConversations.handleUserEngaged(
                PttConversations.UserEngagementForm.SoftTap
            )
        }
    }

    /**
     * A blank display name, empty or whitespace only, falls back to the username. For example,
     * displayName " " with username "u1" gives "u1".
     */
    private fun getCallerNameForDisplay(identity: PttIdentity) =
        if (identity.displayName.isNotBlank()) {
            identity
                .displayName
        } else {
            identity.username
        }

    /**
     * The two PTT ids host screens inside ScreenHolderDialog, and the overlay id builds a plain
     * AlertDialog. Unknown ids go to the superclass, and the result may be null.
     */
    override fun createDialog(dialogId: Int, bundle: Bundle?): Dialog? {
        return when (dialogId) {
            MUTE_DIALOG -> ScreenHolderDialog.builder(activity)
                .screen(EPttScreenList.PTT_MUTE_CHOICES)
                .style(8)
                .bundle(bundle)
                .build()
            AUDIO_DEVICE_CHOICE -> ScreenHolderDialog.builder(activity)
                .screen(EPttScreenList.PTT_AUDIO_DEVICE_CHOICE)
                .style(8)
                .bundle(bundle)
                .build()
            // Grant opens the overlay settings with request code 4, which onActivityResult checks
            // when the user returns.
            MISSING_DRAW_OVER_APPS_DIALOG -> AlertDialog.Builder(activity)
                .setMessage(getString(R.string.tPttDrawOverOtherAppsPermissionIsMissing))
                .setCancelable(true)
                .setPositiveButton(R.string.tGrant)
                { _, _ ->
                    showManageOverlayPermissionActivity(
                        activity,
                        4
                    )
                }
                .setNegativeButton(R.string.tDismiss, PttCallScreenNoOpClickListener)
                .create()
            else -> {
                super.createDialog(dialogId, bundle)
            }
        }
    }

    /**
     * With overlay permission the screen simply finishes; without it the user is asked to grant it
     * first.
     */
    private fun showCallHead() {
        if (permissionChecker.specialPermissions.canDrawOverlays())
            finishActivity()
        else
            showDialog(MISSING_DRAW_OVER_APPS_DIALOG)
    }

    /**
     * The result code is not consulted. Overlay permission is re-read directly, and if it is
     * granted the screen finishes, the same as the direct path in showCallHead.
     */
    override fun onActivityResult(parentActivity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(parentActivity, requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")
        when (requestCode) {
            4 -> {
                if (permissionChecker.specialPermissions.canDrawOverlays()) {
                    // the permission has been granted
                    Log.d(TAG, "Granted.")
                    finishActivity()
                } else {
                    Log.d(TAG, "Still not available.")
                    // the permission has been denied
                }
            }
        }
    }

    /**
     * Disposes the subscription made at construction, which onStop does not cover.
     */
    override fun onDestroy(isFinishing: Boolean) {
        super.onDestroy(isFinishing)
        userAudioOutputDisposable.dispose()
    }

    /**
     * Pushes the presenter's current volume, on a 0 to 1 scale, into the slider without going
     * through the slider callback.
     */
    private fun updateVolumeSliderFromAudioManager() {
        volumeSlider.setVolumeZeroToOne(presenter.getVolumeZeroToOneForSlider())
    }

    /**
     * Volume keys refresh the slider and return false, leaving the key unconsumed; all other keys
     * go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                Log.d(TAG, "onKey volume Up/Down clicked")
                updateVolumeSliderFromAudioManager()
                false
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun getIntentHandler(): AbstractIntentHandler? = null
    override fun getTitle(): String = ""

    /**
     * Only request code 120 is handled. The any() check guards the read of grantResults[0]. The
     * result is forwarded to phoneCtrl, and a toast follows when the first entry is not granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.any() && requestCode == 120) {
            phoneCtrl.microphonePermissionResult(requestCode, permissions, grantResults)

            // If result is not granted, toast is triggered.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return
            } else {
                toastLong(R.string.tPermissionMicrophone)
            }
        }
    }
}
