/*
 * Deprecated enum of three intercept choices, looked up by name ignoring case; null or unknown
 * text raises IllegalArgumentException.
 */
package com.lanvino.common.controller.settings.branding;

@Deprecated
public enum EInterceptType {
	Never, Ask, Always;
	
	public static EInterceptType valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		
		EInterceptType[] vals = EInterceptType.values();
		for(EInterceptType v : vals) {
			if(v.name().equalsIgnoreCase(val)) return v;
		}
		
		throw new IllegalArgumentException();
	}
}
