/*
 * Offers push-to-talk mute durations in a dialog-hosted screen. Each button calls the matching
 * presenter method and then dismisses the dialog. Fast repeated taps on the root view open a debug
 * screen. lastRootViewClick and debugViewCounter together track how long the run of quick taps is.
 * The debug screen opens through showScreenForResult, and createDialogForResult builds its dialog
 * with style 6.
 */
package com.lanvino.voip.ui.ptt

import android.os.Bundle
import android.view.LayoutInflater

import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.databinding.PttMuteChoicesBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

class PttMuteChoicesScreen : AbstractScreen<PttMuteChoicesPresenter, PttMuteChoicesBinding>() {

    /**
     * Starts at construction time, so a first tap less than a second after creation already counts
     * as quick.
     */
    private var lastRootViewClick: Instant = Clock.systemUTC().instant()
    /**
     * Counts consecutive quick root-view taps; any slow tap resets it to zero.
     */
    private var debugViewCounter = 0

    override fun getPresenterClass(): Class<out PttMuteChoicesPresenter> {
        return PttMuteChoicesPresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PttMuteChoicesBinding {
        return PttMuteChoicesBinding.inflate(inflater)
    }

    override fun getTitle(): String? {
        return null
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // Ignore
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.pttMuteChoicesRoot.onClick {
            rootViewClicked()
        }
        // Each mute button applies its mute before closing the dialog.
        binding.pttMute5Button.onClick {
            presenter.mute5()
            dismissScreenHolderDialog()
        }
        binding.pttMute10Button.onClick {
            presenter.mute10()
            dismissScreenHolderDialog()
        }
        binding.pttMute15Button.onClick {
            presenter.mute15()
            dismissScreenHolderDialog()
        }
        binding.pttMuteUntilITurnBackOnButton.onClick {
            presenter.muteUntilITurnBackOn()
            dismissScreenHolderDialog()
        }
    }

    private fun rootViewClicked() {
        // Reset the counter if the clicks do not occur fast enough.
        val newClick = Clock.systemUTC().instant()
        // The comparison is strict, so taps at t=0.0 s and t=0.8 s are quick, while a gap of
        // exactly 1 s is not.
        val quickClick = newClick < lastRootViewClick.plus(Duration.ofSeconds(1))
        lastRootViewClick = newClick
        if (quickClick) {
            debugViewCounter++
            if (debugViewCounter >= 9) {
                showDebugInfoDialog()
            }
        } else {
            debugViewCounter = 0
        }
    }

    private fun showDebugInfoDialog() {
        showScreenForResult(EMainScreenList.PTT_DEBUG_SCREEN)
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // Compares by identity against the enum constant; all other screens get the superclass's
        // dialog.
        return if (whichScreen === EMainScreenList.PTT_DEBUG_SCREEN) {
            ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(6)
                .bundle(data)
                .build()
        } else super.createDialogForResult(whichScreen, data)
    }
}
