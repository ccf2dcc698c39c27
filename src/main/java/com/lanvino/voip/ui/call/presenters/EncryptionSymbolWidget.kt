/*
 * Shows or hides an encryption indicator icon and its matching ViewProperties entry according to
 * the active call, tinting both with one of two colors and setting an accessibility description.
 * onCreate must run before onStart, because it stores the views and hides them. onStart then
 * subscribes to a stream derived from callsApi.callInfoFlowable. Each update is mapped on the
 * computation scheduler into a Descriptor, and only changed descriptors reach the view code, which
 * applies visibility, tint and description together.
 */
package com.lanvino.voip.ui.call.presenters

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.ESipTransportType
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EncryptionSymbolWidget(
    private val callsApi: CallsApiImpl,
    private val accounts: IAccounts,
) {

    private lateinit var icon: ImageView
    private lateinit var property: ViewProperties

    /**
     * The lateinit fields are set here, so calling onStart first throws
     * UninitializedPropertyAccessException.
     */
    fun onCreate(icon: ImageView, property: ViewProperties) {
        this.icon = icon
        this.property = property
        icon.setVisible(false)
        property.setVisibility(View.GONE)
    }

    fun onStart(startStopDisposables: CompositeDisposable) {
        subscribeOnStart(getFlowable(), startStopDisposables) { descriptor ->
            icon.setVisible(descriptor.visible)

            val context = icon.context
            val color = context.resources.getColor(descriptor.tintColorRes, null)
            val colorState = ColorStateList.valueOf(color)
            icon.imageTintList = colorState
            icon.contentDescription = icon.context.getString(descriptor.contentDescriptionRes)

            property.setVisibility(if (descriptor.visible) View.VISIBLE else View.GONE)
            // The icon and the property image share one ColorStateList; if getImageInstance
            // returns null, only the property's visibility changes.
            property.getImageInstance()?.setTintList(colorState)
        }
    }

    /**
     * As a data class it compares by field values, so distinctUntilChanged drops updates that
     * would repeat the same visibility, color and text.
     */
    private data class Descriptor(val visible: Boolean, val tintColorRes: Int, val contentDescriptionRes: Int)

    private fun getFlowable(): Flowable<Descriptor> {
        /**
         * onBackpressureLatest keeps only the newest snapshot when the consumer lags, so
         * intermediate call states can be skipped.
         */
        return callsApi.callInfoFlowable
            .onBackpressureLatest()
            .observeOn(Schedulers.computation())
            .map { callInfos ->
                val activeCall = callInfos.activeCall
                // Hidden when there is no active call, while that call is still INCOMING, or when
                // its audio is not encrypted.
                val isVisible = activeCall != null && activeCall.state != CallInfo.ECallState.INCOMING && activeCall.isAudioEncrypted
                // These defaults are kept when hidden, so every hidden descriptor carries the TLS
                // color and text.
                var iconColorRes = R.color.encrypted_img
                var contentRes = R.string.tMediaTlsEncrypted
                if (isVisible) {
                    // The !! holds because isVisible is true only with a non-null activeCall; a
                    // null account gives a null transport, which is not TLS and so selects the
                    // no-TLS color and text.
                    val account = activeCall!!.account
                    val sipTransport = account?.getEnum(EAccountSetting.SipTransport, ESipTransportType::class.java)
                    // Without TLS signaling only the media is reported as encrypted
                    if (sipTransport != ESipTransportType.TLS) {
                        iconColorRes = R.color.encrypted_img_no_tls
                        contentRes = R.string.tMediaEncrypted
                    }
                }
                Descriptor(isVisible, iconColorRes, contentRes)
            }
            .distinctUntilChanged()
    }
}
