/*
 * Phone call screen that styles the voice-mail button and handles its clicks. It also hides the
 * answer view's right option when the presenter's shouldHideAnswerButton returns true.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.voip.ui.call.screens.CallPhoneScreen

class GenbandCallPhoneScreen : CallPhoneScreen<GenbandCallPhonePresenter>() {

    override fun getPresenterClass() = GenbandCallPhonePresenter::class.java

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        binding.callScreenVoiceMail.apply {
            branding.rippleOnTouchUnbounded(this, ESetting.ColorBrandDefault)
            branding.colorImageViewWithContrastTintWhenClicked(this, ESetting.ColorCallText, ESetting.ColorBrandDefault)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked once at creation; this screen does not check it again later.
        if (presenter.shouldHideAnswerButton()) {
            binding.callScreenAnswerView.isRightOptionVisible = false
        }
        // Clicks on the voice-mail button go to this screen's own click handler.
        binding.callScreenVoiceMail.setOnClickListener(this)
    }
}
