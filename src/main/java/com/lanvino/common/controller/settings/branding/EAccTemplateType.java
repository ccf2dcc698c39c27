package com.lanvino.common.controller.settings.branding;

public enum EAccTemplateType {

	/**
	 * Used for empty accounts, i.e. empty SIP account.
	 */
	Generic,
	
	/**
	 * Used for branded accounts.
	 */
	Branded,
	
	/**
	 * Used for accounts provided via branding.
	 */
	Provisioned,
	
	/**
	 * Lookup below is by name, so renaming constants changes which stored strings match.
	 */
	Itsp;
	
	
	
	/**
	 * @param str
	 *            enum name.
	 */
	public static EAccTemplateType valueOfIgnoreCase(String str) {
		// Null and unknown names both throw IllegalArgumentException instead of returning null.
		if (null == str) {
			throw new IllegalArgumentException();
		}
		
		for (EAccTemplateType type : EAccTemplateType.values()) {
			if (type.name().equalsIgnoreCase(str)) {
				return type;
			}
		}
		
		throw new IllegalArgumentException();
	}
}
