/*
 * Adds Wi-Fi warning handling to the dialer screen, all of it gated by one presenter check. Under
 * that gate it calls checkWiFiWarning on start, and after account changes only when the presenter
 * reports a registration crossing. It also skips list setup and turns clicks on Int-tagged views
 * into the warning dialog built in createDialog.
 */
package com.lanvino.voip.ui.main.dialer

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R

/*
The Wi-Fi warning applies only to Wi-Fi-only registration while there is no Wi-Fi connectivity.
 */
class LuckyMobileDialerScreen : DialerScreen<LuckyMobileDialerPresenter>() {

    override fun getPresenterClass(): Class<LuckyMobileDialerPresenter> = LuckyMobileDialerPresenter::class.java

    companion object {
        private val DIALOG_WIFI_WARNING = 0xD0_00_04
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type as DialerPresenter.Events) {
            DialerPresenter.Events.ACCOUNT_CHANGES -> {
                if (presenter.isWifiOnlyRegistration && presenter.noWiFiConnectivity()) {
                    // isAccountStatusSignificantChanged is read only here, inside the gate.
                    // Crossings that happen while the gate is false therefore never update its
                    // stored state.
                    if (presenter.isAccountStatusSignificantChanged)
                        checkWiFiWarning()
                }
            }
            else -> {
            }
        }
        // The base handler still runs for every event type, including ACCOUNT_CHANGES after the
        // warning check.
        super.onPresenterEvent(event)
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)

        if (presenter.isWifiOnlyRegistration && presenter.noWiFiConnectivity()) {
            checkWiFiWarning()
        }
    }

    override fun initializeRecycler() {
        // Under the gate the base list setup is skipped entirely for this call.
        if (presenter.isWifiOnlyRegistration && presenter.noWiFiConnectivity())
            return

        super.initializeRecycler()
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        // The warning dialog has a single OK button that dismisses it, and it can also be
        // cancelled. Any other id is handled by the base screen.
        if (which == DIALOG_WIFI_WARNING) {
            val builder = AlertDialog.Builder(getActivity()!!)

            builder.setTitle(getString(R.string.tNotConnectedToWiFi))
                    .setMessage(LocalString.getBrandedString(getActivity()!!, getString(R.string.tWiFiWarning)))
                    .setCancelable(true)
                    .setPositiveButton(R.string.tOk) { dialog, id -> dialog.dismiss() }
            return builder.create()
        }
        return super.createDialog(which, data)
    }

    override fun onClick(v: View) {
        // Only views whose tag is an Int are intercepted; all other clicks fall through to the
        // base handler.
        if (v.tag is Int) {
            if (presenter.isWifiOnlyRegistration&&presenter.noWiFiConnectivity()) {
                showDialog(DIALOG_WIFI_WARNING)
                return
            }
        }
        super.onClick(v)
    }

    override fun shouldStayUnderKeyboard(): Boolean {
        return true
    }
}
