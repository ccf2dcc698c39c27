/*
 * Audio encryption modes; the lookup maps Optionally and BestEffort, in any letter case, to Never,
 * so only Never or Always can come back from it.
 */
package com.lanvino.common.controller.settings.branding;

public enum EEncryptAudio {
	Never, Optionally, Always, BestEffort;
	
	public static EEncryptAudio valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		
		if(val.equalsIgnoreCase("Optionally") || val.equalsIgnoreCase("BestEffort")) {
			return EEncryptAudio.Never;
		}
		
		EEncryptAudio[] vals = EEncryptAudio.values();
		for(EEncryptAudio v : vals) {
			if(v.name().equalsIgnoreCase(val)) return v;
		}
		
		throw new IllegalArgumentException();
	}
}
