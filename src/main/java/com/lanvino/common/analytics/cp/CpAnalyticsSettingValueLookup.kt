/*
 * Reads the analytics settings each time it is called, so the value reflects the settings at the
 * moment a report is built.
 */
package com.lanvino.common.analytics.cp

/**
 * Looks up a setting's value by its name, for building reports.
 */
internal class CpAnalyticsSettingValueLookup(val analytics: CpAnalytics) : Function1<String, String> {
	override fun invoke(settingName: String): String {
		return getSettingValue(analytics.settings, settingName)
	}

}
