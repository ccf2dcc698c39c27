/*
 * Shows the account name of a ringing incoming or outgoing call in a text view and copies the same
 * visibility and text into a ViewProperties holder. onCreate must run before onStart because it
 * sets the lateinit view and holder and hides both. onStart applies the call colours, then
 * subscribes to call-info updates through subscribeOnStart with the given disposables. Each update
 * becomes a Descriptor, and the view changes only when that Descriptor differs from the previous
 * one.
 */
package com.lanvino.voip.ui.call.presenters

import android.view.View
import android.widget.TextView
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.colorBackgroundSolid
import com.lanvino.common.uiframework.branding.colorText
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class AccountBarWidget(
	private val settings: ISettingsReader<ESetting>,
	private val accounts: IAccounts,
	private val callsApi: CallsApiImpl,
) {

	private lateinit var textView: TextView
	private lateinit var property: ViewProperties

	fun onCreate(textView: TextView, property: ViewProperties) {
		this.textView = textView
		this.property = property
		textView.setVisible(false)
		property.visibility = View.GONE
	}

	fun onStart(startStopDisposables: CompositeDisposable) {
		textView.colorBackgroundSolid(ESetting.ColorCallBackground, settings)
		textView.colorText(ESetting.ColorCallText, settings)

		subscribeOnStart(getFlowable(), startStopDisposables) {
			textView.setVisible(it.visible)
			textView.text = it.text
			property.visibility = if (it.visible) View.VISIBLE else View.GONE
			property.text = it.text
		}
	}

	private fun getFlowable(): Flowable<Descriptor> {
		return callsApi.callInfoFlowable
			.onBackpressureLatest()
			.map { callInfos ->
				val call: CallInfo? = callInfos
					.calls
					.firstOrNull {
						it.state == CallInfo.ECallState.INCOMING || it.state == CallInfo.ECallState.OUTGOING
					}

				// The name is shown only when there is more than one account and the name is
				// non-empty. For example, one account with an incoming call gives
				// Descriptor(false, "").
				val text = if (call != null && accounts.accounts.size > 1) {
					val str = call.account?.getStr(EAccountSetting.AccountName)
					if (!str.isNullOrEmpty()) {
						return@map Descriptor(visible = true, text = str.orEmpty())
					} else {
						""
					}
				} else {
					""
				}

				Descriptor(visible = false, text = text)
			}
			.distinctUntilChanged()
	}

	/**
	 * Data class equality lets distinctUntilChanged drop repeated identical states.
	 */
	private data class Descriptor(val visible: Boolean, val text: String)
}
