/*
 * Shows a non-cancelable alert while LogoutWhenCharging reports a scheduled logout, and dismisses
 * it when the state turns false. The dialog's single button cancels the logout. onStart ties the
 * subscription to the caller's CompositeDisposable, and updates are handled on the main thread.
 */
package com.lanvino.common.logoutwhencharging

import androidx.appcompat.app.AlertDialog

import com.lanvino.common.R
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.uiframework.activities.AbstractActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LogoutWhenChargingWarningDialog(
    private val abstractActivity: AbstractActivity,
    private val logoutWhenCharging: LogoutWhenCharging
) {
    private var alertDialog: AlertDialog? = null

    private fun create(activity: AbstractActivity): AlertDialog {
        // The message shows the full configured delay, not the time remaining.
        val seconds = logoutWhenCharging.logoutAfter.seconds
        return AlertDialog.Builder(activity)
            .setTitle(R.string.tLogoutWhenChargingLogoutAlert)
            .setMessage(
                String.format(
                    abstractActivity.getString(R.string.tLogoutWhenChargingDeviceWillLogoutUnlessCancelled),
                    seconds.toString()
                )
            )
            .setCancelable(false)
            .setPositiveButton(
                R.string.tLogoutWhenChargingNoKeepMeLoggedIn
            ) { _, _ -> logoutWhenCharging.cancelLogout() }
            .create()
    }

    /**
     * distinctUntilChanged keeps repeated true values from stacking dialogs. The processor's
     * initial false dismisses nothing, because no dialog exists yet.
     */
    fun onStart(disposables: CompositeDisposable) {
        logoutWhenCharging.isLogoutScheduled
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribeOnStart(disposables) { isLogoutScheduled ->
                if (isLogoutScheduled) {
                    val dialog = create(abstractActivity)
                    dialog.show()
                    // The reference is kept so the next false emission can dismiss this dialog.
                    alertDialog = dialog
                } else {
                    alertDialog?.dismiss()
                }
            }
    }
}
