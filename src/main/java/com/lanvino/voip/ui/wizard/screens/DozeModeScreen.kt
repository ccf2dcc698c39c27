/*
 * Connects the doze page's skip and allow buttons to the presenter and the wizard flow. Allow
 * opens the system request to ignore battery optimizations for this package.
 */
package com.lanvino.voip.ui.wizard.screens

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.DozeModePresenter

/**
 * Wizard screen that asks the system to leave the app out of battery optimizations (doze), so
 * incoming calls reach it while the device sleeps; skipping or returning from the system dialog
 * both advance the wizard.
 */
class DozeModeScreen : AbstractPermissionScreen<DozeModePresenter>() {

	override fun getPresenterClass() = DozeModePresenter::class.java

	override fun getTitle(): String? = null

	/**
	 * The lint check on the battery optimization request is suppressed for onCreate, where that
	 * intent is built.
	 */
	@SuppressLint("BatteryLife")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		mLeftButton.onClick {
			// The never-show choice is stored from the checkbox on either button, before leaving
			// the page.
			presenter.storeNeverShowScreen(mCheckBox.isChecked)
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}

		mRightButton.onClick {
			presenter.storeNeverShowScreen(mCheckBox.isChecked)
			val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.packageName))
			try {
				activity.startActivityForResult(intent, REQUEST_DOZE_WHITELIST)
			} catch (e: ActivityNotFoundException) {
				// Without an activity for the intent, the wizard simply moves on.
				coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
			}
		}
	}

	override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(activity, requestCode, resultCode, data)
		// Any result advances the wizard, since resultCode is not checked, so declining the system
		// dialog also moves on.
		if (requestCode == REQUEST_DOZE_WHITELIST) {
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {}

	private companion object {
		/**
		 * Matched in onActivityResult; results with other request codes only reach super.
		 */
		const val REQUEST_DOZE_WHITELIST = 18
	}
}
