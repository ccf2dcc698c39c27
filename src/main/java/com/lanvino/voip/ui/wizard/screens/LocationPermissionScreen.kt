/*
 * Wizard step that asks for the fine location permission. The left button skips ahead and saves
 * the checkbox as the presenter's never-show flag. The right button opens the system permission
 * dialog, and its answer arrives in onRequestPermissionsResult.
 */
package com.lanvino.voip.ui.wizard.screens

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.LocationPermissionPresenter

class LocationPermissionScreen : AbstractPermissionScreen<LocationPermissionPresenter>() {

	override fun getPresenterClass() = LocationPermissionPresenter::class.java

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
			ActivityCompat.requestPermissions(activity, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
												127)
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Android delivers empty arrays when the permission request is interrupted, so nothing is
		// stored and the screen stays.
		if (grantResults.size > 0 && permissions.size > 0) {
			if (Manifest.permission.ACCESS_FINE_LOCATION == permissions[0]) {
				// On denial the flag is first set from the rationale check, which returns false
				// once the user has chosen not to be asked again. The checkbox value is then
				// stored and the wizard advances, whatever the outcome.
				if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// denie the location permission
					presenter.storeNeverShowScreen(!activity.shouldShowRequestPermissionRationale(permissions[0]))
				}
				presenter.storeNeverShowScreen(mCheckBox!!.isChecked)

				coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
			}
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {}
}
