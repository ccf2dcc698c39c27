/*
 * Runs the video call screen: it binds the video layout, applies per-view properties from the
 * presenter, and handles the collaboration toolbar menu and its dialogs. Calling
 * animateCallControls(true) shows the controls and pushes a signal into a serialized subject. A
 * debounced subscription on that subject slides the controls off screen after FULLSCREEN_TIMEOUT
 * quiet seconds, but only while video or screen share is active. Each show or hide also sends a
 * fullscreen-mode message to the call coordinator screen, which can send back the screen-share
 * zoom state. onCreate wires the views, onStart subscribes into mStartStopDisposables, and
 * onDestroy disposes the auto-hide subscription.
 */
package com.lanvino.voip.ui.call.screens

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.Optional
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.branding.ColorToolbarImpl
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.device.Device
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PhoneCallActivityVideoScreenBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.helpers.ViewProperties
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter
import com.lanvino.voip.ui.call.presenters.CallQualityWidget
import com.lanvino.voip.ui.call.presenters.EncryptionSymbolWidget
import com.lanvino.voip.ui.call.presenters.VideoPhoneScreenPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Pairs VideoPhoneScreenPresenter with the video layout binding, and pushes the ViewProperties the
 * presenter keeps for each view id onto the matching views.
 */
class VideoPhoneScreen : AbstractCallScreen<VideoPhoneScreenPresenter, PhoneCallActivityVideoScreenBinding>() {
    /**
     * Both widgets are built on first use, in onCreate, and onStart then reuses the same
     * instances, so onCreate must run before onStart.
     */
    private val encryptionSymbolWidget: EncryptionSymbolWidget by lazy(VideoPhoneScreenEncryptionSymbolWidgetInitializer)
    private val callQualityWidget: CallQualityWidget by lazy(VideoPhoneScreenCallQualityWidgetInitializer)

    /**
     * This getter and the two below read from BriaGraph on every access, with no local caching.
     */
    private val device: Device
        get() = BriaGraph.device

    private val coloring: Coloring
        get() = BriaGraph.coloring

    private val settings: Settings
        get() = BriaGraph.settings

    /**
     * The local video surface is set up before super handles the event, so the surface exists by
     * the time the base class applies the updated properties.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type == AbstractCallPresenter.Events.VIEW_PROPERTIES_UPDATED) {
            setupLocalVideoSurface()
        }

        super.onPresenterEvent(event)

        when (event.type) {
            AbstractCallPresenter.Events.VIEW_PROPERTIES_UPDATED -> {
                // event.data holds the ids of the views whose properties changed, and any() is
                // true if at least one of them is in TOOLBAR_PROPERTY_IDS. For example,
                // [R.id.video_screen_toolbar] gives true and the toolbar is rebuilt. fromIterable
                // emits on the calling thread, so blockingGet returns at once.
                @SuppressWarnings("unchecked")
                val foundToolbarId =
                    Observable.fromIterable(event.data as List<Int>)
                        .any(VideoPhoneScreenToolbarPropertyIdFilter).blockingGet()

                if (foundToolbarId) {
                    loadCollabToolbar()
                }
            }
            // Shows the controls and, through the emitted signal, restarts the auto-hide
            // countdown.
            AbstractCallPresenter.Events.UI_NOTIFICATION_REQUIRED -> animateCallControls(true)
        }

        debug("Presenter event! " + event.type + ": " + event.data)
    }

    /**
     * Public so it can be attached to other views. It reacts only when a gesture ends or is
     * cancelled, and it returns false so the touch is not consumed and clicks still reach the
     * views below.
     */
    val unHideControlsTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                animateCallControls(true)
            }
            return false
        }
    }

    /**
     * toSerialized makes concurrent onNext calls arrive one at a time, so the debounce downstream
     * sees an ordered stream.
     */
    private val hideAnimateCallControlsChangedSubject = PublishSubject.create<GenericSignal>()
        .toSerialized()

    private val hideAnimateCallControls: Observable<GenericSignal>
        get() = hideAnimateCallControlsChangedSubject

    // Hides the call controls once no interaction has happened for FULLSCREEN_TIMEOUT seconds
    private val hideAnimateCallControlsDisposable = hideAnimateCallControls
        .debounce(FULLSCREEN_TIMEOUT, TimeUnit.SECONDS, Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // debounce emits only after FULLSCREEN_TIMEOUT seconds with no new signal, so each
            // show restarts the wait; signals at t=0s and t=3s fire once, at t=8s. The check runs
            // on the main thread, and without active video or screen share the controls stay
            // visible.
            if (presenter.isVideoActive() || presenter.isScreenShareActive()) {
                animateCallControls(false)
            }
        }, VideoPhoneScreenHideCallControlsErrorHandler)

    override fun getPresenterClass(): Class<out VideoPhoneScreenPresenter> {
        return VideoPhoneScreenPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PhoneCallActivityVideoScreenBinding {
        return PhoneCallActivityVideoScreenBinding.inflate(inflater)
    }

    /**
     * Base colors are applied first. Then the camera switch icon takes the call text color, the
     * quality and recording layouts take the call background, and both status bars take text and
     * background colors.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)

        run {
            binding.videoScreenFooterContainer.callScreenCameraFrontBack.apply { branding.colorImageView(this, ESetting.ColorCallText) }
        }

        run {
            binding.callInfoBarsMerge.callScreenCallQualityLayout.apply { branding.colorBackgroundDrawable(this, ESetting.ColorCallBackground) }
        }

        run {
            binding.callInfoBarsMerge.callScreenRecordingIconLayout.apply { branding.colorBackgroundDrawable(this, ESetting.ColorCallBackground) }
        }

        run {
            binding.callScreenWaitingVideoBar.apply {
                branding.colorText(this, ESetting.ColorCallText)
                branding.colorBackgroundSolid(this, ESetting.ColorCallBackground)
            }
        }

        run {
            binding.callScreenNotSendingVideoBar.apply {
                branding.colorText(this, ESetting.ColorCallText)
                branding.colorBackgroundSolid(this, ESetting.ColorCallBackground)
            }
        }
    }

    /**
     * The local surface and the toolbar are prepared before the widgets, and each widget gets the
     * presenter's current properties for its own view id. Every click listener is this screen, so
     * clicks end in onClick below.
     */
    override fun onCreate(restoredState: Bundle?) {
        super.onCreate(restoredState)
        setupLocalVideoSurface()
        loadCollabToolbar()

        binding.callInfoBarsMerge.callScreenCallQualityLayout.also {
            callQualityWidget.onCreate(it, presenter.getViewProperties(it.id))
        }

        binding.callInfoBarsMerge.callScreenEncryptedImg.also {
            encryptionSymbolWidget.onCreate(it, presenter.getViewProperties(it.id))
        }
        binding.videoScreenContainer.setOnClickListener(this)
        binding.videoScreenFooterContainer.buttonVideoMute.setOnClickListener(this)
        binding.videoScreenFooterContainer.videoScreenHangup.setOnClickListener(this)
        binding.videoScreenFooterContainer.callScreenSendVideoToggle.setOnClickListener(this)
        binding.videoScreenFooterContainer.callScreenCameraFrontBack.setOnClickListener(this)
        binding.videoScreenFooterContainer.callScreenLocalVideoToggle.setOnClickListener(this)
        binding.videoScreenFooterContainer.buttonVideoMuteVccsContainer.setOnClickListener(this)
    }

    /**
     * The touch listener is installed here and removed in onStop, so touches only restart the
     * auto-hide while the screen is started.
     */
    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)

        layout.setOnTouchListener(unHideControlsTouchListener)

        presenter.unreadImIndicatorObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                binding.callActivityMinibarNewImCount.visibility = if (data.isVisible) View.VISIBLE else View.GONE
                // Visibility and text both come from the same emission, so the unread badge and
                // its count stay in step.
                binding.callActivityMinibarNewImCount.text = data.text
            }, VideoPhoneScreenUnreadImErrorHandler)
            .addTo(mStartStopDisposables)

        // The widgets share mStartStopDisposables with the unread-IM subscription, so all three
        // follow the same start/stop lifetime.
        callQualityWidget.onStart(mStartStopDisposables)

        encryptionSymbolWidget.onStart(mStartStopDisposables)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)

        layout.setOnTouchListener(null)
    }

    /**
     * Resuming shows the controls and restarts the hide timer.
     */
    override fun onResume() {
        super.onResume()
        animateCallControls(true)

        // On API 26 alone, this reapplies the stored properties to the local surface, which
        // restores its visibility after onPause set it to GONE.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && localVideoSurface != null) {
            presenter.getViewProperties(R.id.local_video_surface).apply(localVideoSurface!!)
        }
    }

    /**
     * On API 26, the local surface is hidden while paused, and the controls are shown whatever the
     * API level.
     */
    override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && localVideoSurface != null) {
            localVideoSurface!!.visibility = View.GONE
        }
        animateCallControls(true)
    }

    override fun getLocalVideoContainer(): ViewGroup {
        return binding.videoScreenLocalContainer
    }

    /**
     * Adds properties for the local preview, if the presenter has one, under the fixed id
     * local_video_surface; applyViewProperties and onResume look them up by that id. With no
     * preview surface, the base list is returned unchanged.
     */
    override fun getInitialViewProperties(): MutableList<ViewProperties> {
        val viewPropsList = super.getInitialViewProperties()

        presenter.getLocalVideoSurface()?.let {
            it.id = R.id.local_video_surface

            var preview = presenter.getLocalVideoSurface()!!
            val props = ViewProperties(preview)

            viewPropsList.add(props)
        }

        return viewPropsList
    }


    /**
     * Recording-related ids call super first and then adjust blinking. For the local surface,
     * super is skipped: the surface is set up and then receives its properties directly.
     */
    override fun applyViewProperties(viewId: Int) {
        val props = presenter.getViewProperties(viewId)

        when (viewId) {
            // With either minibar recording id checked, blinking starts if it is not already
            // running. An unchecked state leaves the blinking as it is.
            R.id.activity_vccs_minibar_part_recording -> {
                super.applyViewProperties(viewId)
                if (props.isChecked) {
                    if (!binding.activityVccsMinibarPartRecording.isBlinking) {
                        binding.activityVccsMinibarPartRecording.startBlinking()
                    }
                }
            }

            R.id.activity_vccs_minibar_part_recording_icon_outer -> {
                super.applyViewProperties(viewId)
                if (props.isChecked) {
                    if (!binding.activityVccsMinibarPartRecording.isBlinking) {
                        binding.activityVccsMinibarPartRecording.startBlinking()
                    }
                }
            }

            // The recording icon blinks exactly while its properties say VISIBLE; any other
            // visibility stops it with true passed to stopBlinking.
            R.id.call_screen_recording_icon -> {
                super.applyViewProperties(viewId)
                if (props.visibility == View.VISIBLE) {
                    binding.callInfoBarsMerge.callScreenRecordingIcon.startBlinking()
                } else {
                    binding.callInfoBarsMerge.callScreenRecordingIcon.stopBlinking(true)
                }
            }

            R.id.local_video_surface -> {
                setupLocalVideoSurface()
                props.apply(localVideoSurface!!)
            }

            else -> super.applyViewProperties(viewId)
        }
    }

    /**
     * Only the local-video toggle is handled here; every other click id goes to the base screen.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.call_screen_local_video_toggle) {
            presenter.toggleMediaPreviewVisibility(AbstractCallPresenter.MediaPreview.VIDEO_LOCAL)
        } else {
            super.onClick(v)
        }
    }

    /**
     * Builds the four collaboration dialogs by id, and any other id falls through to super. Chat
     * and participants get a transparent window background; the two video dialogs are plain bottom
     * sheets built without the data bundle.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        when (which) {
            DIALOG_COLLAB_CHAT -> {
                return ScreenHolderDialog.builder(activity)
                    .screen(ECallScreenList.CONVERSATION)
                    .style(8)
                    .bundle(data)
                    .build()
                    .apply { window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
            }

            DIALOG_COLLAB_PARTICIPANTS -> {
                val dialogBuilder = ScreenHolderDialog.builder(activity)
                    .screen(ECallScreenList.COLLAB_PARTICIPANT_LIST)
                // Landscape on a Samsung device uses style 3; every other case uses a bottom
                // sheet. Both receive the same bundle.
                return if (AndroidUtils.isLandscape(activity) && device.getManufacturer() === Device.EManufacturer.Samsung) {
                    dialogBuilder.style(3)
                        .bundle(data)
                        .build()
                } else {
                    dialogBuilder.bottomSheet()
                        .bundle(data)
                        .build()
                }.apply { window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
            }

            DIALOG_COLLAB_VIDEO_SETTINGS -> {
                return ScreenHolderDialog.builder(activity)
                    .screen(ECallScreenList.COLLAB_VIDEO_SETTINGS)
                    .bottomSheet()
                    .build()
            }

            DIALOG_COLLAB_VIDEO_RESOLUTION -> {
                return ScreenHolderDialog.builder(activity)
                    .screen(ECallScreenList.COLLAB_VIDEO_RESOLUTION)
                    .bottomSheet()
                    .build()
            }
        }

        return super.createDialog(which, data)
    }


    /**
     * Returns true for every id listed here, including chat when it is unavailable and nothing
     * opens. Unknown ids return whatever super returns.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.collab_toolbar_chat -> {
                if (presenter.isCollabChatAvailable()) {
                    showDialog(DIALOG_COLLAB_CHAT, inCallChatInfo)
                }
            }

            R.id.collab_toolbar_recording_on -> {
                presenter.startRecording()
                // Both ids of the on/off pair are refreshed, so the presenter can re-evaluate
                // which of the two items shows. The lock and chime cases below follow the same
                // pattern.
                presenter.requestViewPropertiesUpdate(R.id.collab_toolbar_recording_on, R.id.collab_toolbar_recording_off)
            }

            R.id.collab_toolbar_recording_off -> {
                presenter.stopRecording()
                presenter.requestViewPropertiesUpdate(R.id.collab_toolbar_recording_on, R.id.collab_toolbar_recording_off)
            }

            R.id.collab_toolbar_add_video -> presenter.startVideo()

            R.id.collab_toolbar_remove_video -> presenter.stopVideo()

            R.id.collab_toolbar_video_settings -> {
                showDialog(DIALOG_COLLAB_VIDEO_SETTINGS)
            }

            R.id.collab_toolbar_video_resolution -> {
                showDialog(DIALOG_COLLAB_VIDEO_RESOLUTION)
            }

            R.id.collab_toolbar_participants -> {
                // Participant changes are marked as seen before the list opens.
                presenter.markParticipantChangesSeen()
                showDialog(DIALOG_COLLAB_PARTICIPANTS)
            }

            R.id.collab_toolbar_copy_vccs_link -> {
                presenter.copyHostCollabConferenceLink()
                toastLong(R.string.tCollab_JoinLinkCopiedToClipboard)
            }

            R.id.collab_toolbar_hold -> presenter.setHold(true)

            R.id.collab_toolbar_lock_conference -> {
                presenter.setLockConference(true)
                presenter.requestViewPropertiesUpdate(R.id.collab_toolbar_lock_conference, R.id.collab_toolbar_unlock_conference)
            }

            R.id.collab_toolbar_unhold -> presenter.setHold(false)

            R.id.collab_toolbar_unlock_conference -> {
                presenter.setLockConference(false)
                presenter.requestViewPropertiesUpdate(R.id.collab_toolbar_lock_conference, R.id.collab_toolbar_unlock_conference)
            }

            R.id.collab_toolbar_chime_enable -> {
                presenter.setChime(true)
                presenter.requestViewPropertiesUpdate(R.id.collab_toolbar_chime_disable, R.id.collab_toolbar_chime_enable)
            }

            R.id.collab_toolbar_chime_disable -> {
                presenter.setChime(false)
                presenter.requestViewPropertiesUpdate(R.id.collab_toolbar_chime_disable, R.id.collab_toolbar_chime_enable)
            }

            R.id.collab_toolbar_network_recording_on -> presenter.setNetworkRecording(true)

            R.id.collab_toolbar_network_recording_off -> presenter.setNetworkRecording(false)

            R.id.collab_toolbar_assign_video_floor_to_me -> presenter.assignVideoFloorToMe(true)

            R.id.collab_toolbar_remove_video_floor -> presenter.assignVideoFloorToMe(false)

            else -> return super.onMenuItemClick(menuItem)
        }
        return true
    }

    /**
     * The menu is inflated only when it is missing or empty, so repeated calls do not duplicate
     * items. Every item's visibility is then recomputed, and the coloring and click listener are
     * applied again on each call.
     */
    private fun loadCollabToolbar() {
        var menu = binding.videoScreenToolbar.menu

        if (menu == null || menu.size() == 0) {
            binding.videoScreenToolbar.inflateMenu(R.menu.phone_collab_toolbar)
            menu = binding.videoScreenToolbar.menu
        }

        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val itemId = item.itemId
            // An item shows only when its properties are exactly VISIBLE; INVISIBLE and GONE both
            // hide it.
            item.isVisible = presenter.getViewProperties(itemId).visibility == View.VISIBLE
        }
        val brandingToolbar = ColorToolbarImpl(activity, settings, coloring)
        brandingToolbar.colorToolbar(binding.videoScreenToolbar, ESetting.ColorCallBackground, Optional.strict(ESetting.ColorCallText))
        binding.videoScreenToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                // Forwards to the screen's own onMenuItemClick, so toolbar taps and other menu
                // paths share one handler.
                return this@VideoPhoneScreen.onMenuItemClick(menuItem)
            }
        })
    }


    /**
     * Only messages from the call coordinator are handled. A missing zoom key reads as false.
     */
    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)

        if (sender === ECallScreenList.CALL_COORDINATOR_PHONE) {
            val zoomActive = message.getBoolean("SCREEN_SHARE_ZOOM_ACTIVE")
            presenter.setScreenshareZoomActive(zoomActive)

            // While the screen-share preview is visible, zoom on hides the controls and zoom off
            // shows them. Otherwise the controls are always shown.
            if (presenter.isMediaPreviewVisible(AbstractCallPresenter.MediaPreview.SCREENSHARE)) {
                animateCallControls(!zoomActive)
            } else {
                animateCallControls(true)
            }
        }
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        // Stops the auto-hide subscription, which lives for the whole screen, so no hide can fire
        // after destroy.
        hideAnimateCallControlsDisposable.dispose()
    }

    override fun getTitle(): String {
        return "REPORT THIS BUG!"
    }

    companion object {
        private const val TAG = "VideoPhoneScreen"

        /**
         * Measured in seconds, as the debounce above expects.
         */
        private const val FULLSCREEN_TIMEOUT = 5L

        /**
         * Dialog ids passed to showDialog and matched in createDialog; they only need to be
         * distinct from each other.
         */
        private const val DIALOG_COLLAB_CHAT = 13635585
        private const val DIALOG_COLLAB_PARTICIPANTS = 13635586
        private const val DIALOG_COLLAB_VIDEO_SETTINGS = 13635587
        private const val DIALOG_COLLAB_VIDEO_RESOLUTION = 13635588

        /**
         * Bundle key for the boolean sent to the call coordinator: true when the controls are
         * shown, false when they are hidden.
         */
        const val KEY_MESSAGE_FULLSCREEN_MODE = "KEY_MESSAGE_FULLSCREEN_MODE"

        /**
         * The toolbar view's own id plus the presenter's toolbar item ids; a change to any of them
         * triggers loadCollabToolbar in onPresenterEvent.
         */
        internal val TOOLBAR_PROPERTY_IDS: Set<Int> = HashSet<Int>().apply {
            add(R.id.video_screen_toolbar)
            addAll(VideoPhoneScreenPresenter.TOOLBAR_PROPERTY_IDS.asIterable())
        }
    }

    /**
     * Showing emits a signal first, so the hide countdown restarts. The fullscreen-mode message
     * goes out in both directions before any animation starts.
     */
    private fun animateCallControls(toVisible: Boolean) {
        Log.d(TAG, "animateCallControls: toVisible: $toVisible")

        if (toVisible) {
            hideAnimateCallControlsChangedSubject.onNext(GenericSignal)
        }

        val bundle = Bundle()
        bundle.putBoolean(KEY_MESSAGE_FULLSCREEN_MODE, toVisible)
        sendMessage(bundle, ECallScreenList.CALL_COORDINATOR_PHONE)

        if (toVisible) {
            // The top toolbar and the bars move only while the collaboration toolbar container is
            // visible; otherwise they stay where they are.
            if (binding.videoScreenVccsToolbarContainer.visibility == View.VISIBLE) {
                binding.videoScreenVccsToolbarContainer.animate().translationY(0f)
                binding.videoScreenBarsContainer.animate().translationY(0f)
            }

            // With the screen-share preview visible, the footer comes back unless sharing is
            // active and zoomed. The toolbar and bars have already returned in that case.
            if (presenter.isMediaPreviewVisible(AbstractCallPresenter.MediaPreview.SCREENSHARE)) {
                if (!presenter.isScreenShareActive()) {
                    binding.videoScreenFooterContainer.root.animate()
                        .translationY(0f)
                } else if (!presenter.getScreenshareZoomActive()) {
                    binding.videoScreenFooterContainer.root.animate().translationY(0f)
                }
            } else {
                binding.videoScreenFooterContainer.root.animate().translationY(0f)
            }
        } else {
            // The toolbar slides up by its own height. The bars slide up by that height plus the
            // quality layout's top margin; for example, a 96px toolbar and a 12px margin give
            // -108.
            if (binding.videoScreenVccsToolbarContainer.visibility == View.VISIBLE) {
                binding.videoScreenVccsToolbarContainer.animate()
                    .translationY(-binding.videoScreenVccsToolbarContainer.height.toFloat())
                val marginCallScreenCallQuality =
                    (binding.callInfoBarsMerge.callScreenCallQualityLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin

                binding.videoScreenBarsContainer.animate()
                    .translationY(
                        -binding.videoScreenVccsToolbarContainer.height -
                                marginCallScreenCallQuality.toFloat()
                    )
            }

            // The footer slides down by its height plus its bottom margin; a 120px footer with a
            // 16px margin ends at translationY 136. The cast needs MarginLayoutParams and throws
            // for any other layout params type.
            val marginVideoScreenFooterContainer =
                (binding.videoScreenFooterContainer.root.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

            binding.videoScreenFooterContainer.root.animate()
                .translationY(
                    binding.videoScreenFooterContainer.root.height + marginVideoScreenFooterContainer.toFloat()
                )
        }
    }
}
