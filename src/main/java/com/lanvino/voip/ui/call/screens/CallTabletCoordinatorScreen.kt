/*
 * Coordinates the tablet in-call window: the main container always shows the video screen, and a
 * start-side drawer shows either the in-call chat or the participant list in the navigation
 * container. Clicks and presenter events are turned into presenter calls, drawer moves or
 * navigation, and the presenter's per-view properties are pushed back onto the views through
 * applyViewProperties, often with slide or rotate animations. onCreate registers the drawer
 * listener and restores any open drawer panel before showing the video. onStart opens the reactive
 * subscriptions and collects them in mStartStopDisposables, and onDestroy unregisters the
 * listener. Messages to and from the video screens keep the media-preview toggles in step with
 * what is on screen.
 */
package com.lanvino.voip.ui.call.screens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE

import androidx.drawerlayout.widget.DrawerLayout

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CallActivityCoordinatorTabletBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.helpers.ECallScreenList.COLLAB_PARTICIPANT_LIST
import com.lanvino.voip.ui.call.helpers.ECallScreenList.CONVERSATION
import com.lanvino.voip.ui.call.helpers.ECallScreenList.DTMF
import com.lanvino.voip.ui.call.helpers.ECallScreenList.VIDEO
import com.lanvino.voip.ui.call.helpers.ECallScreenList.VIDEO_TABLET
import com.lanvino.voip.ui.call.helpers.EMinibarIcon
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter.Events
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter.MediaPreview
import com.lanvino.voip.ui.call.presenters.CallStateWidget
import com.lanvino.voip.ui.call.presenters.CallTabletCoordinatorPresenter
import com.lanvino.voip.ui.call.presenters.MergeCallsWidget
import com.lanvino.voip.ui.call.presenters.SwapCallsWidget

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Tablet call coordinator that keeps its drawer, minibar and incoming-call popup state in
 * presenter view properties, so that the state survives recreation and can be replayed onto the
 * views.
 */
open class CallTabletCoordinatorScreen<Presenter : CallTabletCoordinatorPresenter> :
    AbstractCallCoordinatorScreen<Presenter, CallActivityCoordinatorTabletBinding>() {
    /**
     * Branded descriptor of the last screen put into the navigation (drawer) container by goTo;
     * getVisibleScreens reports it.
     */
    var navigationContainerScreen: IScreenEnum? = null
    /**
     * Branded descriptor of the last screen put into the main container by goTo; getVisibleScreens
     * reports it.
     */
    var mainContainerScreen: IScreenEnum? = null

    /**
     * Mirrors the drawer state into the presenter: the drawer's isChecked flag records whether it
     * is open, which lets onCreate restore the panel. The minibar toggles and footer are hidden
     * while the drawer is open and shown again when it closes.
     */
    private val mDrawerListener: DrawerLayout.DrawerListener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerOpened(drawerView: View) {
            presenter.getViewProperties(R.id.call_activity_drawer).isChecked = true
            presenter.getViewProperties(R.id.call_activity_minibar_toggles_container).visibility = GONE
            applyViewProperties(R.id.call_activity_minibar_toggles_container)
            presenter.getViewProperties(R.id.call_screen_footer_container).visibility = GONE
            applyViewProperties(R.id.call_screen_footer_container)

            // Participant changes count as seen only when the drawer was opened on the
            // participants panel, not on the chat panel.
            if (presenter.activeIcon == EMinibarIcon.PANEL_PARTICIPANTS) {
                presenter.markParticipantChangesSeen()
            }

            // The drawer screen runs as resumed only while the drawer is open; onDrawerClosed
            // pauses it again.
            changeDrawerScreenResumedState(true)
        }

        override fun onDrawerClosed(drawerView: View) {
            presenter.getViewProperties(R.id.call_activity_drawer).isChecked = false
            presenter.getViewProperties(R.id.call_activity_minibar_toggles_container).visibility = VISIBLE
            applyViewProperties(R.id.call_activity_minibar_toggles_container)
            presenter.getViewProperties(R.id.call_screen_footer_container).visibility = VISIBLE
            applyViewProperties(R.id.call_screen_footer_container)

            changeDrawerScreenResumedState(false)
        }
    }

    /**
     * Widgets come from the graph on first use; onCreate binds each one to its view and onStart
     * starts it with the shared disposables.
     */
    private val callStateWidget: CallStateWidget by lazy { BriaSipGraph.callStateWidget() }
    private val mergeCallsWidget: MergeCallsWidget by lazy { BriaSipGraph.mergeCallsWidget() }
    private val swapCallsWidget: SwapCallsWidget by lazy { BriaSipGraph.swapCallsWidget() }

    /**
     * The cast is unchecked, so a subclass with a narrower Presenter type still gets the base
     * presenter class here.
     */
    override fun getPresenterClass(): Class<Presenter> =
        CallTabletCoordinatorPresenter::class.java as Class<Presenter>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gets the video screen from the saved state, or creates it, before the drawer panel or
        // main container is filled.
        mScreenManager.getOrCreate(VIDEO, savedInstanceState, null)

        // The listener is added before the restore below, so later opens and closes keep the
        // presenter's isChecked flag up to date.
        binding.callActivityDrawer.addDrawerListener(mDrawerListener)
        // If the drawer was open before recreation, its panel is rebuilt: no active icon or
        // PANEL_IM restores the chat, PANEL_PARTICIPANTS restores the participant list, and any
        // other icon restores nothing.
        if (presenter.getViewProperties(R.id.call_activity_drawer).isChecked) {
            when (presenter.activeIcon) {
                null, EMinibarIcon.PANEL_IM -> flow(savedInstanceState).goTo(CONVERSATION)
                EMinibarIcon.PANEL_PARTICIPANTS -> flow(savedInstanceState).goTo(COLLAB_PARTICIPANT_LIST)
                else -> {}
            }
        }

        // The main container gets the video screen whether or not a drawer panel was restored.
        flow(savedInstanceState).goTo(VIDEO)
        // Each widget is bound to its view and to the presenter properties stored under that
        // view's id.
        binding.callScreenSwap.apply {
            swapCallsWidget.onCreate(this, presenter.getViewProperties(id))
        }

        binding.mergeCallButton.apply {
            mergeCallsWidget.onCreate(this, presenter.getViewProperties(id))
        }

        binding.callScreenHeader.callTitleBar.callScreenCallState.apply {
            callStateWidget.onCreate(this, presenter.getViewProperties(id))
        }

        // Every listener set from here on sends its clicks to onClick below.
        binding.splitCallButton.setOnClickListener(this)

        binding.callScreenHangup.setOnClickListener(this)
        binding.callScreenVoiceMail.setOnClickListener(this)
        binding.callScreenQuickResponse.setOnClickListener(this)
        binding.callScreenIncomingCollapse.setOnClickListener(this)
        binding.callScreenIncomingPopupAnswer.setOnClickListener(this)
        binding.callScreenIncomingPopupDecline.setOnClickListener(this)
        binding.callActivityMinibarImContainer.setOnClickListener(this)
        binding.activityVccsMinibarPartContainer.setOnClickListener(this)

        binding.callScreenLocalVideoToggle.setOnClickListener(this)
        binding.callScreenRemoteVideoToggle.setOnClickListener(this)
        binding.callScreenScreenshareToggle.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.buttonMute.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.dtmfButton.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.buttonHold.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.menuButton.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.outputButton.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.addCallButton.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.padlockButton.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.buttonMuteVccsContainer.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.callScreenSendVideoToggle.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.callScreenCameraFrontBack.setOnClickListener(this)
        binding.callScreenHeader.callControlPanel.buttonCallRecordVccsContainer.setOnClickListener(this)
        binding.callScreenHeader.callTitleBar.callScreenArrowUp.setOnClickListener(this)
        binding.callScreenHeader.callTitleBar.callScreenContactButton.setOnClickListener(this)
    }

    override fun inflateLayoutAndGetBinding(from: LayoutInflater) =
        CallActivityCoordinatorTabletBinding.inflate(from)

    /**
     * After the base recolouring, gives the header controls a brand-coloured unbounded ripple and
     * call-text tint, gives the header and minibar solid backgrounds, and colours the
     * incoming-call texts.
     */
    override fun recolorViews(b: Branding) {
        super.recolorViews(b)
        b.run {
            binding.callScreenHeader.callControlPanel.menuButton.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
                colorImageView(this, ESetting.ColorCallText)
            }

            binding.callScreenHeader.callControlPanel.dtmfButton.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
                colorImageView(this, ESetting.ColorCallText)
            }

            binding.callScreenHeader.callControlPanel.outputButton.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
                colorImageView(this, ESetting.ColorCallText)
            }

            binding.callScreenHeader.callTitleBar.callScreenArrowUp.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
                colorImageView(this, ESetting.ColorCallText)
            }

            binding.callScreenHeader.callControlPanel.addCallButton.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
                colorImageView(this, ESetting.ColorCallText)
            }

            binding.callScreenHeader.callTitleBar.callScreenContactButton.apply {
                colorImageView(this, ESetting.ColorCallText)
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
            }

            binding.callScreenHeader.callControlPanel.buttonCallRecordVccsOuter.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
            }

            binding.callScreenHeader.callControlPanel.callScreenCameraFrontBack.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
                colorImageView(this, ESetting.ColorCallText)
            }

            binding.callScreenHeader.callControlPanel.buttonMuteVccsContainer.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
            }

            binding.callScreenHeader.callControlPanel.buttonCallRecordVccsContainer.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
            }

            binding.callScreenHeader.run {
                colorBackgroundSolid(root, ESetting.ColorCallNavBar)
            }

            binding.callScreenHeader.callTitleBar.callScreenTimer.apply {
                colorText(this, ESetting.ColorCallText)
            }
            binding.callScreenHeader.callTitleBar.callScreenDisplayName.apply {
                colorText(this, ESetting.ColorCallText)
            }
            binding.callScreenIncomingCollapse.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
                colorImageView(this, ESetting.ColorCallText)
            }
            binding.callScreenIncomingDisplayName.apply {
                colorText(this, ESetting.ColorCallText)
            }
            binding.callScreenIncomingStatusAccount.apply {
                colorText(this, ESetting.ColorCallText)
            }
            binding.callActivityMinibar.run {
                colorBackgroundSolid(this, ESetting.ColorNavBar)
            }
            binding.callActivityMinibarImContainer.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorNavBar)
            }

            binding.activityVccsMinibarPartContainer.apply {
                rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
            }
        }
    }

    /**
     * Only the chat-loaded event ends here; every other event, handled or not, also goes on to the
     * base class.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type is Events) {
            if (event.type == Events.CONTACT_PHOTO_LOADED) {
                presenter.getLatestCallAvatar(activity).loadInto(binding.callScreenIncomingAvatar)
            } else if (event.type == Events.COLLAB_CHAT_LOADED) {
                if (presenter.isCollabChatAvailable) {
                    // Shows the conversation in the drawer container only when the presenter
                    // reports collab chat as available; otherwise the event is dropped.
                    flow(inCallChatInfo).goTo(CONVERSATION)
                }
                return
            } else if (event.type == Events.REMOTE_HELD) {
                // A remote hold closes any open DTMF popup.
                dismissDialog(POPUP_DTMF)
            } else if (event.type == Events.REQUEST_DTMF) {
                showDialog(POPUP_DTMF)
            }
        }
        super.onPresenterEvent(event)
    }

    /**
     * Sends the video screens to the main container and the chat and participant screens to the
     * drawer's navigation container. Both paths set IGNORE_UP_BUTTON and record the branded
     * descriptor. A null args becomes a new one-entry Bundle for those paths, but other
     * descriptors go to the base class with the original args. The descriptor must be an
     * ECallScreenList; any other IScreenEnum makes the cast throw.
     */
    override fun goTo(screenDescriptor: IScreenEnum, args: Bundle?) {
        val nonNullArgs = args ?: Bundle(1)

        when (screenDescriptor as ECallScreenList) {
            VIDEO, VIDEO_TABLET -> {
                nonNullArgs.putBoolean("IGNORE_UP_BUTTON", true)
                // Records the branded descriptor rather than the one passed in, so
                // getVisibleScreens reports what is actually shown.
                mainContainerScreen = screenManager.getScreenBranding().brand(screenDescriptor)
                mScreenManager.show(screenDescriptor, binding.callActivityMainContainer, nonNullArgs)
            }

            COLLAB_PARTICIPANT_LIST, CONVERSATION -> {
                nonNullArgs.putBoolean("IGNORE_UP_BUTTON", true)
                navigationContainerScreen = screenManager.getScreenBranding().brand(screenDescriptor)
                mScreenManager.show(screenDescriptor, binding.callActivityNavigationContainer, nonNullArgs)
            }

            else -> super.goTo(screenDescriptor, args)
        }
    }

    /**
     * Empties the drawer container; applyViewProperties calls this when the drawer is marked
     * disabled.
     */
    private fun removeDrawerScreen() {
        mScreenManager.hide(binding.callActivityNavigationContainer)
    }

    /**
     * Reloads the incoming-call avatar and starts the per-start subscriptions, adding each one to
     * mStartStopDisposables.
     */
    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.getLatestCallAvatar(activity).loadInto(binding.callScreenIncomingAvatar)

        // Shows or hides the unread IM badge on the minibar and sets its count text on the main
        // thread.
        presenter.unreadImIndicatorObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                binding.callActivityMinibarNewImCount.visibility = if (data.isVisible) VISIBLE else GONE
                binding.callActivityMinibarNewImCount.text = data.text
            }, CallTabletCoordinatorScreenUnreadImErrorHandler)
            .also { mStartStopDisposables.add(it) }

        // The 100 ms debounce keeps only the last value of a quick burst: true and then false 50
        // ms later shows only false.
        presenter.backIndicatorVisible
            .debounce(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                binding.callScreenHeader.callTitleBar.callScreenArrowUpIndicator.visibility =
                    if (it) VISIBLE else GONE
            }, CallTabletCoordinatorScreenBackIndicatorErrorHandler)
            .also { mStartStopDisposables.add(it) }

        // Writes each call-time string into the header timer.
        presenter.callTimeFlowable.subscribeOnStart(mStartStopDisposables) {
            binding.callScreenHeader.callTitleBar.callScreenTimer.text = it
        }

        // The widgets bound in onCreate begin emitting here, and their subscriptions share this
        // screen's start/stop disposables.
        swapCallsWidget.onStart(mStartStopDisposables)
        mergeCallsWidget.onStart(mStartStopDisposables)
        callStateWidget.onStart(mStartStopDisposables)
    }

    /**
     * Asks the tablet video screen for its preview states each time this screen resumes; the
     * answer comes back through onNewMessage with source VIDEO_TABLET.
     */
    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putBoolean("KEY_PREVIEW_STATES_REQUEST", true)
        sendMessage(bundle, ECallScreenList.VIDEO_TABLET)
    }

    /**
     * The base class handles its own clicks first; this method then adds the tablet-only actions.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // In a collab call that allows network recording, the network recording flag is
            // flipped. Otherwise a recording starts when the presenter allows one, and any other
            // case stops recording.
            R.id.button_call_record_vccs_container -> if (presenter.isNetworkRecordingPossible && presenter.isCollabCall) {
                presenter.setNetworkRecording(!presenter.isNetworkRecording)
            } else if (presenter.canStartRecording()) {
                presenter.startRecording()
            } else {
                presenter.stopRecording()
            }

            // The IM button closes the drawer only when it is open on the chat panel, where a null
            // icon counts as chat. In any other case it loads the conversation with the chat
            // bundle, marks chat active and opens the drawer, so a drawer open on participants
            // switches to chat instead of closing.
            R.id.call_activity_minibar_im_container -> {
                val type = presenter.activeIcon
                if (binding.callActivityDrawer.isDrawerOpen(Gravity.START) &&
                    (type == null || type == EMinibarIcon.PANEL_IM)
                ) {
                    binding.callActivityDrawer.closeDrawer(Gravity.START)
                } else {
                    flow(presenter.getInCallChatBundle()).goTo(CONVERSATION)
                    presenter.activeIcon = EMinibarIcon.PANEL_IM
                    binding.callActivityDrawer.openDrawer(Gravity.START)
                }
            }

            // Same toggle for the participants panel: it closes only when the drawer is open on
            // participants, and otherwise switches to or opens that panel.
            R.id.activity_vccs_minibar_part_container -> if (binding.callActivityDrawer.isDrawerOpen(Gravity.START) &&
                presenter.activeIcon == EMinibarIcon.PANEL_PARTICIPANTS
            ) {
                binding.callActivityDrawer.closeDrawer(Gravity.START)
            } else {
                flow().goTo(COLLAB_PARTICIPANT_LIST)
                presenter.activeIcon = EMinibarIcon.PANEL_PARTICIPANTS
                binding.callActivityDrawer.openDrawer(Gravity.START)
            }

            R.id.dtmf_button -> showDialog(POPUP_DTMF)
            // Goes through the activity's back handling, so an open drawer is closed first by
            // onBackPressed below.
            R.id.call_screen_arrow_up -> activity.onBackPressed()
            R.id.call_screen_incoming_collapse -> toggleCollapsedIncomingState()
            R.id.call_screen_incoming_popup_answer -> startCallAnswer(binding.callScreenIncomingPopupAnswer)
            R.id.call_screen_incoming_popup_decline -> startCallDecline(binding.callScreenIncomingContainer)
            R.id.call_screen_quick_response -> startCallDeclineWithMessage()
            R.id.call_screen_local_video_toggle -> toggleMediaContainerVisibility(
                MediaPreview.VIDEO_LOCAL
            )

            R.id.call_screen_remote_video_toggle -> toggleMediaContainerVisibility(
                MediaPreview.VIDEO_REMOTE
            )

            R.id.call_screen_screenshare_toggle -> toggleMediaContainerVisibility(
                MediaPreview.SCREENSHARE
            )

            else -> {}
        }
    }

    /**
     * Flips the preview in the presenter and then sends the new state, keyed by the preview's key
     * in a one-entry bundle, to the phone video screen and to both coordinators.
     */
    private fun toggleMediaContainerVisibility(preview: AbstractCallPresenter.MediaPreview) {
        presenter.toggleMediaPreviewVisibility(preview)

        val bundle = Bundle(1)
        bundle.putBoolean(preview.key, presenter.isMediaPreviewVisible(preview))
        sendMessage(bundle, ECallScreenList.VIDEO)
        sendMessage(bundle, ECallScreenList.CALL_COORDINATOR_TABLET)
        sendMessage(bundle, ECallScreenList.CALL_COORDINATOR_PHONE)
    }

    /**
     * Handles the reply from the tablet video screen: a remote-video or screenshare toggle is
     * disabled while that preview is visible. A key missing from the bundle reads as false, which
     * leaves its toggle enabled.
     */
    override fun onNewMessage(data: Bundle, source: IScreenEnum) {
        super.onNewMessage(data, source)

        if (source == ECallScreenList.VIDEO_TABLET) {
            val isRemoteVideoVisible =
                data.getBoolean(MediaPreview.VIDEO_REMOTE.key, false)
            val isScreenshareVisible = data.getBoolean(MediaPreview.SCREENSHARE.key, false)

            presenter.getViewProperties(
                MediaPreview.VIDEO_REMOTE.toggleButtonId
            ).isEnabled = !isRemoteVideoVisible
            presenter.getViewProperties(
                MediaPreview.SCREENSHARE.toggleButtonId
            ).isEnabled = !isScreenshareVisible

            applyViewProperties(MediaPreview.VIDEO_REMOTE.toggleButtonId)
            applyViewProperties(MediaPreview.SCREENSHARE.toggleButtonId)
        }
    }

    /**
     * Builds the DTMF popup as a dark-grey holder for the DTMF screen, anchored to the DTMF
     * button; every other dialog id goes to the base class.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        var dialog: Dialog?

        if (which == POPUP_DTMF) {
            // The popup is as wide as the control panel and as tall as the control panel plus one
            // list item. For example, 300 px plus 48 px gives a 348 px popup.
            val panelWidth = resources.getDimensionPixelSize(R.dimen.call_control_panel_width)
            val panelHeight = resources.getDimensionPixelSize(R.dimen.call_control_panel_height)
            val minibarHeight = resources.getDimensionPixelSize(R.dimen.list_item_size)

            dialog = ScreenHolderDialog.builder(activity)
                .screen(DTMF)
                .anchorView(binding.callScreenHeader.callControlPanel.dtmfButton)
                .arrowColor(Color.DKGRAY)
                .arrowDirection(1)
                .gravity(Gravity.BOTTOM)
                .height(panelHeight + minibarHeight)
                .width(panelWidth)
                .backgroundColor(Color.DKGRAY)
                .bundle(data)
                .build()
        } else {
            dialog = super.createDialog(which, data)
        }

        return dialog
    }

    /**
     * Flips the incoming popup between collapsed and expanded. It counts as collapsed if either
     * the container or the button is checked, and both get the opposite value. For example,
     * container true and button false gives collapsed = true, then both become false, so the two
     * flags are in step again after one toggle.
     */
    private fun toggleCollapsedIncomingState() {
        val containerProperties = presenter.getViewProperties(
            R.id.call_screen_incoming_container
        )
        val collapseButtonProperties = presenter.getViewProperties(
            R.id.call_screen_incoming_collapse
        )
        val collapsed = containerProperties.isChecked || collapseButtonProperties.isChecked
        containerProperties.isChecked = collapsed.not()
        collapseButtonProperties.isChecked = collapsed.not()

        applyViewProperties(containerProperties.viewId)
        applyViewProperties(collapseButtonProperties.viewId)
    }

    /**
     * Runs the base handling first and then adds tablet-specific behaviour for some ids; the menu
     * button can go through the base handling a second time when it keeps its normal icon.
     */
    override fun applyViewProperties(viewId: Int) {
        super.applyViewProperties(viewId)
        val properties = presenter.getViewProperties(viewId)

        when (viewId) {
            R.id.call_screen_incoming_collapse -> {
                // Rotates the wrapper 180 degrees while the popup is collapsed and back to 0 when
                // it is expanded.
                binding.callScreenIncomingContentWrapper.animate()
                    .rotation(if (properties.isChecked) 180f else 0f)
            }

            R.id.call_screen_incoming_container -> {
                // Compares the on-screen visibility with the target to pick an animation: hiding,
                // showing, or just moving a popup that stays visible.
                val wasVisible = binding.callScreenIncomingContainer.visibility == VISIBLE
                val shouldBeVisible = properties.visibility == VISIBLE

                // Hiding slides the container down by its own height and only then makes it
                // INVISIBLE; INVISIBLE keeps its size, so a later show can slide it back.
                if (wasVisible && !shouldBeVisible) {
                    binding.callScreenIncomingContainer.animate()
                        .translationY(binding.callScreenIncomingContainer.height.toFloat())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                binding.callScreenIncomingContainer.visibility = INVISIBLE
                            }
                        })
                } else if (!wasVisible && shouldBeVisible) {
                    // Showing makes the view visible first and clears any listener left from a
                    // hide, so that a pending hide cannot set INVISIBLE when it ends. It then
                    // slides to the collapsed offset, the wrapper's height, or to 0 when expanded.
                    binding.callScreenIncomingContainer.apply {
                        visibility = VISIBLE
                        animate()
                            .setListener(null)
                            .translationY(
                                if (properties.isChecked)
                                    binding.callScreenIncomingContentWrapper.height.toFloat()
                                else
                                    0f
                            )
                    }
                } else if (shouldBeVisible) {
                    // Already visible: only the collapsed or expanded offset changes, and the old
                    // hide listener is cleared as well.
                    binding.callScreenIncomingContainer.animate()
                        .setListener(null)
                        .translationY(
                            if (properties.isChecked)
                                binding.callScreenIncomingContentWrapper.height.toFloat()
                            else
                                0f
                        )
                }
            }

            // The minibar slides out to the left by its full width and becomes INVISIBLE at the
            // end. Showing slides it back to 0 and makes it visible as that animation starts.
            R.id.call_activity_minibar -> {
                val wasVisible = binding.callActivityMinibar.visibility == VISIBLE
                val shouldBeVisible = properties.visibility == VISIBLE

                if (wasVisible && !shouldBeVisible) {
                    binding.callActivityMinibar.animate()
                        .translationX(-binding.callActivityMinibar.width.toFloat())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                binding.callActivityMinibar.visibility = INVISIBLE
                            }
                        })
                } else if (!wasVisible && shouldBeVisible) {
                    binding.callActivityMinibar.animate()
                        .translationX(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                binding.callActivityMinibar.visibility = VISIBLE
                            }
                        })
                }
            }

            // Disabling the drawer also removes the screen inside it.
            R.id.call_activity_drawer -> {
                if (!properties.isEnabled) {
                    removeDrawerScreen()
                }
            }

            // If the participants entry disappears while the drawer is open, the drawer is closed.
            R.id.activity_vccs_minibar_part_container -> {
                if (binding.callActivityDrawer.isDrawerOpen(Gravity.START) && properties.visibility == GONE) {
                    binding.callActivityDrawer.closeDrawer(Gravity.START)
                }
            }

            // Shows the transfer icon in place of the menu icon when the presenter asks for it;
            // otherwise the base class applies its normal image.
            R.id.menu_button -> {
                if (presenter.shouldReplaceMoreOptionsWithTransfer()) {
                    properties.setImageResource(R.drawable.btn_onestep_calltransfer)
                } else {
                    super.applyViewProperties(viewId)
                }
            }

            R.id.activity_vccs_minibar_part_recording_icon_outer -> {
                // Blinking starts only when it is not already blinking, so repeated updates do not
                // restart it.
                if (properties.isChecked && !binding.activityVccsMinibarPartRecording.isBlinking) {
                    binding.activityVccsMinibarPartRecording.startBlinking()
                }
            }

            R.id.activity_vccs_minibar_part_recording -> {
                if (properties.isChecked && !binding.activityVccsMinibarPartRecording.isBlinking) {
                    binding.activityVccsMinibarPartRecording.startBlinking()
                }
            }

            R.id.button_call_record_vccs_container -> {
                // The record button's inner icon blinks while recording is checked and stops
                // blinking when it is cleared.
                if (properties.isChecked) {
                    binding.callScreenHeader.callControlPanel.buttonCallRecordVccsInner.startBlinking()
                } else {
                    binding.callScreenHeader.callControlPanel.buttonCallRecordVccsInner.stopBlinking(
                        false
                    )
                }
            }

            else -> super.applyViewProperties(viewId)
        }
    }

    /**
     * An open drawer takes the back press and closes; only a closed drawer lets the base class
     * handle it.
     */
    override fun onBackPressed(fromSystem: Boolean): Boolean {
        if (binding.callActivityDrawer.isDrawerOpen(Gravity.START)) {
            binding.callActivityDrawer.closeDrawer(Gravity.START)
            return true
        }

        return super.onBackPressed(fromSystem)
    }

    /**
     * Finds the drawer's screen by the name in the navigation container's tag and pauses or
     * resumes it. Nothing happens when the tag is null or no screen has that name.
     */
    private fun changeDrawerScreenResumedState(resume: Boolean) {
        val drawerScreenName = binding.callActivityNavigationContainer.tag?.toString()
        val screen = mScreenManager.findScreenByName(drawerScreenName)

        if (screen != null) {
            if (resume) {
                mScreenManager.resumeScreen(screen.descriptor, false)
            } else {
                mScreenManager.pauseScreen(screen.descriptor, false)
            }
        }
    }

    /**
     * No intent handling is done at this level.
     */
    override fun getIntentHandler(): AbstractIntentHandler? = null

    /**
     * Active-screen tracking is turned off: setting does nothing and the getter below always
     * returns null.
     */
    override fun setActiveScreen(screenDescriptor: IScreenEnum) {}

    override fun getActiveScreen(): IScreenEnum? = null

    /**
     * Returns this coordinator plus the last screens goTo put into the main and drawer containers.
     * Those fields are set only in goTo, so each one holds the last screen shown in its container.
     */
    override fun getVisibleScreens(): Set<IScreenEnum> {
        return HashSet<IScreenEnum>().also { set ->
            set.add(mDescriptor)
            mainContainerScreen?.let { set.add(it) }
            navigationContainerScreen?.let { set.add(it) }
        }
    }

    /**
     * Unregisters the drawer listener that onCreate added.
     */
    override fun onDestroy(isFinishing: Boolean) {
        super.onDestroy(isFinishing)
        binding.callActivityDrawer.removeDrawerListener(mDrawerListener)
    }

    /**
     * Navigation proxies wrap this screen, so goTo calls made through flow() land in this class's
     * goTo routing.
     */
    override fun flow(): INavigationFlow.NavigationProxy {
        return INavigationFlow.NavigationProxy(this)
    }

    override fun flow2(): INavigationFlow {
        return this
    }

    /**
     * Same proxy as flow(), with the given bundle attached to the navigation.
     */
    override fun flow(args: Bundle?): INavigationFlow.NavigationProxy {
        return flow().withBundle(args)
    }

    companion object {
        /**
         * Dialog id used by showDialog, dismissDialog and createDialog to refer to the DTMF popup.
         */
        private const val POPUP_DTMF = 10485761
        private const val TAG = "CallTabletCoordinatorScreen"
    }
}
