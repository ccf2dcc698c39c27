/*
 * Lists the auto-accept choices and parses them from text case-insensitively; null or unmatched
 * text throws IllegalArgumentException.
 */
package com.lanvino.common.controller.settings.branding;

public enum EAutoAcceptRequestType {
	
	NEVER,

	ALWAYS,
	
	SAME_DOMAIN;
	
	
	
	/**
	 * @param str
	 *            enum name.
	 */
	public static EAutoAcceptRequestType valueOfIgnoreCase(String str) {
		if (null == str) {
			throw new IllegalArgumentException();
		}
		
		for (EAutoAcceptRequestType type : EAutoAcceptRequestType.values()) {
			if (type.name().equalsIgnoreCase(str)) {
				return type;
			}
		}
		
		throw new IllegalArgumentException();
	}
}
