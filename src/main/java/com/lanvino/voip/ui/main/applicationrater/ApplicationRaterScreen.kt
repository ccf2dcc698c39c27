package com.lanvino.voip.ui.main.applicationrater

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ApplicationRaterDialogBinding

class ApplicationRaterScreen : AbstractScreen<ApplicationRaterPresenter, ApplicationRaterDialogBinding>() {
    /**
     * A null bundle or a missing key gives AreYouEnjoying. A stored value of another type makes
     * the cast throw, which is reported through CrashInDebug before falling back to AreYouEnjoying
     * as well.
     */
    private fun parseStage(bundle: Bundle?): ApplicationRaterPresenter.Stage {
        try {
            return bundle?.getSerializable(KEY_CURRENT_STAGE) as ApplicationRaterPresenter.Stage?
                    ?: ApplicationRaterPresenter.Stage.AreYouEnjoying
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
        }
        return ApplicationRaterPresenter.Stage.AreYouEnjoying
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ApplicationRaterDialogBinding {
        return ApplicationRaterDialogBinding.inflate(inflater)
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // Set stage.
        presenter.setStage(parseStage(icicle))

        // Initialise UI.
        val areYouEnjoying = LocalString.getBrandedString(activity, getString(R.string.tAppRatingAreYouEnjoyingBria))
        // Both texts pass through LocalString.getBrandedString with the activity, rather than
        // being used as raw resource strings.
        binding.areYouEnjoyingBria.text = areYouEnjoying
        val rateAssistUs = LocalString.getBrandedString(activity, getString(R.string.tAppRatingPositiveReviewsHelpUs))
        binding.groupRate.rateAssistUs.text = rateAssistUs
        colorize()
        // The setStage call above fires UPDATE_VIEW before the screen subscribes in onStart, so
        // updateView is called directly here to show the restored stage.
        updateView()
        binding.btnAreYouEnjoyingNo.onClick {
            presenter.handleEnjoyingNo()
            dismissScreenHolderDialog()
        }
        binding.btnAreYouEnjoyingYesIAm.onClick {
            presenter.showRate()
        }
        binding.groupRate.btnRateNoThanks.onClick {
            presenter.handleRateNoThanks()
            dismissScreenHolderDialog()
        }
        binding.groupRate.btnRateFiveStar.onClick {
            presenter.handleRateFiveStar()
            dismissScreenHolderDialog()
        }
        binding.groupRate.txRateRemindMeLater.onClick {
            presenter.handleRateRemindMeLater()
            dismissScreenHolderDialog()
        }
    }

    override fun getPresenterClass(): Class<ApplicationRaterPresenter> {
        return ApplicationRaterPresenter::class.java
    }

    /**
     * Updates colorization of yes I'm button and Rate 5 button.
     */
    private fun colorize() {
        // Only the BriaTeams brand check swaps the logo background to a circle drawable; other
        // brands keep the layout's background.
        if (Utils.Brands.isBriaTeamsBrand(activity)) {
            binding.areYouEnjoyingLogo.background = activity.getDrawable(R.drawable.circle)
        }
        colorize(binding.btnAreYouEnjoyingYesIAm)
        colorize(binding.groupRate.btnRateFiveStar)
    }

    /**
     * Helper function to help consistently colourize buttons in the Application Rater.
     *
     * @param b Button to colourize.
     */
    private fun colorize(b: Button) {
        // The text color is Coloring's contrast color for the brand color, so the label stays
        // readable over the tinted background.
        val brandColor = presenter.getColor(ESetting.ColorBrandDefault)
        b.backgroundTintList = ColorStateList.valueOf(brandColor)
        b.setTextColor(Coloring.getContrastColor(brandColor))
    }

    override fun getTitle(): String? {
        return null
    }

    public override fun onStart(icicle: Bundle?) {
        super.onStart(icicle)
        // Subscribing here and unsubscribing in onStop limits event delivery to the started
        // period.
        presenter.subscribe(this)
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onStop(finishingActivity: Boolean) {
        super.onStop(finishingActivity)
        presenter.unsubscribe(this)
    }

    public override fun onDestroy(finishingActivity: Boolean) {
        super.onDestroy(finishingActivity)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Stage is an enum and so Serializable; parseStage reads it back under the same key after
        // recreation.
        outState.putSerializable(KEY_CURRENT_STAGE, presenter.currentStage)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // The cast assumes every event from this presenter is an Events value. Since Events has a
        // single entry, the when is exhaustive.
        when (event.type as ApplicationRaterPresenter.Events) {
            ApplicationRaterPresenter.Events.UPDATE_VIEW -> updateView()
        }
    }

    private fun updateView() {
        // The two groups are mutually exclusive because currentStage holds exactly one stage. GONE
        // also removes the hidden group from the layout.
        binding.groupAreYouEnjoying.visibility = if (presenter.currentStage == ApplicationRaterPresenter.Stage.AreYouEnjoying) View.VISIBLE else View.GONE
        binding.groupRate.root.visibility = if (presenter.currentStage == ApplicationRaterPresenter.Stage.Rate) View.VISIBLE else View.GONE
    }

    companion object {
        private const val KEY_CURRENT_STAGE = "ApplicationRaterScreenCURRENT_STAGE"
        private const val TAG = "ApplicationRaterScreen"
    }
}
