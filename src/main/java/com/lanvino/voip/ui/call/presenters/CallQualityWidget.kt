/*
 * Shows a call-quality icon and label in its own container and mirrors the same state into a
 * ViewProperties object. onCreate must run before onStart: it binds the lateinit views and starts
 * everything hidden. onStart subscribes, through the given disposables, to a stream that combines
 * call info from callsApi with the quality stream. Each pair is mapped to a Descriptor, and
 * repeated descriptors are dropped, so the views are updated only on a real change. The indicator
 * is visible only when the feature setting is on and the active call is ACTIVE and on neither
 * local nor remote hold.
 */
package com.lanvino.voip.ui.call.presenters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.lanvino.common.controller.phone.CallQuality
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ViewProperties

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables

class CallQualityWidget(
    private val settings: ISettingsReader<ESetting>,
    private val callQualityFlowable: Flowable<CallQuality>,
    private val callsApi: CallsApiImpl,
) {
    /**
     * A data class, so distinctUntilChanged compares descriptors by value and skips an identical
     * visible/icon/text triple.
     */
    private data class Descriptor(
        val visible: Boolean,
        @DrawableRes val icon: Int,
        @StringRes val text: Int,
    )

    private lateinit var container: ViewGroup
    private lateinit var text: TextView
    private lateinit var icon: ImageView
    private lateinit var property: ViewProperties

    /**
     * Must precede onStart, otherwise the lateinit fields throw when the stream first emits.
     */
    fun onCreate(container: ViewGroup, property: ViewProperties) {
        this.container = container
        this.property = property
        icon = container.findViewById<ImageView>(R.id.call_screen_call_quality_icon)
        text = container.findViewById<TextView>(R.id.call_screen_call_quality_text)
        container.setVisible(false)
        property.visibility = View.GONE
    }

    fun onStart(startStopDisposables: CompositeDisposable) {
        flowable.subscribeOnStart(startStopDisposables) {
            container.setVisible(it.visible)

            icon.setImageResource(it.icon)
            text.setText(it.text)

            // Hidden maps to GONE rather than INVISIBLE, so the property takes no space while
            // hidden.
            property.visibility = if (it.visible) View.VISIBLE else View.GONE
            property.setImageResource(it.icon)
            property.setText(text.context.getString(it.text))
        }
    }
    /**
     * The getter builds a new chain on every access; combineLatest waits for both sources to emit
     * once, then emits on every change of either. onBackpressureLatest keeps only the newest pair
     * if the UI lags.
     */
    private val flowable: Flowable<Descriptor>
        get() = Flowables.combineLatest(callsApi.callInfoFlowable, callQualityFlowable)
            .onBackpressureLatest()
            .map { (infos, quality) ->
                val showIndicator: Boolean = settings.getBool(ESetting.FeatureCallQualityIndicator) &&
                        infos.activeCall?.let { !it.isLocalHold && !it.isRemoteHold && it.state == CallInfo.ECallState.ACTIVE } ?: false

                // Icon and text depend on quality alone, so a hidden widget still carries the
                // current quality for when it becomes visible.
                val icon: Int = when (quality) {
                    CallQuality.Unknown -> R.drawable.ic_connectionhealth_unknown
                    CallQuality.Good -> R.drawable.ic_connectionhealth_good
                    CallQuality.Fair -> R.drawable.ic_connectionhealth_fair
                    CallQuality.Poor -> R.drawable.ic_connectionhealth_poor
                }

                val text: Int = when (quality) {
                    CallQuality.Unknown -> R.string.tCallQualityUnknown
                    CallQuality.Good -> R.string.tCallQualityGood
                    CallQuality.Fair -> R.string.tCallQualityFair
                    CallQuality.Poor -> R.string.tCallQualityPoor
                }

                Descriptor(showIndicator, icon, text)
            }
            .distinctUntilChanged()
}
