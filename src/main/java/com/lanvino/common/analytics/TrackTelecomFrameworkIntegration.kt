/*
 * Reports as analytics user properties and events whether telecom framework integration and native
 * dialer integration are in effect. The two boolean settings are combined, so a change to either
 * re-evaluates both properties on the computation scheduler. Tracking begins at construction and
 * lasts until shutdown disposes it.
 */
package com.lanvino.common.analytics

import android.os.Build
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.rx.BoolSettingFlowable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

class TrackTelecomFrameworkIntegration(settings: Settings) {
	private val telecomFrameworkIntegrationEnabledFlowable = BoolSettingFlowable(settings, ESetting.TelecomFrameworkIntegrationEnabled)
	private val telecomNativeDialerIntegrationFlowable = BoolSettingFlowable(settings, ESetting.TelecomNativeDialerIntegration)

	private val disposable: Disposable = Flowables.combineLatest(
			telecomFrameworkIntegrationEnabledFlowable.flowable,
			telecomNativeDialerIntegrationFlowable.flowable)
			.observeOn(Schedulers.computation())
			.subscribe({
				val frameworkEnabled = it.first
				val nativeDialerEnabled = it.second

				// Both count as on only from API 26 with the feature flag and the user setting
				// true; e.g. API 25 with both settings on reports "false" twice.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && settings.getBool(ESetting.FeatureTelecomFrameworkIntegration) && frameworkEnabled) {
					Analytics.setUserProperty("telecom_integration", "true")
					Analytics.send("uses_telecom_framework")

					// The events are sent again on every emission that passes this check.
					if (nativeDialerEnabled) {
						Analytics.setUserProperty("telecom_native_dialer", "true")
						Analytics.send("uses_telecom_native_dialer")
					} else {
						Analytics.setUserProperty("telecom_native_dialer", "false")
					}
				} else {

					Analytics.setUserProperty("telecom_integration", "false")
					Analytics.setUserProperty("telecom_native_dialer", "false")
				}
			}, {
				// An error ends the subscription, so no later setting changes are tracked.
				CrashInDebug.with("TrackTelecomFrameworkIntegration", it)
			})

	fun ensureStarted() { }

	fun shutdown() {
		disposable.dispose()
	}
}
