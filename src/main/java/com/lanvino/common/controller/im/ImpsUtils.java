/*
 * Static helpers with no state that take IM addresses apart and build them again, leaving scheme
 * removal and the user/domain split to SipAddressUtils. removePortFromDomain is the shared port
 * stripper behind getDomainFromAddress with removePort true, cleanupUri and getSanitizedSMSNumber.
 * Phone numbers pass through one of two private filters: sanitizeNumber keeps dialable characters
 * for building addresses, and digitsOf keeps only digits for comparing them. Null input mostly
 * gives an empty string, but removeExtraStrFromAddress returns null.
 */
package com.lanvino.common.controller.im;

import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.contacts.local.data.PhoneNumber;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.util.SipAddressUtils;

import java.util.Calendar;

/**
 * Address helpers for instant messaging: user, domain and port parts of IM addresses, SMS
 * numbers, and log-safe forms of private text.
 */
public final class ImpsUtils {

	private ImpsUtils() {
	}

	public static String getDomainFromAddress(String address) {
		return getDomainFromAddress(address, false);
	}

	/**
	 * @return the part after "@", without a "sip:" scheme; empty when there is no domain.
	 */
	public static String getDomainFromAddress(String address, boolean removePort) {
		if (TextUtils.isEmpty(address))
			return "";
		String domain = SipAddressUtils.getDomain(SipAddressUtils.unSipify(address), false);
		return removePort ? removePortFromDomain(domain) : domain;
	}

	/**
	 * @return the user part of the address ("bob" for "sip:bob@host"); the whole address when it
	 * has no "@", and an empty string for null.
	 */
	public static String getUsernameFromAddress(String address) {
		if (address == null)
			return "";
		// Trimming comes first, so leading or trailing spaces never end up in the user part.
		return SipAddressUtils.removeDomain(SipAddressUtils.unSipify(address.trim()));
	}

	public static String removeDomainFromAddress(String address) {
		if (address == null)
			return "";
		// Unlike getUsernameFromAddress, this neither trims nor strips a scheme first.
		return SipAddressUtils.removeDomain(address);
	}

	public static String getAddressWithDomain(String user, String domain) {
		return SipAddressUtils.getAddress(user, domain == null ? "" : domain, false);
	}

	/**
	 * Drops a trailing ":port" from a host ("host:5060" gives "host"); a bracketed IPv6 host keeps
	 * its colons.
	 */
	public static String removePortFromDomain(String domain) {
		if (domain == null)
			return "";
		// The last colon is taken, and a colon before the last ']' belongs to an IPv6 host:
		// "[::1]:5060" gives "[::1]", while "[::1]" comes back unchanged.
		int colon = domain.lastIndexOf(':');
		if (colon < 0 || colon < domain.lastIndexOf(']'))
			return domain;
		String port = domain.substring(colon + 1);
		// isDigitsOnly is true for an empty string, so the isEmpty check is what keeps "host:"
		// whole; "host:abc" is kept as well.
		if (port.isEmpty() || !TextUtils.isDigitsOnly(port))
			return domain;
		return domain.substring(0, colon);
	}

	/**
	 * Strips what is not part of the address itself: a display name with angle brackets
	 * ("Bob &lt;bob@host&gt;" gives "bob@host") and URI parameters or headers after ';' or '?'.
	 */
	public static String removeExtraStrFromAddress(String address) {
		if (address == null)
			return null;
		String result = address.trim();
		int open = result.indexOf('<');
		int close = result.lastIndexOf('>');
		if (open >= 0 && close > open)
			result = result.substring(open + 1, close);
		// The cut comes after the bracket step, so a ';' inside the brackets is reached: "Bob
		// <sip:bob@host;transport=tcp>" gives "sip:bob@host".
		int params = indexOfAny(result, ";?");
		if (params >= 0)
			result = result.substring(0, params);
		return result.trim();
	}

	/**
	 * The plain user@host form of a SIP URI: no display name, scheme, parameters or port.
	 */
	public static String cleanupUri(String uri) {
		String address = removeExtraStrFromAddress(uri);
		// Only a null uri gets here; cleanupUri returns an empty string rather than null.
		if (address == null)
			return "";
		address = SipAddressUtils.unSipify(address);
		if (address.startsWith("sips:"))
			address = address.substring(5);
		int at = address.indexOf('@');
		if (at < 0)
			return address;
		// Only the host side loses its port: "sips:bob@host:5061" gives "bob@host". Without an
		// '@', the early return above keeps any port.
		return address.substring(0, at + 1) + removePortFromDomain(address.substring(at + 1));
	}

	/**
	 * The number of a phone number with separators removed, with the domain of the account added,
	 * e.g. "+1 (604) 555-0100" on an account of domain "host:5060" gives "+16045550100@host".
	 */
	public static String getSanitizedSMSNumber(PhoneNumber phoneNumber, Account account) {
		String number = sanitizeNumber(phoneNumber.getNumber());
		String domain = removePortFromDomain(account.getStr(EAccountSetting.Domain));
		return getAddressWithDomain(number, domain);
	}

	/**
	 * Numbers match when their digits are equal, or, for numbers of 7 digits or more, when one
	 * ends with the other (the same number with and without a country code).
	 */
	public static boolean isSameSMSNumber(String number1, String number2) {
		String digits1 = digitsOf(number1);
		String digits2 = digitsOf(number2);
		// When one side has no digits, the raw strings decide instead: two nulls match, and "abc"
		// matches only "abc".
		if (digits1.isEmpty() || digits2.isEmpty())
			return TextUtils.equals(number1, number2);
		if (digits1.equals(digits2))
			return true;
		// Shorter numbers must match exactly, so "555" does not match "6045550555" even though it
		// is a suffix.
		if (Math.min(digits1.length(), digits2.length()) < 7)
			return false;
		// For example, "+1 604 555 0100" gives 16045550100 and "604-555-0100" gives 6045550100,
		// which is a suffix of it, so they match.
		return digits1.endsWith(digits2) || digits2.endsWith(digits1);
	}

	/**
	 * @return the start of the given day (00:00 local time), in milliseconds.
	 */
	public static long getLocalMidnightTime(long time) {
		// Uses the device's default time zone, so one instant can give different midnights on
		// devices set to different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Private text as it may appear in a log: its first three characters and its length, e.g.
	 * "hello" gives "hel** length:5".
	 */
	public static String privateStringToLogFormat(String text) {
		if (text == null)
			return "null";
		return text.substring(0, Math.min(text.length(), 3)) + "** length:" + text.length();
	}

	/**
	 * Keeps digits, '*' and '#', and keeps a '+' only as the first kept character: "+1 (604)
	 * 555-0100" gives "+16045550100", and "1+2" gives "12".
	 */
	private static String sanitizeNumber(String number) {
		if (number == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || c == '*' || c == '#' || (c == '+' && sb.length() == 0))
				sb.append(c);
		}
		return sb.toString();
	}

	private static String digitsOf(String number) {
		if (number == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			if (Character.isDigit(number.charAt(i)))
				sb.append(number.charAt(i));
		}
		return sb.toString();
	}

	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0)
				return i;
		}
		return -1;
	}
}
