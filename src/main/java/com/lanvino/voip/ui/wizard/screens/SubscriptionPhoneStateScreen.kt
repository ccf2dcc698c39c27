/*
 * Presents the subscription version of the phone state permission step, with its own layout,
 * branding colors and a description supplied by the presenter. The right button picks one of three
 * paths: a rationale dialog, the app's system settings page, or a direct READ_PHONE_STATE request.
 * Every request, including the one from the dialog's OK button, is answered in
 * onRequestPermissionsResult. A grant publishes true to PhoneStatePermissionObservable, lets the
 * presenter register the onboarding device and advances to PAGE_NEXT, while the left button goes
 * to PAGE_KILL. onBackPressed returns true for every back press.
 */
package com.lanvino.voip.ui.wizard.screens

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.SubscriptionPhoneStateLayoutBinding
import com.lanvino.common.permission.PhoneStatePermissionObservable
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.SubscriptionPhoneStatePresenter

/**
 * Screen that asks the user to grant the phone state permission.
 */
class SubscriptionPhoneStateScreen
    : AbstractScreen<SubscriptionPhoneStatePresenter, SubscriptionPhoneStateLayoutBinding>() {

    // Each view property reads the current binding on every access, so it is usable only while the
    // layout is inflated.
    private val mButtonContainer: RelativeLayout
        get() = binding.wizardButtonContainer
    private val mLogo: ImageView
        get() = binding.wizardLogo
    private val mLeftButton: Button
        get() = binding.wizardButtonLeft
    private val mRightButton: Button
        get() = binding.wizardButtonRight
    private val mTitle: TextView
        get() = binding.wizardTitle
    private val mDescription: TextView
        get() = binding.wizardDesc

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): SubscriptionPhoneStateLayoutBinding
            = SubscriptionPhoneStateLayoutBinding.inflate(inflater)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The description is set once from the presenter when the screen is created.
        mDescription.text = presenter.getDescription()

        mLeftButton.onClick {
            coordinator.flow().goTo(EWizardScreenList.PAGE_KILL as IScreenEnum)
        }

        mRightButton.onClick {
            rightButtonClicked()
        }
    }

    override fun getTitle(): String?
            = null

    override fun getPresenterClass(): Class<out SubscriptionPhoneStatePresenter>
            = SubscriptionPhoneStatePresenter::class.java

    override fun onBackPressed(willGoToParent: Boolean): Boolean
            = true

    override fun onPresenterEvent(event: PresenterEvent) = Unit

    // Applies branding after the base class. The title and logo use the white color setting. Both
    // buttons get contrasted text state lists and unbounded ripples in the selection color, and
    // the button strip background gets the nav bar color.
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorText(mTitle, ESetting.ColorWhite)
        branding.colorTextContrastedStateList(mLeftButton, ESetting.ColorSegControl, ESetting.ColorSelection)
        branding.rippleOnTouchUnbounded(mLeftButton, ESetting.ColorSelection)
        branding.colorTextContrastedStateList(mRightButton, ESetting.ColorSegControl, ESetting.ColorSelection)
        branding.rippleOnTouchUnbounded(mRightButton, ESetting.ColorSelection)
        if (mButtonContainer != null) {
            branding.colorBackgroundSolid(mButtonContainer, ESetting.ColorNavBar)
        }
        if (mLogo != null) {
            branding.colorImageView(mLogo, ESetting.ColorWhite)
        }
    }

    private fun rightButtonClicked() {
        // A pending rationale opens the explanation dialog first. Otherwise
        // presenter.permissionPresented() decides between two paths: sending the user to system
        // settings, where the permission must be enabled by hand, or requesting it now with code
        // 101.
        if (shouldShowPermissionRationale()) {
            showDialog(DIALOG)
        } else if (presenter.permissionPresented()) {
            toastLong(getString(R.string.tPleaseAllowPhoneState))
            propagateToSettingsActivity()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.READ_PHONE_STATE), 101)
        }
    }

    // requestCode is not compared; the result is acted on only when its first entry is
    // READ_PHONE_STATE. Empty arrays from an interrupted request fall through untouched. A denial
    // keeps the user on this screen and is reported through presenter.storeRequestPermission.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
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

    // The dialog is not cancelable, so its only way out is OK, which launches the system
    // permission request. Any other id goes to the base implementation.
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return if (which == DIALOG) {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.tPhonePermission)
                    .setMessage(LocalString.getExtStr(activity, R.string.tPhoneStateDescription))
                    .setCancelable(false)
                    .setPositiveButton(R.string.tOk) { _, _ ->
                        ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.READ_PHONE_STATE), 101)
                    }
                    .create()
        } else {
            super.createDialog(which, data)
        }
    }

    private fun shouldShowPermissionRationale(): Boolean
            = activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)

    // Targets this app's entry in system settings through a package: URI. It then finishes the
    // activity, so returning from settings does not bring back this screen.
    private fun propagateToSettingsActivity() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:${activity.packageName}")
        activity.startActivity(intent)
        activity.finish()
    }

    companion object {
        /**
         * Id tying showDialog in rightButtonClicked to the matching branch in createDialog; its
         * value differs from the one PhoneStateScreen uses.
         */
        private val DIALOG = 0x00D00067
    }
}
