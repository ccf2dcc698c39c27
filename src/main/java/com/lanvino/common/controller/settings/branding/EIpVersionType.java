package com.lanvino.common.controller.settings.branding;

public enum EIpVersionType {
	IPv6, 			// IPv6 only
	IPv4,		 	// IPv4 only
	AutoPreferV4, 	// Auto IP, prefer version 4
	AutoPreferV6;	// Auto IP, prefer version 6
	
	/**
	 * Case-insensitive name lookup, so "autopreferv6" gives AutoPreferV6; null or an unknown name
	 * throws.
	 */
	public static EIpVersionType valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		
		EIpVersionType[] vals = EIpVersionType.values();
		for(EIpVersionType v : vals) {
			if(v.name().equalsIgnoreCase(val)) return v;
		}
		
		throw new IllegalArgumentException();
	}
}
