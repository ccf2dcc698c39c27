/*
 * Produces the call-duration text once per second on the computation scheduler, reading call state
 * fresh at each tick. The text is empty when there is no active call or when a non-conference call
 * is not ACTIVE.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

fun getCallTimeFlowable(callsApi: CallsApiImpl): Flowable<String> {
    // Zero initial delay makes the first text appear at once; the tick count itself is ignored.
    return Flowable.interval(0, 1, TimeUnit.SECONDS, Schedulers.computation())
        .map(Function<Long, String> { callTime(callsApi) })

}

private fun callTime(callsApi: CallsApiImpl): String {
    var callTime = ""
    val activeCall = callsApi.activeCall
    if (activeCall == null) {
        return callTime
    }

    // The conference case skips the ACTIVE check and compares only the first two entries of calls.
    if (callsApi.isConference) {
        val calls = callsApi.calls
        // In a conference, show the time of the call that started later
        callTime = if (calls[0].callTimeStart > calls[1].callTimeStart) {
            calls[0].callTimeStr
        } else {
            calls[1].callTimeStr
        }
    } else if (activeCall.state == CallInfo.ECallState.ACTIVE) {
        callTime = activeCall.callTimeStr
    }

    return callTime
}
