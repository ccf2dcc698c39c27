/*
 * Wires the call heads page's two buttons to the presenter and the wizard flow, and handles the
 * result that comes back from the overlay permission screen.
 */
package com.lanvino.voip.ui.wizard.screens

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.CallHeadPresenter

/**
 * Wizard screen that offers call heads: "Show" sends the user to the system overlay permission
 * and turns call heads on once it is granted; "Skip" leaves them off. Both advance the wizard.
 */
class CallHeadScreen : AbstractPermissionScreen<CallHeadPresenter>() {

	override fun getPresenterClass() = CallHeadPresenter::class.java

	override fun getTitle(): String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		mLeftButton.onClick {
			// The never-show choice is stored from the checkbox before either path, so it is kept
			// even if the settings screen cannot be opened.
			presenter.storeNeverShowScreen(mCheckBox.isChecked)
			presenter.setUseCallHeads(false)
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}

		mRightButton.onClick {
			presenter.storeNeverShowScreen(mCheckBox.isChecked)
			// The "package:" URI points the overlay settings screen at this app's own package.
			val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
			try {
				activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION)
			} catch (e: ActivityNotFoundException) {
				// With no activity to handle the intent, the wizard just moves on, and
				// setUseCallHeads is never called on this path.
				coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
			}
		}
	}

	override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(activity, requestCode, resultCode, data)
		if (requestCode == REQUEST_OVERLAY_PERMISSION) {
			// Below Android M an overlay needs no runtime grant, so granted is true there. On
			// newer versions the system is asked directly, and resultCode is never consulted.
			val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)
			presenter.setUseCallHeads(granted)
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {}

	private companion object {
		/**
		 * Matched in onActivityResult; other request codes only reach super.
		 */
		const val REQUEST_OVERLAY_PERMISSION = 19
	}
}
