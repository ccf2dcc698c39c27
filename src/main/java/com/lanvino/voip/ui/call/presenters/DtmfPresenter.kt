/*
 * Sends DTMF signal strings through the phone controller's calls API, which it looks up from
 * BriaGraph on every access.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter

class DtmfPresenter : AbstractPresenter() {
    private val callsApi: CallsApiImpl get() = BriaGraph.phoneCtrl.callsApi

    fun sendDtmf(signal: String) {
        callsApi.sendDtmf(signal)
    }

}
