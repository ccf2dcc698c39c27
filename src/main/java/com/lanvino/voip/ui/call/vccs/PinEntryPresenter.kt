/*
 * Runs PIN entry for joining a conference. `testPin` sends a PIN through the collaboration
 * controller. The controller's callbacks then become presenter events for the view. The observer
 * is attached in `onCreate` and detached in `onDestroy`, so results arrive only between those two
 * calls. `mPinTestRequested` blocks repeat submissions while a result is pending. Each callback
 * clears it.
 */
package com.lanvino.voip.ui.call.vccs

import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.ICollaborationObserver
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum

class PinEntryPresenter : AbstractPresenter() {

	internal var mPinTestRequested = false

	/**
	 * Kicked and locked outcomes clear the pending flag as well, so a later `testPin` can send
	 * again.
	 */
	private val mCollabObserver: ICollaborationObserver = object : CollabObserverAdapter() {
		override fun onPinSubscriptionFailed(wrongPin: String) {
			mPinTestRequested = false
			firePresenterEvent(Events.PIN_WRONG, wrongPin)
		}

		override fun onPinSubscriptionSuccess(okPin: String) {
			mPinTestRequested = false
			firePresenterEvent(Events.PIN_OK, okPin)
		}

		override fun onConferenceLockedSubscribeFailed() {
			mPinTestRequested = false
			firePresenterEvent(Events.CONFERENCE_LOCKED)
		}

		override fun onSelfKicked() {
			mPinTestRequested = false
			firePresenterEvent(Events.KICKED_FROM_CONFERENCE)
		}
	}

	private val collaborationController: CollaborationController
		get() = BriaGraph.collaborationController

	override fun onCreate() {
		super.onCreate()
		collaborationController.observable.attachWeakObserver(mCollabObserver)
	}

	override fun onDestroy() {
		super.onDestroy()
		collaborationController.observable.detachObserver(mCollabObserver)
	}

	/**
	 * A call made while a result is pending is dropped silently, not queued.
	 */
	fun testPin(pin: String) {
		if (!mPinTestRequested) {
			mPinTestRequested = true
			collaborationController.sendPinAuthentication(pin)
		}
	}

	/**
	 * Leaves without clearing the pending flag.
	 */
	fun giveUp() {
		collaborationController.leaveConference()
	}

	/**
	 * The setter lets the view reset or restore the pending state, for example after being
	 * recreated.
	 */
	var isWaitingForPinResult: Boolean
		get() = mPinTestRequested
		set(waitingEnabled) {
			mPinTestRequested = waitingEnabled
		}

	enum class Events : IPresenterEventTypeEnum {
		PIN_WRONG,
		PIN_OK,
		CONFERENCE_LOCKED,
		KICKED_FROM_CONFERENCE
	}
}
