/*
 * Wizard step that requests the RECORD_AUDIO permission. At creation the presenter decides whether
 * the skip button and the never-show checkbox are visible, and skipping stores the checkbox and
 * advances. The right button requests the permission under code 113, passing the microphone text
 * as the rationale, and onRequestPermissionsResult handles the answer.
 */
package com.lanvino.voip.ui.wizard.screens

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.R
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.MicrophonePermissionPresenter

class MicrophonePermissionScreen : AbstractPermissionScreen<MicrophonePermissionPresenter>() {

	override fun getPresenterClass() = MicrophonePermissionPresenter::class.java

	override fun getTitle() = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if (presenter.shouldShowLeftButton()) {
			mLeftButton!!.visibility = View.VISIBLE
		} else {
			mLeftButton!!.visibility = View.GONE
		}

		if (presenter.shouldShowCheckBoxButton()) {
			mCheckBox!!.visibility = View.VISIBLE
		} else {
			mCheckBox!!.visibility = View.GONE
		}

		mLeftButton?.onClick {
			presenter.storeNeverShowScreen(mCheckBox!!.isChecked)
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}

		mRightButton?.onClick {
			requestPermission(Manifest.permission.RECORD_AUDIO, 113,
					getString(R.string.tPermissionMicrophone))
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if (requestCode == 113 && grantResults.size > 0 && permissions.size > 0) {
			if (Manifest.permission.RECORD_AUDIO == permissions[0]) {
				// A grant advances the wizard. After a denial the screen stays so the user can try
				// again, unless Android would no longer show a rationale. At that point it means
				// the user chose not to be asked again, so further requests would not show the
				// dialog.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission granted
					coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
				} else {
					// permission denied
					if (!shouldShowPermissionRationale()) {
						// go next if "don't show this option again" is selected
						coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
					}
				}
				// The checkbox state is stored for every RECORD_AUDIO result, whether or not the
				// wizard moved on.
				presenter.storeNeverShowScreen(mCheckBox!!.isChecked)
			}
		}
	}

	private fun shouldShowPermissionRationale() = activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)

	override fun onPresenterEvent(event: PresenterEvent) {}
}
