/*
 * Connects the remote debug controller to its screen. While subscribed, it observes the
 * controller, copies each reported message into statusText and fires STATUS_CHANGED. The
 * connection button toggles between start and disconnect and fires the same event, so the screen
 * rereads status and isActive at once. status and isActive are read live from the controller on
 * each access; statusText holds only the last reported message.
 */
package com.lanvino.voip.ui.main.settings.hda

import com.lanvino.common.controller.remotedebug.EHdaConnectionStatus
import com.lanvino.common.controller.remotedebug.IRemoteDebugCtrlObserver
import com.lanvino.common.controller.remotedebug.RemoteDebugController
import com.lanvino.common.controller.remotedebug.RemoteDebugStatusMessage
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum

/**
 * Presenter of the Help Desk Assistant screen: starts or ends the remote debug connection and
 * keeps the last status text the remote debug controller reported.
 */
class MoreHdaPresenter : AbstractPresenter(), IRemoteDebugCtrlObserver {

    enum class Events : IPresenterEventTypeEnum {
        STATUS_CHANGED
    }

    /**
     * Looked up from the graph on every access, never cached.
     */
    private val remoteDebugController: RemoteDebugController
        get() = BriaGraph.remoteDebugController

    /**
     * Empty until the first report; a null message also becomes empty.
     */
    var statusText: String = ""
        private set

    val status: EHdaConnectionStatus?
        get() = remoteDebugController.currentConnectionStatus

    /** Connecting, connected, or waiting for the console: the button then ends the session. */
    val isActive: Boolean
        get() = remoteDebugController.isConnected || status == EHdaConnectionStatus.CONNECTING

    override fun onSubscribe() {
        super.onSubscribe()
        // Paired with the detach in onUnsubscribe, so status reports reach this presenter only
        // between subscribe and unsubscribe.
        remoteDebugController.observable.attachWeakObserver(this)
    }

    override fun onUnsubscribe() {
        remoteDebugController.observable.detachObserver(this)
        super.onUnsubscribe()
    }

    override fun onStatusChanged(statusMessage: RemoteDebugStatusMessage, status: EHdaConnectionStatus) {
        statusText = statusMessage.message.orEmpty()
        firePresenterEvent(Events.STATUS_CHANGED)
    }

    fun connectionButtonClicked() {
        if (isActive) {
            remoteDebugController.disconnect()
        } else {
            // start() marks the status CONNECTING without telling the observers.
            remoteDebugController.start()
        }
        // Fired after either branch so the screen refreshes right after the click, before any
        // report from the controller arrives.
        firePresenterEvent(Events.STATUS_CHANGED)
    }
}
