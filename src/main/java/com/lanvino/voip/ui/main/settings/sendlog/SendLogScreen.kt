/*
 * Walks the user through sending a log: confirming, entering a description, showing progress, and
 * then reporting success, error or cancellation, all inside a screen holder dialog when one is
 * present. The presenter owns the state. The screen subscribes in onStart and unsubscribes in
 * onStop, and each REFRESH event rebuilds the visible views from presenter.getState(). Button
 * clicks either call into the presenter (enterDescription, sendLog, cancelSendLog, finish) or
 * dismiss the holder dialog. The screen-recording checkbox survives recreation through a bundle
 * key that onSaveState writes and onStart reads.
 */
package com.lanvino.voip.ui.main.settings.sendlog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.SendLogBinding
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.Log
import com.lanvino.voip.R

/**
 * The view properties below are getters rather than stored fields, so each access reads from
 * binding and only works while the binding exists.
 */
class SendLogScreen :
    AbstractScreen<SendLogPresenter, SendLogBinding>() {
    private val titleView: TextView
        get() = binding.sendLogTitle
    private val messageContainer: LinearLayout
        get() = binding.sendLogMessageContainer
    private val messageView: TextView
        get() = binding.sendLogMessage
    private val refIdView: TextView
        get() = binding.sendLogRefId
    private val descriptionView: EditText
        get() = binding.sendLogDescription
    private val screenRecView: CheckBox
        get() = binding.sendLogScreenrec
    private val progressContainer: LinearLayout
        get() = binding.sendLogProgressContainer
    private val progressMessageView: TextView
        get() = binding.sendLogProgressMessage
    private val progressBar: ProgressBar
        get() = binding.sendLogProgressBar
    private val yesBtn: TextView
        get() = binding.sendLogButtonsYes
    private val noBtn: TextView
        get() = binding.sendLogButtonsNo
    private val cancelBtn: TextView
        get() = binding.sendLogButtonsCancel
    private val shareBtn: TextView
        get() = binding.sendLogButtonsShare
    private val okBtn: TextView
        get() = binding.sendLogButtonsOk
    private val continueBtn: TextView
        get() = binding.sendLogButtonsContinue

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): SendLogBinding {
        return SendLogBinding.inflate(inflater);
    }

    /**
     * Each of the six buttons gets the same pair of calls: brand-tinted text plus a bounded
     * selection ripple. A button added to the layout needs both calls here to match the others.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorText(titleView, ESetting.ColorBlack)
        branding.colorProgressBar(progressBar, ESetting.ColorBrandTint)
        branding.colorText(yesBtn, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(yesBtn, ESetting.ColorSelection)

        branding.colorText(noBtn, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(noBtn, ESetting.ColorSelection)

        branding.colorText(cancelBtn, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(cancelBtn, ESetting.ColorSelection)

        branding.colorText(shareBtn, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(shareBtn, ESetting.ColorSelection)

        branding.colorText(okBtn, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(okBtn, ESetting.ColorSelection)

        branding.colorText(continueBtn, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(continueBtn, ESetting.ColorSelection)
    }

    /**
     * The presenter is torn down only when it reports that it can be; otherwise this screen leaves
     * it alive.
     */
    override fun onDestroy(finishing: Boolean) {
        if (presenter.canDestroyPresenter()) {
            destroyPresenter()
        }
        super.onDestroy(finishing)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("SendLogScreen", "onCreate")
        super.onCreate(savedInstanceState)
        // Which of these buttons the user can reach is decided only by the visibility that refresh
        // sets for the current state. The no button closes the dialog without telling the
        // presenter anything.
        yesBtn.onClick { presenter.enterDescription() }
        noBtn.onClick { dismissScreenHolderDialog() }
        continueBtn.onClick { continueClicked() }
        okBtn.onClick { okClicked() }
        cancelBtn.onClick { presenter.cancelSendLog() }
        shareBtn.onClick {shareClicked()}
    }

    override fun onStart(bundle: Bundle?) {
        Log.d("SendLogScreen", "onStart")
        super.onStart(bundle)
        // Refreshing before subscribing makes the views match the presenter's current state at
        // once, without waiting for an event.
        refresh()
        presenter.subscribe(this)
        // Example: with no bundle the box starts checked exactly when a preview is possible. With
        // a saved false it starts unchecked even if a preview is possible.
        val defaultChecked: Boolean = presenter.canPreviewScreenRecording()
        // a saved checkbox state takes precedence over the default
        val checked = if (bundle == null || !bundle.containsKey("checkbox_send_recording")) defaultChecked else bundle.getBoolean(
            "checkbox_send_recording", false
        )
        screenRecView.isChecked = checked
    }

    override fun onStop(isFinishing: Boolean) {
        Log.d("SendLogScreen", "onStop")
        // Unsubscribing before super stops REFRESH events from touching views while the screen is
        // stopped.
        presenter.unsubscribe(this)
        super.onStop(isFinishing)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // Only REFRESH is handled; every other event type is ignored.
        when (event.type) {
            SendLogPresenter.Events.REFRESH -> refresh()
            else -> {
            }
        }
    }

    /**
     * First resets to a base layout: message shown, progress, reference id, description, checkbox
     * and continue hidden, and the dialog made non-cancelable. The five buttons yes, no, ok,
     * cancel and share are not reset here, so each state branch sets all of them. With a null
     * state the method returns right after the reset, and those buttons keep their previous
     * visibility.
     */
    private fun refresh() {
        Log.d("SendLogScreen", "refresh")
        titleView.setText(R.string.tSendingLogTitle)
        progressContainer.visibility = View.GONE
        messageContainer.visibility = View.VISIBLE
        messageView.setText(presenter.getMessage())
        progressMessageView.setText(presenter.getProgressMessage())
        refIdView.visibility = View.GONE
        descriptionView.visibility = View.GONE
        screenRecView.visibility = View.GONE
        continueBtn.visibility = View.GONE
        // Making the dialog non-cancelable on every refresh means it can only be closed through
        // the no or ok buttons.
        if (screenHolderDialog != null) {
            screenHolderDialog!!.setCancelable(false)
        }
        if (presenter.getState() == null) return
        when (presenter.getState()) {
            // After a cancel, OK is the only way out.
            SendLogPresenter.ESendLogState.Canceled -> {
                yesBtn.visibility = View.GONE
                noBtn.visibility = View.GONE
                okBtn.visibility = View.VISIBLE
                cancelBtn.visibility = View.GONE
                shareBtn.visibility = View.GONE
            }
            SendLogPresenter.ESendLogState.Error -> {
                titleView.setText(R.string.tSendingLogFailureTitle)
                yesBtn.visibility = View.GONE
                noBtn.visibility = View.GONE
                okBtn.visibility = View.VISIBLE
                cancelBtn.visibility = View.GONE
                shareBtn.visibility = View.GONE
            }
            // Success is the only state that shows the reference id and the share button, which
            // sends that same id.
            SendLogPresenter.ESendLogState.Success -> {
                titleView.setText(R.string.tSendingLogSuccessTitle)
                refIdView.visibility = View.VISIBLE
                refIdView.text = presenter.getRefId()
                yesBtn.visibility = View.GONE
                noBtn.visibility = View.GONE
                okBtn.visibility = View.VISIBLE
                cancelBtn.visibility = View.GONE
                shareBtn.visibility = View.VISIBLE
            }
            SendLogPresenter.ESendLogState.Confirmation -> {
                // When no preview is possible, the checkbox stays hidden from the reset above.
                if (presenter.canPreviewScreenRecording()) screenRecView.visibility =
                    View.VISIBLE else Unit
                yesBtn.visibility = View.VISIBLE
                noBtn.visibility = View.VISIBLE
                okBtn.visibility = View.GONE
                cancelBtn.visibility = View.GONE
                shareBtn.visibility = View.GONE
            }
            // Continue is the only button here, so leaving this step means going through sendLog.
            SendLogPresenter.ESendLogState.Description -> {
                descriptionView.visibility = View.VISIBLE
                yesBtn.visibility = View.GONE
                noBtn.visibility = View.GONE
                okBtn.visibility = View.GONE
                cancelBtn.visibility = View.GONE
                shareBtn.visibility = View.GONE
                continueBtn.visibility = View.VISIBLE
            }
            // The message container gives way to the progress container, and cancel is the only
            // action offered.
            SendLogPresenter.ESendLogState.Progress -> {
                progressContainer.visibility = View.VISIBLE
                messageContainer.visibility = View.GONE
                yesBtn.visibility = View.GONE
                noBtn.visibility = View.GONE
                okBtn.visibility = View.GONE
                cancelBtn.visibility = View.VISIBLE
                shareBtn.visibility = View.GONE
            }
            else -> {}
        }
    }

    override fun getPresenterClass(): Class<out SendLogPresenter> {
        return SendLogPresenter::class.java
    }

    override fun getTitle(): String? {
        return getString(R.string.tSendingLogTitle);
    }

    /**
     * The presenter is finished before the dialog goes away.
     */
    private fun okClicked() {
        presenter.finish()
        dismissScreenHolderDialog()
    }

    private fun shareClicked() {
        // Shares the reference id as plain text through a system chooser that has no title.
        val intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, presenter.getRefId())
        activity.startActivity(Intent.createChooser(intent, null))
    }

    private fun continueClicked() {
        // The text is read before hideKeyboard runs. The checkbox is hidden in this state but
        // keeps the value set earlier, so sendLog gets false when no preview was possible and no
        // saved value exists.
        val description = descriptionView.getText().toString()
        hideKeyboard()
        presenter.sendLog(screenRecView.isChecked, description)
    }

    override fun onSaveState(stateBundle: Bundle) {
        Log.d("SendLogScreen", "onSaveState")
        super.onSaveState(stateBundle)
        // The checkbox state is saved whenever a recording can be previewed, also after the box is
        // hidden again in later states. Without a saved key, onStart falls back to
        // canPreviewScreenRecording().
        if (presenter.canPreviewScreenRecording()) {
            val checked = screenRecView.isChecked
            Log.d("SendLogScreen", "mScreenRec.isChecked = $checked")
            // The key must match the one onStart reads, or the saved choice is lost on recreation.
            stateBundle.putBoolean("checkbox_send_recording", checked)
        }
    }
}
