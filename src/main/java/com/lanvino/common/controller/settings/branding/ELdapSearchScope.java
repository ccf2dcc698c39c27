/*
 * LDAP search scopes, each carrying an integer code returned by getIntValue, from 0 for Base
 * through 1 for OneLevel to 2 for Subtree, and looked up by name ignoring case.
 */
package com.lanvino.common.controller.settings.branding;

public enum ELdapSearchScope {
	Base(0), OneLevel(1), Subtree(2);
	
	ELdapSearchScope(int intValue) {
		mIntValue = intValue;
	}

	public static ELdapSearchScope valueOfIgnoreCase(String val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}
		
		ELdapSearchScope[] vals = ELdapSearchScope.values();
		for(ELdapSearchScope v : vals) {
			if(v.name().equalsIgnoreCase(val)) 
				return v;
		}
		
		throw new IllegalArgumentException();
	}
	
	private int mIntValue;
	
	public int getIntValue() {
		return mIntValue;
	}
}
