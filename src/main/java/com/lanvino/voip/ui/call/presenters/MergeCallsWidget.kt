/*
 * Offers a merge button that calls callsApi.merge() when tapped. The button is shown only while
 * more than one call is ACTIVE, callsApi.isConference is false and the FeatureEnableFermax setting
 * is off. onCreate stores the views, hides them and wires the click, and it must run before
 * onStart. onStart colors the icon from ColorCallText and subscribes to a Boolean stream derived
 * from callInfoFlowable, applying each distinct value to both icon and property.
 */
package com.lanvino.voip.ui.call.presenters

import android.view.View
import android.widget.ImageView
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.colorImageView
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MergeCallsWidget(
    private val settings: ISettingsReader<ESetting>,
    private val coloring: Coloring,
    private val callsApi: CallsApiImpl,
) {

    private lateinit var icon: ImageView
    private lateinit var property: ViewProperties

    fun onCreate(icon: ImageView, property: ViewProperties) {
        this.icon = icon
        this.property = property
        icon.setVisible(false)
        property.setVisibility(View.GONE)

        icon.onClick {
            callsApi.merge()
        }
    }

    fun onStart(startStopDisposables: CompositeDisposable) {
        icon.colorImageView(ESetting.ColorCallText, settings, coloring)

        subscribeOnStart(getVisibleFlowable(), startStopDisposables) { visible ->
            icon.setVisible(visible)
            property.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    private fun getVisibleFlowable(): Flowable<Boolean> {
        return callsApi.callInfoFlowable
            .onBackpressureLatest()
            .observeOn(Schedulers.computation())
            .map { callInfos ->
                if (settings.getBool(ESetting.FeatureEnableFermax)) return@map false

                // Only calls in ACTIVE state count: two ACTIVE calls plus one in another state
                // give 2, so the result is true; a single ACTIVE call gives false.
                val twoOrMoreCallsActive = callInfos
                    .calls
                    .count { it.state == CallInfo.ECallState.ACTIVE } > 1

                when {
                    twoOrMoreCallsActive.not() -> false
                    // isConference is read from callsApi when the update is mapped, not from the
                    // snapshot, and a conference hides the button even with several active calls.
                    callsApi.isConference -> false
                    else -> true
                }
            }
            .distinctUntilChanged()
    }
}
