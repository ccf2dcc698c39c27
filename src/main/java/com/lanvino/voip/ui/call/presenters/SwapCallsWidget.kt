/*
 * Offers a swap button that calls callsApi.swap() when tapped, shown only while more than one call
 * is ACTIVE and callsApi.isConference is false. onCreate must run before onStart; it stores and
 * hides the views and wires the click. onStart applies each distinct visibility value from the
 * derived stream to the icon and the property together.
 */
package com.lanvino.voip.ui.call.presenters

import android.view.View
import android.widget.ImageView
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SwapCallsWidget(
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
            callsApi.swap()
        }
    }

    fun onStart(startStopDisposables: CompositeDisposable) {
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
                val twoOrMoreCallsActive = callInfos
                    .calls
                    .filter { it.state == CallInfo.ECallState.ACTIVE }
                    .size > 1

                when {
                    twoOrMoreCallsActive.not() -> false
                    // Read from callsApi at mapping time, so the result depends on its state when
                    // the update is processed.
                    callsApi.isConference -> false
                    else -> true
                }
            }
            .distinctUntilChanged()
    }
}
