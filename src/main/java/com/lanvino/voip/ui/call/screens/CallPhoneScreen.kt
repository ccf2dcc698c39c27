/*
 * Runs the in-call phone screen. It inflates the call layout, attaches six call widgets to their
 * views, wires the buttons and the answer slider to handlers, and tints views from branding.
 * onCreate binds the widgets and listeners. onStart subscribes the call timer and every widget
 * into mStartStopDisposables, and onDestroy detaches the answer listener. Presenter events and
 * view property updates come back through onPresenterEvent and applyViewProperties. Button presses
 * go through onClick, which handles the DTMF keys and the keypad button and passes every other id
 * to the base class.
 */
package com.lanvino.voip.ui.call.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.answer.AnswerView
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CallActivityCallScreenBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter
import com.lanvino.voip.ui.call.presenters.AccountBarWidget
import com.lanvino.voip.ui.call.presenters.CallPhoneScreenPresenter
import com.lanvino.voip.ui.call.presenters.CallQualityWidget
import com.lanvino.voip.ui.call.presenters.CallStateWidget
import com.lanvino.voip.ui.call.presenters.EncryptionSymbolWidget
import com.lanvino.voip.ui.call.presenters.MergeCallsWidget
import com.lanvino.voip.ui.call.presenters.SwapCallsWidget

/**
 * The class is generic so a subclass can supply a more specific presenter, and getPresenterClass
 * casts CallPhoneScreenPresenter to that type.
 */
open class CallPhoneScreen<Presenter : CallPhoneScreenPresenter> :
    AbstractCallScreen<Presenter, CallActivityCallScreenBinding>() {

    /**
     * Each widget is fetched from BriaSipGraph on first access, which happens in onCreate, and
     * onStart then uses that same instance.
     */
    private val callStateWidget by lazy { BriaSipGraph.callStateWidget() }
    private val accountBarWidget by lazy { BriaSipGraph.accountBarWidget() }
    private val encryptionSymbolWidget by lazy { BriaSipGraph.encryptionSymbolWidget() }
    private val callQualityWidget by lazy { BriaSipGraph.callQualityWidget() }
    private val swapCallsWidget by lazy { BriaSipGraph.swapCallsWidget() }
    private val mergeCallsWidget by lazy { BriaSipGraph.mergeCallsWidget() }

    private val mAnswerListener: AnswerView.OnAnswerViewStateChangedListener =
        object : AnswerView.OnAnswerViewStateChangedListener {

            override fun onAnswerViewStateChanged(view: AnswerView, state: Int) {

                // Only three states act: 6 declines, 7 answers and 8 declines with a message.
                // States 0 to 5 are only logged, and any other value falls through silently
                // because the when has no else branch.
                when (state) {
                    0, 1, 2, 3, 4, 5 -> {
                        // don't handle
                        debug("Changed answer state to: $state")
                    }
                    6 -> startCallDecline(binding.callScreenAnswerView)
                    7 -> startCallAnswer(binding.callScreenAnswerView)
                    8 -> startCallDeclineWithMessage()
                }
            }
        }

    /**
     * super runs first so base handling is kept. REQUEST_DTMF, matched by reference with ===, then
     * opens the same DTMF dialer that the dtmf_button click reaches in onClick.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        super.onPresenterEvent(event)
        if (event.type === AbstractCallPresenter.Events.REQUEST_DTMF) {
            coordinator.flow().goTo(ECallScreenList.DIALER_DTMF)
        }
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
        CallActivityCallScreenBinding.inflate(inflater)

    /**
     * The base tints are applied first, then the call-screen views. Icons and text use
     * ColorCallText and backgrounds use ColorCallBackground. The contact button also gets an
     * unbounded ripple in ColorBrandDefault before its icon is tinted.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)

        branding.colorImageView(binding.overlayOutputButton, ESetting.ColorCallText)
        branding.colorAnswerView(binding.callScreenAnswerView, ESetting.ColorCallBackground)
        branding.rippleOnTouchUnbounded(
            binding.phoneCallScreenTopBarLayout.callScreenContactButton,
            ESetting.ColorBrandDefault
        )
        branding.colorImageView(
            binding.phoneCallScreenTopBarLayout.callScreenContactButton,
            ESetting.ColorCallText
        )
        branding.colorText(binding.phoneCallScreenTopBarLayout.callScreenTimer, ESetting.ColorCallText)
        branding.colorText(
            binding.phoneCallScreenTopBarLayout.callScreenDisplayName,
            ESetting.ColorCallText
        )
        branding.colorText(
            binding.phoneCallScreenTopBarLayout.callScreenConfParticipants,
            ESetting.ColorCallText
        )
        branding.colorBackgroundSolid(
            binding.phoneCallScreenTopBarLayout.root,
            ESetting.ColorCallBackground
        )
        branding.colorImageView(
            binding.callControlPanelLayout.menuButton,
            ESetting.ColorCallText
        )
        branding.colorImageView(
            binding.callControlPanelLayout.dtmfButton,
            ESetting.ColorCallText
        )
        branding.colorImageView(
            binding.callControlPanelLayout.outputButton,
            ESetting.ColorCallText
        )
        branding.colorImageView(
            binding.callControlPanelLayout.addCallButton,
            ESetting.ColorCallText
        )
        branding.colorImageView(
            binding.callControlPanelLayout.padlockButton,
            ESetting.ColorCallText
        )
        branding.colorImageView(
            binding.callControlPanelLayout.splitCallButton,
            ESetting.ColorCallText
        )
        branding.colorBackgroundDrawable(
            binding.callInfoBarsMerge.callScreenRecordingIconLayout,
            ESetting.ColorCallBackground
        )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // This listener stays registered until onDestroy sets it back to null.
        binding.callScreenAnswerView.setOnStateChangedListener(mAnswerListener)
        // Each widget receives its view plus the presenter's properties looked up by that view's
        // id, so it starts from the presenter's current state for that view.
        binding.callScreenSwap.run {
            swapCallsWidget.onCreate(this, presenter.getViewProperties(this.id))
        }
        binding.callControlPanelLayout.mergeCallButton.run {
            mergeCallsWidget.onCreate(this, presenter.getViewProperties(this.id))
        }
        binding.phoneCallScreenTopBarLayout.callScreenCallState.run {
            callStateWidget.onCreate(this, presenter.getViewProperties(this.id))
        }
        binding.callInfoBarsMerge.callScreenAccountBar.run {
            accountBarWidget.onCreate(this, presenter.getViewProperties(this.id))
        }
        binding.callInfoBarsMerge.callScreenCallQualityLayout.run {
            callQualityWidget.onCreate(this, presenter.getViewProperties(this.id))
        }
        binding.callInfoBarsMerge.callScreenEncryptedImg.run {
            encryptionSymbolWidget.onCreate(this, presenter.getViewProperties(this.id))
        }

        // All these views share this screen as their click listener. onClick handles only the DTMF
        // ids itself and hands everything else to super.
        binding.callScreenHangup.setOnClickListener(this)
        binding.overlayOutputButton.setOnClickListener(this)
        binding.overlayButtonMuteVccs.setOnClickListener(this)

        binding.callControlPanelLayout.dtmfButton.setOnClickListener(this)
        binding.callControlPanelLayout.buttonMute.setOnClickListener(this)
        binding.callControlPanelLayout.menuButton.setOnClickListener(this)
        binding.callControlPanelLayout.buttonHold.setOnClickListener(this)
        binding.callControlPanelLayout.outputButton.setOnClickListener(this)
        binding.callControlPanelLayout.padlockButton.setOnClickListener(this)
        binding.callControlPanelLayout.addCallButton.setOnClickListener(this)
        binding.callControlPanelLayout.splitCallButton.setOnClickListener(this)
        binding.callControlPanelLayout.buttonMuteVccsContainer.setOnClickListener(this)
        binding.phoneCallScreenTopBarLayout.callScreenContactButton.setOnClickListener(this)
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)

        // The call timer text follows the presenter's callTimeFlowable. The subscription goes into
        // the same mStartStopDisposables container that each widget below receives.
        presenter.callTimeFlowable.subscribeOnStart(mStartStopDisposables) {
            binding.phoneCallScreenTopBarLayout.callScreenTimer.text = it
        }

        callQualityWidget.onStart(mStartStopDisposables)
        encryptionSymbolWidget.onStart(mStartStopDisposables)
        accountBarWidget.onStart(mStartStopDisposables)
        swapCallsWidget.onStart(mStartStopDisposables)
        mergeCallsWidget.onStart(mStartStopDisposables)
        callStateWidget.onStart(mStartStopDisposables)
    }

    /**
     * super applies the generic properties first. Only the recording icon and the menu button get
     * extra handling here, and every other id is left as super set it.
     */
    override fun applyViewProperties(viewId: Int) {
        super.applyViewProperties(viewId)

        val properties = presenter.getViewProperties(viewId)
        when (viewId) {
            // The recording icon blinks while its properties say VISIBLE. Any other visibility,
            // INVISIBLE or GONE, stops the blinking with true passed.
            R.id.call_screen_recording_icon -> if (properties.visibility == View.VISIBLE) {
                binding.callInfoBarsMerge.callScreenRecordingIcon.startBlinking()
            } else {
                binding.callInfoBarsMerge.callScreenRecordingIcon.stopBlinking(true)
            }
            R.id.menu_button -> {
                // When the presenter asks for it, the menu button's image property is switched to
                // the call transfer drawable. This is set on the properties object after super has
                // already run.
                if (presenter.shouldReplaceMoreOptionsWithTransfer()) {
                    properties.setImageResource(R.drawable.btn_onestep_calltransfer)
                }
            }
        }
    }

    /**
     * Clearing the listener keeps a late answer view state change from calling startCallDecline or
     * startCallAnswer on a destroyed screen.
     */
    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)

        binding.callScreenAnswerView.setOnStateChangedListener(null)
    }

    /* --------------------------------------------------------
     * VIEW EVENTS
     * -------------------------------------------------------- */

    override fun onClick(v: View) {
        when (v.id) {

            // Every keypad key shares one branch. The key's tag string is both sent as the tone
            // and shown in the display name field.
            R.id.dtmf0,
            R.id.dtmf1,
            R.id.dtmf2,
            R.id.dtmf3,
            R.id.dtmf4,
            R.id.dtmf5,
            R.id.dtmf6,
            R.id.dtmf7,
            R.id.dtmf8,
            R.id.dtmf9,
            R.id.dtmf_ast,
            R.id.dtmf_hash -> {
                // The shown text is compared with the presenter's stored text for the display name
                // view, to tell whether the field still holds the caller name or already holds
                // typed digits.
                val callerText = binding.phoneCallScreenTopBarLayout.callScreenDisplayName.text.toString()
                val dtmfScreenValue =
                    presenter.getViewProperties(binding.phoneCallScreenTopBarLayout.callScreenDisplayName.id).text

                // The first key press replaces the name and later presses append. For example, if
                // both texts are "Alice", pressing 5 clears the field and shows "5". A second 5
                // then no longer matches "Alice", so the field becomes "55".
                if (callerText == dtmfScreenValue) {
                    binding.phoneCallScreenTopBarLayout.callScreenDisplayName.text = ""
                }

                // Each DTMF key view must carry a String tag, because the as String cast throws
                // otherwise.
                presenter.sendDtmf(v.tag as String)
                binding.phoneCallScreenTopBarLayout.callScreenDisplayName.append(v.tag as String)
            }
            // This opens the same dialer destination as the REQUEST_DTMF presenter event.
            R.id.dtmf_button -> coordinator.flow().goTo(ECallScreenList.DIALER_DTMF)
            else -> super.onClick(v)
        }
    }

    /**
     * The cast to Class<Presenter> is unchecked at runtime because of type erasure.
     */
    override fun getPresenterClass() = CallPhoneScreenPresenter::class.java as Class<Presenter>
    override fun getTitle() = "REPORT THIS BUG!"
}
