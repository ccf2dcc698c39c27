/*
 * Adapts a setting lookup to a plain one-argument function; the name goes in unchanged and the
 * lookup's result is returned.
 */
package com.lanvino.common.analytics.cp

/**
 * Forwards each name to the wrapped setting getter unchanged.
 */
internal class CpAnalyticsSettingValueGetter(val settingGetter: CpAnalyticsSettingValueLookup) : Function1<String, String> {
	override fun invoke(p1: String): String {
		return settingGetter.invoke(p1)
	}
}
