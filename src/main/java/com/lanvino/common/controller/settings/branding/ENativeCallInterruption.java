/*
 * Three native call interruption choices, with a case-insensitive lookup by constant name that
 * rejects null or unknown text with IllegalArgumentException.
 */
package com.lanvino.common.controller.settings.branding;

public enum ENativeCallInterruption {
	
	Silence,
	Announcement,
	Tones;

	public static ENativeCallInterruption valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}

		ENativeCallInterruption[] vals = ENativeCallInterruption.values();
		for (ENativeCallInterruption v : vals) {
			if (v.name().equalsIgnoreCase(val)) {
				return v;
			}
		}

		throw new IllegalArgumentException();
	}

}
