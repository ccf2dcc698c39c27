/*
 * Wizard step that prompts the user to turn on the device's location services. The right button
 * opens the location source settings with request code 17. When a result for that code reaches
 * onActivityResult, the wizard advances without checking resultCode. The left button skips ahead
 * and saves the checkbox as the never-show flag.
 */
package com.lanvino.voip.ui.wizard.screens

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanvino.common.permission.showLocationSourceSettings
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.LocationServicesPresenter

class LocationServicesScreen : AbstractPermissionScreen<LocationServicesPresenter>() {

	override fun getPresenterClass() = LocationServicesPresenter::class.java

	override fun getTitle(): String? {
		return null
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mLeftButton?.onClick {
			presenter.storeNeverShowScreen(mCheckBox!!.isChecked)
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}

		mRightButton?.onClick {
			activity.showLocationSourceSettings(17)
		}
	}

	override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(activity, requestCode, resultCode, data)
		if (requestCode == 17) {
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {}
}
