/*
 * Presenter for a push-to-talk debug view that exposes a live text dump of debug state and lets
 * the user trigger an endpoint query.
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttDebug
import com.lanvino.common.pushtotalk.PttService
import com.lanvino.common.uiframework.presenters.AbstractPresenter

import io.reactivex.Flowable

public class PttDebugPresenter : AbstractPresenter() {

    private val pttDebug: PttDebug
        get() = BriaGraph.pttDebug

    private val pttService: PttService
        get() = BriaGraph.pttService

    /**
     * Emits the current dump right away, then a fresh dump each time the debug signal fires. The
     * signal's own value is ignored.
     */
    val debugInfos: Flowable<String>
        get() {
            return pttDebug
                .getFlowableSignal()
                .map { pttDebug.getDebugInfos() }
                .startWith(pttDebug.getDebugInfos())
        }

    fun queryEndpoints() {
        pttService.queryEndpoints()
    }
}
