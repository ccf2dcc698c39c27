/*
 * Binds the data collection page's decline and accept buttons to the presenter, then leaves the
 * page either by a wizard step or by closing its dialog.
 */
package com.lanvino.voip.ui.wizard.screens

import android.os.Bundle
import android.view.View
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.DataCollectionPresenter

/**
 * Asks whether anonymous usage data may be shared. In the wizard the answer advances to the next
 * page; shown by the main coordinator (DATA_COLLECTION_FROM_MAIN_COORDINATOR) it closes its dialog.
 */
class DataCollectionScreen : AbstractPermissionScreen<DataCollectionPresenter>() {

	private var fromMainCoordinator = false

	override fun getPresenterClass() = DataCollectionPresenter::class.java

	override fun getTitle(): String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Read only from savedInstanceState, so on a first creation, or when the key is absent,
		// the flag stays false.
		fromMainCoordinator = savedInstanceState?.getBoolean(KEY_FROM_MAIN_COORDINATOR, false) ?: false
		// The never-show checkbox is hidden; this screen stores no such choice, since the answer
		// itself marks the screen complete.
		mCheckBox.visibility = View.GONE

		mLeftButton.onClick { answer(false) }
		mRightButton.onClick { answer(true) }
	}

	private fun answer(shareUsageData: Boolean) {
		presenter.storeAnswer(shareUsageData)
		// The answer is stored before leaving either way. Inside a dialog, or when opened from the
		// main coordinator, the dialog closes instead of the wizard moving on.
		if (fromMainCoordinator || isInsideDialog) {
			dismissScreenHolderDialog()
		} else {
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {}

	private companion object {
		const val KEY_FROM_MAIN_COORDINATOR = "DATA_COLLECTION_FROM_MAIN_COORDINATOR"
	}
}
