/*
 * Builds the call screen's one-line status (on hold, conference, incoming audio call and so on)
 * from callsApi's call info and writes it to a TextView and a ViewProperties object. onCreate
 * binds both and clears them; onStart applies the text colour from settings and then subscribes.
 * Each emission picks the most important call, and no call yields an empty string. The checks run
 * in priority order: conference first, then video, then the call's state. Equal consecutive
 * strings are dropped before reaching the views.
 */
package com.lanvino.voip.ui.call.presenters

import android.widget.TextView

import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.uiframework.branding.colorText
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ViewProperties

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class CallStateWidget(
    private val settings: ISettingsReader<ESetting>,
    private val callsApi: CallsApiImpl,
) {
    private lateinit var textView: TextView
    private lateinit var property: ViewProperties

    /**
     * Must run before onStart; clearing both outputs keeps stale text from showing before the
     * first emission.
     */
    fun onCreate(textView: TextView, property: ViewProperties) {
        this.textView = textView
        this.property = property
        textView.text = ""
        property.setText("")
    }

    fun onStart(startStopDisposables: CompositeDisposable) {
        // The colour is read again on every start, so a changed ColorCallText setting takes effect
        // at the next onStart.
        textView.colorText(ESetting.ColorCallText, settings)
        flowable.subscribeOnStart(startStopDisposables) {
            textView.text = it
            property.setText(it)
        }
    }

    /**
     * Strings are resolved through textView's context inside map, so this chain must not run
     * before onCreate.
     */
    private val flowable: Flowable<String>
        get() = callsApi.callInfoFlowable
            .onBackpressureLatest()
            .map { callInfos ->
                val importantCall: CallInfo = callInfos.mostImportantCall ?: return@map ""

                // Conference status comes from callsApi itself, not from this emission's
                // callInfos.
                if (callsApi.isConference()) {
                    val all: List<CallInfo> = callInfos.calls
                    val size: Int = all.size
                    // Only the first two calls are inspected. With three calls where calls 0 and 1
                    // are locally held, the result is tOnHold. Local hold is tested first, so
                    // calls held both ways also show tOnHold. Fewer than two calls fall through to
                    // tConference.
                    return@map if (size > 1 && all[0].isLocalHold && all[1].isLocalHold) {
                        textView.context.getString(R.string.tOnHold)
                    } else if (size > 1 && all[0].isRemoteHold && all[1].isRemoteHold) {
                        textView.context.getString(R.string.tOnHoldbyOtherParty)
                    } else {
                        textView.context.getString(R.string.tConference)
                    }
                } else if (importantCall.isVideo()) {
                    return@map textView.context.getString(R.string.tVideoNumber)
                } else {
                    // Each branch returns from map inside let; only a null state falls through to
                    // the lines below.
                    importantCall.state?.let {
                        return@map when (it) {
                            CallInfo.ECallState.ENDED -> textView.context.getString(R.string.tPhoneTabCallEnded)
                            CallInfo.ECallState.INCOMING -> if (importantCall.isIncomingVideoCall()) textView.context.getString(R.string.tIncomingVideoCall) else textView.context.getString(R.string.tIncomingAudioCall)
                            CallInfo.ECallState.OUTGOING -> textView.context.getString(R.string.tOutgoingCallGenband)
                            // Local hold takes precedence over remote hold when both flags are
                            // set.
                            CallInfo.ECallState.ACTIVE -> if (importantCall.isLocalHold) textView.context.getString(R.string.tOnHold) else if (importantCall.isRemoteHold) textView.context.getString(R.string.tOnHoldbyOtherParty) else textView.context.getString(R.string.tInCall)
                        }
                    }
                    // A missing state is reported through CrashInDebug, and the UI then shows call
                    // ended.
                    CrashInDebug.with(TAG, "No call state for call ${importantCall.getRemoteDisplayName()}")
                    return@map textView.context.getString(R.string.tPhoneTabCallEnded)
                }
            }
            .distinctUntilChanged()

    companion object {
        private const val TAG = "CallStateWidget"
    }

}
