/*
 * Binds a call screen to its presenter: presenter events become toasts, dialog changes and view
 * updates, and button clicks become presenter calls or moves to other screens. Views get their
 * appearance from the ViewProperties the presenter keeps. onCreate gives the presenter one entry
 * per injected view, onStart pushes every entry to its view and then subscribes, and later
 * VIEW_PROPERTIES_UPDATED events carry the ids to push again. Declining a call goes through
 * decline, then an optional reminder dialog, then finishDeclineAction, which hangs up and may
 * close the task. Video surfaces come from the presenter, are cached here and are moved into
 * containers that subclasses provide.
 */
package com.lanvino.voip.ui.call.screens

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.viewbinding.ViewBinding
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.settings.branding.EVideoRenderingMode
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.helpers.QuickRensponseActive
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.helpers.ViewProperties
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter
import com.lanvino.voip.ui.main.MainActivity
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.rendator.sdk.android.VideoRenderGLES20
import io.reactivex.Observable
import android.os.Parcelable

/**
 * Subclasses supply the video containers by overriding getLocalVideoContainer and
 * getRemoteVideoContainer; the defaults return null, so video setup configures the surfaces but
 * attaches nothing.
 */
abstract class AbstractCallScreen<Presenter : AbstractCallPresenter, Binding : ViewBinding> : AbstractScreen<Presenter, Binding>() {

    companion object {
        private const val TAG = "AbstractCallScreen"

        // Dialogs
        protected const val DIALOG_REMIND_PROMPT = 13_631_489
        /**
         * These ids, together with DIALOG_REMIND_PROMPT, are what createDialog switches on and
         * what showDialog and dismissDialog take, so each must stay distinct from the others and
         * from the ids the base screen handles.
         */
        protected const val DIALOG_MAX_NUM_OF_CALLS_REACHED = 13_631_491
        protected const val DIALOG_COLLAB_VIDEO_SETTINGS = 13_631_490
        protected const val DIALOG_COLLAB_VIDEO_RESOLUTION = 13_631_492

        // Flags
        const val SCREEN_SHARE_ZOOM_ACTIVE = "SCREEN_SHARE_ZOOM_ACTIVE"
    }

    /**
     * Filled only by setupLocalVideoSurface and setupRemoteVideoSurface; the orientation setters
     * and the protected getters read them and do nothing useful while they are null.
     */
    private var mLocalVideoSurface: VideoRenderGLES20? = null
    private var mRemoteVideoSurface: VideoRenderGLES20? = null

    /**
     * The getter builds a new preparer on every read, and the result is called like a function on
     * a popup to fill it with audio device entries before it is shown.
     */
    private val prepareAudioDeviceSelectionPopup: (PopupMenu) -> Unit
        get() = AbstractCallScreenAudioDevicePopupPreparer(BriaGraph)

    /**
     * Events that match no branch are ignored; comparison is by reference on the event type.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        when {
            event.type === AbstractCallPresenter.Events.SHOW_TOAST -> {
                // Null event data becomes an empty toast text rather than the string "null".
                val toastMsg = event.data?.toString() ?: ""
                toastLong(toastMsg)
            }
            event.type === AbstractCallPresenter.Events.CALL_RECORD_PERMISSION_MISSING -> {
                toastLong(R.string.tAudioRecordPermissionMissingText)
            }
            // Both events close the dialog with id 14536705, the same one that onNewMessage closes
            // when a quick response arrives.
            event.type === AbstractCallPresenter.Events.OVERLAPPING_OUTGOING_CALL || event.type === AbstractCallPresenter.Events.CALL_ENDED -> {
                dismissDialog(14536705)
            }
            event.type === AbstractCallPresenter.Events.CALL_ACCEPTED -> {
                // Once the call is accepted, neither the decline reminder nor dialog 14536705
                // applies, so both are closed.
                dismissDialog(DIALOG_REMIND_PROMPT)
                dismissDialog(14536705)
            }
            event.type === AbstractCallPresenter.Events.VIEW_PROPERTIES_UPDATED -> {
                // The data is read as a list of view ids; repeated ids are applied only once by
                // the list overload of applyViewProperties.
                val args = event.data as List<Int>
                applyViewProperties(args)
            }
            event.type === AbstractCallPresenter.Events.DEVICE_ORIENTATION_CHANGED -> {
                // Only the remote surface is touched, and its rotation is reset to 0 whatever the
                // new orientation is.
                setRemoteVideoOrientation()
            }
            event.type === AbstractCallPresenter.Events.SHOW_MAX_CALLS_REACHED_DIALOG -> {
                showDialog(DIALOG_MAX_NUM_OF_CALLS_REACHED)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must happen before onStart, whose applyViewProperties looks up
        // presenter.getViewProperties for every injected id.
        presenter.initializeViewProperties(getInitialViewProperties())
    }

    /**
     * Builds one ViewProperties per injected view, in injection order; with no injected views the
     * list is empty. Subclasses may override it to add or change entries.
     */
    protected open fun getInitialViewProperties(): MutableList<ViewProperties> {
            val viewProperties: MutableList<ViewProperties> = ArrayList<ViewProperties>()
            val injectedViews: List<View> = getInjectedViews()

            // Initialize view-properties.
            for (injectedView in injectedViews) {
                viewProperties.add(ViewProperties(injectedView))
            }
            return viewProperties
        }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)

        // Apply initial view-properties.
        applyViewProperties(getInjectedViewIds() as List<Int>)
        // Stored state is pushed to the views before subscribing, so events that arrive after
        // subscribe are applied on top of it; onStop undoes the subscription.
        presenter.subscribe(this)
    }

    /**
     * After recoloring, the new drawable or text color is written back into the presenter's
     * properties and reapplied, so later applyViewProperties calls keep the recolored look. Views
     * that are neither ImageView nor TextView are skipped.
     */
    override fun onRecolorComplete() {
        super.onRecolorComplete()
        for (view in getInjectedViews()) {
            when (view) {
                is ImageView -> {
                    presenter.getViewProperties(view.getId()).setImageInstance(view.getDrawable())
                    applyViewProperties(view.getId())
                }
                is TextView -> {
                    presenter.getViewProperties(view.getId()).setTextColor(view.getCurrentTextColor())
                    applyViewProperties(view.getId())
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Base handling runs first; ids with no branch below get no call-specific handling.
        super.onClick(v)
        when (v.id) {
            R.id.add_call_button -> coordinator.flow().goTo(ECallScreenList.ADD_CALL)
            R.id.button_hold -> {
                // The hold button flips its own visual state right away, and only when it is a
                // TwoStateImageView; the presenter then toggles the actual hold.
                if (v is TwoStateImageView) v.isActive = !v.isActive
                presenter.toggleHold()
            }
            R.id.button_mute, R.id.button_video_mute -> presenter.toggleMute()
            R.id.button_mute_vccs_container, R.id.button_video_mute_vccs_container -> presenter.changeVccsMuteState()
            R.id.call_screen_camera_front_back -> presenter.swapCamera()
            R.id.call_screen_contact_button -> {
                val data = presenter.getCallContactBundle()
                // With no contact bundle nothing is launched, and CrashInDebug reports the click
                // instead.
                if (data != null) {
                    // MainActivity is started with a custom action string and the contact extras,
                    // which it reads to show the contact.
                    val startMain = Intent(activity as Context, MainActivity::class.java)
                    startMain.action = "INTENT_ACTION_SHOW_CONTACT"
                    startMain.putExtras(data)

                    // Launch the main view to display the contact
                    Log.d(TAG, "Starting main activity, current activity: $activity")
                    activity.startActivity(startMain)
                } else {
                    CrashInDebug.with(
                        getName(),
                        "Clicked on 'view contact' button, but no contact available.."
                    )
                }
            }
            R.id.call_screen_hangup, R.id.video_screen_hangup -> {
                val canDestroy: Boolean
                // The presenter decides whether to end only the active call or to hang up; the
                // task is finished only when the chosen method returns true.
                canDestroy = if (presenter.shouldHangupActiveCall()) presenter.hangupActiveCall() else presenter.hangup()
                if (canDestroy) {
                    activity.finishAndRemoveTask()
                }
            }
            R.id.call_screen_send_video_toggle -> presenter.toggleSendVideo()
            R.id.call_screen_voice_mail -> presenter.dispositionSendToVoicemail()
            R.id.menu_button -> {
                // The menu button either starts a transfer directly, attended when the presenter
                // allows it and otherwise through the transfer screen, or opens the call options
                // popup.
                if (presenter.shouldReplaceMoreOptionsWithTransfer()) {
                    if (presenter.canTransferAttended()) {
                        presenter.attendedTransfer()
                    } else {
                        coordinator.flow().goTo(ECallScreenList.TRANSFER_CALL)
                    }
                } else {
                    showCallOptionsPopup(v)
                }
            }
            R.id.output_button -> {
                // On a Chromebook the toast is shown first, and the normal output handling still
                // runs after it.
                if (Utils.System.isChromebook(activity as Context)) {
                    toastLong(R.string.tAudioOutput_Chromebook)
                }
                // With more than two output devices the user picks from a popup; with two or fewer
                // the speaker is toggled. For example, three devices open the popup and two
                // devices toggle the speaker.
                if (presenter.countOutputDevices() > 2) {
                    showAudioOutputPopup(v)
                } else {
                    presenter.toggleSpeaker()
                }
            }
            R.id.overlay_button_mute_vccs -> presenter.toggleCollabMute()
            // Uses the same device count rule as output_button but shows no Chromebook toast.
            R.id.overlay_output_button -> {
                if (presenter.countOutputDevices() > 2) {
                    showAudioOutputPopup(v)
                } else {
                    presenter.toggleSpeaker()
                }
            }
            R.id.padlock_button -> presenter.sendCustomPresetDtmf()
            R.id.split_call_button -> presenter.splitCalls()
        }
    }

    /**
     * All four must hold: the device reports the picture-in-picture feature, the presenter has the
     * feature enabled and the permission granted, and remote video is active.
     */
    fun canEnterPipMode(): Boolean {
        return (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && presenter.isPipFeatureEnabled
                && presenter.isPipPermissionGranted
                && presenter.isActiveRemoteVideo)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // PictureInPictureParams exists only from API 26, which is why this checks for Android O
        // or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && canEnterPipMode()) {
            enterPipMode()
        }
    }

    /**
     * Returns early when the activity is already in picture-in-picture mode. The ratio 2:3 asks
     * for a window two units wide and three tall, which is portrait. Any exception from entering
     * is logged and not rethrown.
     */
    protected fun enterPipMode() {
        if (AndroidUtils.isInPictureInPictureMode(activity)) {
            return
        }
        val builder = PictureInPictureParams.Builder()
        builder.setAspectRatio(Rational(2, 3))
        try {
            val isEnter = activity.enterPictureInPictureMode(builder.build())
            Log.d(TAG, "PIP mode entered: $isEnter")
        } catch (e: Exception) {
            Log.fail(TAG, "Fail to enterPipMode: $e")
        }
    }

    private fun showAudioOutputPopup(v: View) {
        // The popup starts empty; the preparer adds the device entries before it is shown.
        val popup = PopupMenu(activity as Context, v)
        prepareAudioDeviceSelectionPopup(popup)
        showPopupMenu(popup)
    }

    /**
     * Inflates the options menu and sets each item's visibility from presenter flags, some of them
     * combined with the tablet check. Recording items are hidden on tablets, while chime,
     * conference lock, video floor and collaboration items show only on tablets. Items the menu
     * lacks are skipped by the null checks. Click handlers are attached whether or not an item is
     * visible.
     */
    private fun showCallOptionsPopup(v: View) {
        val popup = PopupMenu(activity as Context, v)
        popup.inflate(R.menu.call_options)
        val menu = popup.menu
        val isTablet = AndroidUtils.Screen.isTablet(activity as Context)
        var callOption = menu.findItem(R.id.call_option_recording_on)
        if (callOption != null) {
            callOption.isVisible = !isTablet && presenter.startRecordingMenuItemVisible
            callOption.onClick { presenter.startRecording() }
        }
        callOption = menu.findItem(R.id.call_option_recording_off)
        if (callOption != null) {
            callOption.isVisible = !isTablet && presenter.stopRecordingMenuItemVisible
            callOption.onClick { presenter.stopRecording() }
        }
        callOption = menu.findItem(R.id.call_option_call_stats)
        if (callOption != null) {
            callOption.isVisible = presenter.showCallStatsVisible
            callOption.onClick { coordinator.flow().goTo(ECallScreenList.CALL_STATS) }
        }
        callOption = menu.findItem(R.id.call_option_transfer_blind)
        if (callOption != null) {
            callOption.isVisible = presenter.blindTransferMenuItemVisible
            callOption.onClick { coordinator.flow().goTo(ECallScreenList.TRANSFER_CALL) }
        }
        callOption = menu.findItem(R.id.call_option_transfer_attended)
        if (callOption != null) {
            callOption.isVisible = presenter.transferAttendedMenuItemVisible
            callOption.onClick { presenter.attendedTransfer() }
        }
        callOption = menu.findItem(R.id.call_option_park)
        if (callOption != null) {
            callOption.isVisible = presenter.transferParkMenuItemVisible
            callOption.onClick { presenter.parkCall() }
        }
        callOption = menu.findItem(R.id.call_option_star_codes)
        if (callOption != null) {
            callOption.isVisible = presenter.starCodesPopupMenuItemVisible
            callOption.onClick { showScreenForResult(EMainScreenList.STAR_CODES) }
        }
        callOption = menu.findItem(R.id.call_option_add_video)
        if (callOption != null) {
            // On phones only the presenter flag counts. On tablets the send-video toggle must also
            // be enabled; for example, on a tablet with the flag true and the toggle disabled, the
            // item is hidden.
            val enableVideoAvailable = presenter.startVideoMenuItemVisible &&
                    (!isTablet || presenter.getViewProperties(R.id.call_screen_send_video_toggle).isEnabled())
            callOption.isVisible = enableVideoAvailable
            callOption.onClick { presenter.startVideo() }
        }
        callOption = menu.findItem(R.id.call_option_remove_video)
        if (callOption != null) {
            val disableVideoAvailable = presenter.stopVideoMenuItemVisible &&
                    (!isTablet || presenter.getViewProperties(R.id.call_screen_send_video_toggle).isEnabled())
            callOption.isVisible = disableVideoAvailable
            callOption.onClick { presenter.stopVideo() }
        }
        callOption = menu.findItem(R.id.call_option_chime_enable)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.chimeEnableMenuItemVisible
            callOption.onClick { presenter.setChime(true) }
        }
        callOption = menu.findItem(R.id.call_option_chime_disable)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.chimeDisableMenuItemVisible
            callOption.onClick { presenter.setChime(false) }
        }
        callOption = menu.findItem(R.id.call_option_lock_conference)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.lockConferenceMenuItemVisible
            callOption.onClick { presenter.setLockConference(true) }
        }
        callOption = menu.findItem(R.id.call_option_unlock_conference)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.unlockConferenceMenuItemVisible
            callOption.onClick { presenter.setLockConference(false) }
        }
        callOption = menu.findItem(R.id.call_option_assign_video_floor_to_me)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.assignVideoFloorToMeMenuItemVisible
            callOption.onClick { presenter.assignVideoFloorToMe(true) }
        }
        callOption = menu.findItem(R.id.call_option_remove_floor)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.removeVideoFloorMenuItemVisible
            callOption.onClick { presenter.assignVideoFloorToMe(false) }
        }
        callOption = menu.findItem(R.id.call_option_copy_vccs_link)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.copyHostCollabConferenceLinkMenuItemVisible
            callOption.onClick {
                presenter.copyHostCollabConferenceLink()
                // The confirmation toast is shown after the copy call, with no check on whether
                // the copy succeeded.
                toastLong(R.string.tCollab_JoinLinkCopiedToClipboard)
            }
        }
        callOption = menu.findItem(R.id.call_option_collab_video_layout)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.collabVideoSettingsMenuItemVisible
            callOption.onClick { showDialog(DIALOG_COLLAB_VIDEO_SETTINGS) }
        }
        callOption = menu.findItem(R.id.call_option_collab_video_resolution)
        if (callOption != null) {
            callOption.isVisible = isTablet && presenter.collabVideoSettingsMenuItemVisible
            callOption.onClick { showDialog(DIALOG_COLLAB_VIDEO_RESOLUTION) }
        }
        showPopupMenu(popup)
    }

    override fun onStop(finishing: Boolean) {
        // Unsubscribes before the base class stops, the reverse of onStart, which subscribes after
        // it.
        presenter.unsubscribe(this)
        super.onStop(finishing)
    }

    override fun onDestroy(finishing: Boolean) {
        // The presenter is destroyed only when it allows it; otherwise it outlives this screen
        // instance.
        if (presenter.canDestroyPresenter()) {
            destroyPresenter()
        }
        super.onDestroy(finishing)
    }

    /**
     * distinct drops repeated ids, and blockingForEach runs every apply on the calling thread
     * before returning, in first-seen order. For example, [5, 7, 5] applies 5 and then 7.
     */
    private fun applyViewProperties(viewIds: List<Int>) {
        Observable.fromIterable(viewIds)
            .distinct()
            .blockingForEach { viewId: Int -> applyViewProperties(viewId) }
    }

    protected open fun applyViewProperties(viewId: Int) {
        // When no view with this id is found, nothing is applied, and the presenter's stored
        // properties stay as they are.
        val view = getView(viewId)
        if (view != null) {
            presenter.getViewProperties(viewId).apply(view)
        }
    }

    /**
     * Falls back to an empty Bundle, so callers never get null.
     */
    protected val inCallChatInfo: Bundle
        get() = presenter.getInCallChatBundle() ?: Bundle()

    /**
     * Ids not handled here go to the base screen's createDialog.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return when (which) {
            DIALOG_MAX_NUM_OF_CALLS_REACHED -> {
                // The OK button uses a shared listener and only closes the dialog.
                AlertDialog.Builder(activity as Context)
                    .setMessage(R.string.msgTooManyCalls)
                    .setPositiveButton(android.R.string.ok, AbstractCallScreenNoOpClickListener)
                    .create()
            }
            // Both buttons finish the decline with the same data; OK first schedules the reminder
            // and shows a confirmation afterward. Because the dialog is not cancelable, back or an
            // outside touch cannot close it, so the decline ends through one of the two buttons.
            DIALOG_REMIND_PROMPT -> {
                AlertDialog.Builder(activity as Context)
                    .setTitle(R.string.tCallReminder)
                    .setMessage(R.string.tCallReminderPrompt)
                    .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                        presenter.scheduleCallReminder()
                        finishDeclineAction(data)
                        toastLong(R.string.tCallReminderConfirmation)
                    }
                    .setNegativeButton(android.R.string.cancel) { _: DialogInterface?, _: Int -> finishDeclineAction(data) }
                    .setCancelable(false)
                    .create()
            }
            DIALOG_COLLAB_VIDEO_SETTINGS -> {
                // Both collaboration video dialogs host a call screen in a bottom sheet and differ
                // only in which screen they show.
                ScreenHolderDialog.builder(activity).screen(ECallScreenList.COLLAB_VIDEO_SETTINGS).bottomSheet().build()
            }
            DIALOG_COLLAB_VIDEO_RESOLUTION -> {
                ScreenHolderDialog.builder(activity).screen(ECallScreenList.COLLAB_VIDEO_RESOLUTION).bottomSheet().build()
            }
            else -> {
                super.createDialog(which, data)
            }
        }
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        // Base handling runs first; the sender is then checked by identity to decide how to read
        // the message.
        super.onNewMessage(message, sender)
        // A quick-response result closes dialog 14536705 and declines with the message bundle, so
        // finishDeclineAction sends it as the decline message.
        if (sender === ECallScreenList.QUICK_RESPONSES) {
            dismissDialog(14536705)
            decline(message)
        }
        val isCallAction = sender === ECallScreenList.GENBAND_CALL_COORDINATOR_TABLET
        val isInCall = sender === ECallScreenList.CALL_COORDINATOR_PHONE
        val isStarCodes = sender === EMainScreenList.STAR_CODES
        if (isCallAction) {
            // Handle preview instances
            if (message.containsKey(AbstractCallPresenter.MediaPreview.VIDEO_LOCAL.key)) {
                presenter.requestViewPropertiesUpdate(
                    AbstractCallPresenter.MediaPreview.VIDEO_LOCAL.previewContainerId,
                    AbstractCallPresenter.MediaPreview.VIDEO_LOCAL.mediaPreviewId
                )
            }
            val videoRemoteAvailable = message.containsKey(AbstractCallPresenter.MediaPreview.VIDEO_REMOTE.key)
            val screenShareAvailable = message.containsKey(AbstractCallPresenter.MediaPreview.SCREENSHARE.key)
            // Either a remote video key or a screenshare key refreshes both the remote and the
            // screenshare previews; the fullscreen key is read only when neither is present.
            if (videoRemoteAvailable || screenShareAvailable) {
                presenter.requestViewPropertiesUpdate(
                    AbstractCallPresenter.MediaPreview.VIDEO_REMOTE.previewContainerId,
                    AbstractCallPresenter.MediaPreview.VIDEO_REMOTE.mediaPreviewId
                )
                presenter.requestViewPropertiesUpdate(
                    AbstractCallPresenter.MediaPreview.SCREENSHARE.previewContainerId,
                    AbstractCallPresenter.MediaPreview.SCREENSHARE.mediaPreviewId
                )
            } else if (message.containsKey("KEY_MESSAGE_FULLSCREEN_MODE")) {
                val fullscreenModeActive = message.getBoolean("KEY_MESSAGE_FULLSCREEN_MODE")
                // In fullscreen the page indicator is VISIBLE; otherwise it is INVISIBLE, which
                // hides it but keeps its layout space.
                val currentVisibility = if (fullscreenModeActive) View.VISIBLE else View.INVISIBLE
                presenter.getViewProperties(R.id.call_screen_page_indicator).setVisibility(currentVisibility)
                applyViewProperties(R.id.call_screen_page_indicator)
            }
        } else if (isInCall) {
            // A missing key reads as false, since Bundle.getBoolean defaults to false; the zoom
            // properties are then recomputed from the new flag.
            val isScreenshareZoomActive = message.getBoolean(SCREEN_SHARE_ZOOM_ACTIVE)
            presenter.setScreenshareZoomActive(isScreenshareZoomActive)
            presenter.updateCollabScreenShareZoomProperties()
        } else if (isStarCodes) {
            val starCode = message.getString("RESULT_SELECTED_STAR_CODE")
            val isDtmf = message.getBoolean("RESULT_SELECTED_IS_DTMF")
            // A null star code returns from onNewMessage without calling the presenter.
            presenter.callStarCode(starCode ?: return, isDtmf)
        }
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // The star-code dialog is built with style 0, no title and the caller's data; other
        // screens use the base builder.
        return if (whichScreen === EMainScreenList.STAR_CODES) {
            ScreenHolderDialog.builder(activity).screen(EMainScreenList.STAR_CODES)
                .style(0).showTitle(false)
                .bundle(data).build()
        } else super.createDialogForResult(whichScreen, data)
    }

    protected fun startCallDecline(declineView: View) {
        // The pressed button is set to GONE and applied before declining, which also keeps it from
        // being pressed again while the call changes state.
        presenter.getViewProperties(declineView.getId()).setVisibility(View.GONE)
        applyViewProperties(declineView.getId())
        decline(null)
    }

    protected fun startCallAnswer(answerView: View) {
        // As with decline, the answer button is hidden and applied before the presenter answers.
        presenter.getViewProperties(answerView.getId()).setVisibility(View.GONE)
        applyViewProperties(answerView.getId())
        presenter.answer()
    }

    protected fun startCallDeclineWithMessage() {
        // The chat info is handed to the quick-response screen opened for a result; the chosen
        // response comes back through onNewMessage from QUICK_RESPONSES.
        val args = Bundle(1)
        args.putParcelable("CHAT_INFO", inCallChatInfo as Parcelable)
        showScreenForResult(ECallScreenList.QUICK_RESPONSES, 8, args)
        QuickRensponseActive.notifyClicked()
        BIAnalytics.get().reportUIClick("quick-responses-call-declined")
    }

    /**
     * A null data bundle means a plain decline with no message. When the presenter wants a
     * reminder, the prompt keeps the data and finishes the decline from its buttons.
     */
    private fun decline(data: Bundle?) {
        if (presenter.shouldShowDeclineReminder()) {
            showDialog(DIALOG_REMIND_PROMPT, data)
        } else {
            finishDeclineAction(data)
        }
    }

    /**
     * Hangs up first and sends any decline message even when the task is not going to close; the
     * activity task is closed only when hangup returned true.
     */
    private fun finishDeclineAction(data: Bundle?) {
        val canDestroy = presenter.hangup()
        if (data != null) {
            presenter.sendDeclineMessage(data)
        }
        if (!canDestroy) {
            return
        }
        activity.finishAndRemoveTask()
    }

    protected val localVideoSurface: VideoRenderGLES20?
        get() = mLocalVideoSurface

    protected open val remoteVideoSurface: VideoRenderGLES20?
        get() = mRemoteVideoSurface

    private fun setLocalVideoOrientation() {
        // The rotation is always 0; the device orientation is not read here.
        if (mLocalVideoSurface != null) mLocalVideoSurface!!
            .setRenderingRotation(0)
    }

    protected fun setRemoteVideoOrientation() {
        if (mRemoteVideoSurface != null) mRemoteVideoSurface!!
            .setRenderingRotation(0)
    }

    /**
     * Runs the first time, when no local surface is cached, and on API 25 (N_MR1) it runs again on
     * every call. The surface is removed from any current parent before reuse, since adding a view
     * that still has a parent throws. With no container from the subclass, the surface is
     * configured and cached but not attached.
     */
    protected fun setupLocalVideoSurface() {
        val needSetup = Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || mLocalVideoSurface == null
        if (!needSetup) {
            return
        }
        val surface = presenter.getLocalVideoSurface() ?: return
        if (surface.parent != null) {
            (surface.parent as ViewGroup).removeView(surface)
        }
        mLocalVideoSurface = surface as VideoRenderGLES20
        mLocalVideoSurface!!.setRenderingMode(EVideoRenderingMode.CenterInside.ordinal)
        surface.setBackgroundColor(Color.TRANSPARENT)
        setLocalVideoOrientation()
        val container = getLocalVideoContainer() ?: return
        container.removeAllViews()
        container.addView(mLocalVideoSurface)
        // Android O uses media-overlay ordering for the local preview; every other version puts it
        // on top of the window.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            surface.setZOrderOnTop(true)
        } else {
            surface.setZOrderMediaOverlay(true)
        }
        // Raising both the container and the surface keeps the local preview above sibling views
        // in the layout.
        container.bringToFront()
        surface.bringToFront()
    }

    protected open fun getLocalVideoContainer(): ViewGroup? {
        return null
    }

    protected open fun getRemoteVideoContainer(): ViewGroup? {
        return null
    }

    /**
     * The remote surface gets an opaque light gray background and is moved into the subclass
     * container, with media-overlay ordering on all versions but O. Whether or not a remote
     * surface exists, the local container and surface are then raised again so the local preview
     * stays above the remote one.
     */
    protected fun setupRemoteVideoSurface() {
        val surface = presenter.getRemoteVideoSurface()
        if (surface != null) {
            mRemoteVideoSurface = surface as VideoRenderGLES20
            mRemoteVideoSurface!!.setRenderingMode(EVideoRenderingMode.CenterInside.ordinal)
            surface.setBackgroundColor(Color.argb(255, 209, 209, 209))
            setRemoteVideoOrientation()
            if (surface.parent != null) {
                (surface.parent as ViewGroup).removeView(mRemoteVideoSurface)
            }
            val remoteVideoContainer = getRemoteVideoContainer()
            if (remoteVideoContainer != null) {
                remoteVideoContainer.removeAllViews()
                remoteVideoContainer.addView(mRemoteVideoSurface)
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    surface.setZOrderMediaOverlay(true)
                }
            }
        }
        if (getLocalVideoContainer() != null) {
            getLocalVideoContainer()!!.bringToFront()
            if (mLocalVideoSurface != null) {
                mLocalVideoSurface!!.bringToFront()
            }
        }
    }

    /**
     * A plain WebViewClient keeps page navigation inside this view. An initial scale of 1 with
     * overview mode and wide viewport lets the shared page fit the view width.
     */
    protected fun setupScreenShare(screenShareView: WebView) {
        screenShareView.setWebViewClient(WebViewClient())
        screenShareView.setInitialScale(1)
        screenShareView.getSettings().setLoadWithOverviewMode(true)
        screenShareView.getSettings().setUseWideViewPort(true)
        screenShareView.getSettings().setJavaScriptEnabled(true)
        screenShareView.getSettings().setDomStorageEnabled(true)
    }

    override fun getTitle(): String {
        return "REPORT THIS BUG!"
    }
}
