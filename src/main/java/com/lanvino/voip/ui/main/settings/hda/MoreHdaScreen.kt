/*
 * Draws the Help Desk Assistant state from its presenter. refresh() sets the status text, shows
 * the progress bar only while CONNECTING, and labels the button Disconnect while the presenter is
 * active, otherwise Connect. The screen subscribes in onStart and unsubscribes in onStop, and it
 * refreshes on start and on every STATUS_CHANGED event. Clicks go to the presenter, which toggles
 * the connection and fires that event.
 */
package com.lanvino.voip.ui.main.settings.hda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.lanvino.common.controller.remotedebug.EHdaConnectionStatus
import com.lanvino.common.databinding.MoreHdaScreenPBinding
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R

/**
 * Help Desk Assistant screen (Settings > Support service): its button starts the remote debug
 * connection or ends it; the status text shows what the remote debug controller reports.
 */
class MoreHdaScreen : AbstractScreen<MoreHdaPresenter, MoreHdaScreenPBinding>() {

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): MoreHdaScreenPBinding {
        return MoreHdaScreenPBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<out MoreHdaPresenter> {
        return MoreHdaPresenter::class.java
    }

    override fun getTitle(): String {
        return getString(R.string.tSupportService)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.moreHdaScreenConnectionButton.onClick { presenter.connectionButtonClicked() }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
        // Refreshing right after subscribing shows any change made while the screen was stopped,
        // without waiting for an event.
        refresh()
    }

    override fun onStop(isFinishing: Boolean) {
        presenter.unsubscribe(this)
        super.onStop(isFinishing)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // Other event types are ignored.
        if (event.type == MoreHdaPresenter.Events.STATUS_CHANGED) refresh()
    }

    private fun refresh() {
        binding.moreHdaScreenStatusText.text = presenter.statusText
        // A null status is not CONNECTING, so the bar is hidden.
        binding.moreHdaScreenProgressBar.visibility =
            if (presenter.status == EHdaConnectionStatus.CONNECTING) View.VISIBLE else View.GONE
        binding.moreHdaScreenConnectionButton.setText(if (presenter.isActive) R.string.tDisconnect else R.string.tConnect)
    }
}
