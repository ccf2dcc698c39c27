/*
 * Drives the wizard step that asks for READ_PHONE_STATE. onCreate uses the presenter to decide
 * which buttons show. The right button then picks one of three paths: a rationale dialog, the
 * app's system settings page, or a direct permission request. Every request path, including the
 * dialog's OK button, is answered in onRequestPermissionsResult. On a grant, that method publishes
 * true to PhoneStatePermissionObservable, has the presenter register the onboarding device and
 * moves the wizard to PAGE_NEXT. The left button leaves through PAGE_KILL instead.
 */
package com.lanvino.voip.ui.wizard.screens

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.lanvino.common.permission.PhoneStatePermissionObservable
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.PhoneStatePresenter

class PhoneStateScreen : AbstractPermissionScreen<PhoneStatePresenter>() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The check box is not used by this screen and stays hidden.
        mCheckBox?.visibility = View.GONE

        // Both branches use !!, so onCreate throws if mLeftButton is null, while the click setup
        // further down uses ?. and simply skips a null button.
        if (presenter.shouldShowLeftButton()) {
            mLeftButton!!.let {
                it.visibility = View.VISIBLE
            }
        } else {
            mLeftButton!!.let {
                it.visibility = View.GONE
            }
        }

        if (presenter.isDebugMode()) {
            mBackdoor!!.let {
                it.visibility = View.VISIBLE
            }
        } else {
            mBackdoor!!.let {
                it.visibility = View.GONE
            }
        }

        // mBackdoor is visible only when presenter.isDebugMode() is true. A tap calls
        // presenter.activateBackdoor first and then issues the same READ_PHONE_STATE request with
        // code 101, so its answer also lands in onRequestPermissionsResult.
        mBackdoor?.onClick {
            presenter.activateBackdoor()
            ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.READ_PHONE_STATE), 101)
        }

        mLeftButton?.let {
            it.onClick {
                coordinator.flow().goTo(EWizardScreenList.PAGE_KILL as IScreenEnum)
            }
        }

        mRightButton?.let {
            it.onClick {
                // The rationale check comes first because Android returns true only after an
                // earlier denial where the system dialog can still appear. When it is false,
                // presenter.permissionPresented() decides between opening the settings page with a
                // toast and making a plain request.
                if (shouldShowPermissionRationale()) {
                    showDialog(DIALOG)
                } else if (presenter.permissionPresented()) {
                    toastLong(getString(R.string.tPleaseAllowPhoneState))
                    propagateToSettingsActivity()
                } else {
                    ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.READ_PHONE_STATE), 101)
                }
            }
        }
    }

    override fun getPresenterClass(): Class<PhoneStatePresenter> {
        return PhoneStatePresenter::class.java
    }

    override fun getTitle(): String? {
        return null
    }

    override fun onPresenterEvent(event: PresenterEvent) {

    }

    /**
     * requestCode is not compared; the result is acted on only when the first permission returned
     * is READ_PHONE_STATE. Empty arrays, which Android can deliver for an interrupted request, are
     * ignored. On denial the screen stays put and only presenter.storeRequestPermission is called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && permissions.isNotEmpty() && Manifest.permission.READ_PHONE_STATE == permissions[0]) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhoneStatePermissionObservable.setNewValue(true)
                presenter.registerOnboardingDevice()
                coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT as IScreenEnum)
            } else {
                presenter.storeRequestPermission()
            }
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {

        // The dialog cannot be dismissed by back or outside taps, so OK, which issues the
        // permission request, is its only exit. Any other id falls through to the base
        // implementation.
        if (which == DIALOG) {
            return AlertDialog.Builder(activity)
                    .setTitle(R.string.tPhonePermission)
                    .setMessage(LocalString.getExtStr(activity, R.string.tPhoneStateDescription))
                    .setCancelable(false)
                    .setPositiveButton(R.string.tOk) { _, _ -> ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.READ_PHONE_STATE), 101) }
                    .create()
        }

        return super.createDialog(which, data)
    }

    private fun shouldShowPermissionRationale(): Boolean =
            activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)

    /**
     * Opens this package's system details page through ACTION_APPLICATION_DETAILS_SETTINGS, where
     * the permission can be switched on by hand. It then finishes the hosting activity, so that
     * activity is not left behind the settings page.
     */
    private fun propagateToSettingsActivity() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
        activity.finish()
    }

    companion object {
        /**
         * Id that links showDialog in the right-button handler to the matching branch in
         * createDialog.
         */
        private val DIALOG = 0x00D00066
    }
}
