/*
 * The address is parsed once, in the constructor, into two final fields, so an instance never
 * changes.
 */
package com.lanvino.common.controller.im;

import android.text.TextUtils;

/**
 * An IM/SIP address split into its user and domain parts, e.g. "sip:bob@host:5060;transport=tcp"
 * gives User "bob" and Domain "host:5060". Without an "@" the whole address is the user.
 */
public class SplittedAddress {

	public final String User;

	public final String Domain;

	public SplittedAddress(String address) {
		String plain = address == null ? "" : address.trim();
		int scheme = plain.indexOf(':');
		// A colon counts as a scheme only before the '@', so "host:5060" stays in Domain. With no
		// '@', indexOf gives -1 and nothing is stripped, so "sip:bob" gives User "sip:bob".
		if (scheme >= 0 && scheme < plain.indexOf('@'))
			plain = plain.substring(scheme + 1);
		int params = plain.indexOf(';');
		if (params >= 0)
			plain = plain.substring(0, params);
		int at = plain.indexOf('@');
		if (at >= 0) {
			User = plain.substring(0, at);
			Domain = plain.substring(at + 1);
		} else {
			User = plain;
			Domain = "";
		}
	}

	public boolean hasDomain() {
		return !TextUtils.isEmpty(Domain);
	}
}
