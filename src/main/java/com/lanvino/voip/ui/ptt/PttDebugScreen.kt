/*
 * Shows debug text from PttDebugPresenter in a dialog-hosted screen with a dismiss button. On
 * start it subscribes to presenter.debugInfos and writes each emitted value into the text view.
 * Only after that does it call queryEndpoints, so whatever the query publishes after the
 * subscription reaches the view. The subscription is registered in mStartStopDisposables.
 */
package com.lanvino.voip.ui.ptt

import android.os.Bundle
import android.view.LayoutInflater

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.databinding.PttDebugScreenBinding

class PttDebugScreen : AbstractScreen<PttDebugPresenter, PttDebugScreenBinding>() {

    /**
     * These getters read the binding on every access rather than caching the view.
     */
    private val textView get() = binding.pttDebugScreenText
    private val dismiss get() = binding.pttDebugScreenDismiss

    override fun getPresenterClass(): Class<out PttDebugPresenter> {
        return PttDebugPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PttDebugScreenBinding {
        return PttDebugScreenBinding.inflate(inflater)
    }

    override fun getTitle(): String? {
        return null
    }

    override fun onPresenterEvent(event: PresenterEvent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closes the ScreenHolderDialog that hosts this screen.
        dismiss.onClick { dismissScreenHolderDialog() }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)

        presenter.debugInfos.subscribeOnStart(mStartStopDisposables) {
            textView.text = it
        }
        // Runs after the subscription is in place, so its results are displayed.
        presenter.queryEndpoints()
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        // The dismiss button gets the brand tint for its text and the selection color for its
        // bounded ripple.
        branding.colorText(dismiss, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(dismiss, ESetting.ColorSelection)
    }
}
