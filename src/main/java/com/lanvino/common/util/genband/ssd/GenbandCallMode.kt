/*
 * Maps Genband calling modes to stored integer codes and back; the codes are sparse (0, 1, 2, 100,
 * 101, 200), so lookup scans values() instead of using ordinals.
 */
package com.lanvino.common.util.genband.ssd

import com.lanvino.common.util.CrashInDebug

enum class GenbandCallMode private constructor(val intValue: Int) {
	MOBILE_DATA_CLIENT_MODE_NONE(0),
	MOBILE_DATA_CLIENT_MODE_USE_VOIP(1),
	MOBILE_DATA_CLIENT_MODE_USE_CS(2),
	MOBILE_DATA_CLIENT_MODE_USE_SSD(100),
	MOBILE_DATA_CLIENT_MODE_USE_C2DIAL(101),
	MOBILE_DATA_CLIENT_MODE_USE_PROMPTME(200);


	companion object {
		fun fromIntValue(intValue: Int): GenbandCallMode {
			var result: GenbandCallMode? = null
			for (e in values()) if (e.intValue == intValue) {
				result = e
				break
			}
			// Unknown codes are reported through CrashInDebug.with and fall back to
			// MOBILE_DATA_CLIENT_MODE_NONE instead of throwing.
			if (result == null) {
				CrashInDebug.with("GenbandCallMode", "Unknown int value: $intValue")
				result = MOBILE_DATA_CLIENT_MODE_NONE
			}
			return result
		}
	}
}
