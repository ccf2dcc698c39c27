/*
 * Builds and parses buddy key strings. A key is built from a Buddy by looking up its owning
 * account through BriaGraph, and it is parsed back by split, which every getter shares. An XMPP
 * key maps back to a participant key only while an XMPP account with the same user@domain is
 * configured. A list of keys is written to one '$'-separated string in sorted order and read back
 * in stored order.
 */
package com.lanvino.common.controller.im;

import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.contacts.buddy.Buddy;
import com.lanvino.common.controller.contacts.buddy.SipBuddy;
import com.lanvino.common.controller.contacts.buddy.XmppBuddy;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.messagingandpresence.AccountExtKt;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.xmpp.BareJid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A buddy key names one chat peer as "type:account:address", e.g. "Xmpp:alice@host:bob@host":
 * the account type, the local account's user@domain and the remote IM address. The address is
 * everything after the second ':', so it may itself hold colons. A list of keys is joined with
 * '$', the separator ParticipantsSet reads.
 */
public final class BuddyKeyUtils {

	private static final char SEPARATOR = ':';

	private static final String LIST_SEPARATOR = "$";

	private BuddyKeyUtils() {
	}

	public static String getNewBuddyKey(EAccountType type, String account, String address) {
		// Uses the type's toString, while getAccountTypeFromBuddyKey matches name(), so the two
		// agree only while EAccountType keeps the default toString. The account must hold no ':',
		// since split ends it at the second one. A null part becomes empty, e.g. (Xmpp, null,
		// "bob@host") gives "Xmpp::bob@host".
		return type + String.valueOf(SEPARATOR) + nullToEmpty(account) + SEPARATOR + nullToEmpty(address);
	}

	/**
	 * The key of a known buddy: XMPP buddies on the user@domain of the account they belong to,
	 * SIP buddies on the registered SIP account serving their domain (empty when none is).
	 */
	public static String getNewBuddyKey(Buddy buddy) {
		// Any Buddy that is not an XmppBuddy is cast to SipBuddy, so another subtype throws
		// ClassCastException.
		if (buddy instanceof XmppBuddy) {
			XmppChatParticipantKey key = ((XmppBuddy) buddy).getKey();
			Account account = BriaGraph.INSTANCE.getAccounts().getAccount(key.getAccountIdentifier());
			// An account that is no longer configured gives an empty account part rather than a
			// failure, e.g. "Xmpp::bob@host".
			String userAtDomain = account == null ? "" : AccountExtKt.getUserAtDomain(account);
			return getNewBuddyKey(EAccountType.Xmpp, userAtDomain, key.getJid().getRawValue());
		}
		SipChatParticipantKey key = ((SipBuddy) buddy).getKey();
		Account account = BriaGraph.INSTANCE.getSipBuddyAccounts().findRegisteredAccountForServer(key.getServer()).asNullable();
		// Null when no registered account matches the buddy's server, and the key then has an
		// empty account part.
		String userAtDomain = account == null ? "" : AccountExtKt.getUserAtDomain(account);
		// The address part is the key's email-style form, not a raw value.
		return getNewBuddyKey(EAccountType.Sip, userAtDomain, key.getFormattedAsEmailAddress());
	}

	/**
	 * @return the account type of the key, or null when the key is not of the form above.
	 */
	public static EAccountType getAccountTypeFromBuddyKey(String buddyKey) {
		String[] parts = split(buddyKey);
		if (parts == null)
			return null;
		// Matched case-sensitively against the constant names: "Xmpp:a@h:b@h" gives Xmpp, while
		// "xmpp:a@h:b@h" gives null.
		for (EAccountType type : EAccountType.values()) {
			if (type.name().equals(parts[0]))
				return type;
		}
		return null;
	}

	/**
	 * @return the local account's user@domain, or an empty string for a malformed key.
	 */
	public static String getAccountFromNewBuddyKey(String buddyKey) {
		String[] parts = split(buddyKey);
		// A well-formed key with nothing between its colons also yields empty, e.g. "Sip::x@y".
		return parts == null ? "" : parts[1];
	}

	/**
	 * @return the remote IM address, or null for a malformed key.
	 */
	public static String getImAdressFromNewBuddyKey(String buddyKey) {
		String[] parts = split(buddyKey);
		// A worked case with a colon inside the address: "Sip:a@h:sip:b@h" gives "sip:b@h".
		return parts == null ? null : parts[2];
	}

	/**
	 * The XMPP participant of an XMPP key whose account is configured; null otherwise.
	 */
	public static XmppChatParticipantKey getXmppChatParticipantKeyFromBuddyKey(String buddyKey) {
		// Also rejects malformed keys, since getAccountTypeFromBuddyKey returns null for them.
		if (getAccountTypeFromBuddyKey(buddyKey) != EAccountType.Xmpp)
			return null;
		String userAtDomain = getAccountFromNewBuddyKey(buddyKey);
		// Scans the accounts in getAccounts order and returns on the first XMPP account with an
		// equal user@domain, so any later match is never used.
		for (Account account : BriaGraph.INSTANCE.getAccounts().getAccounts()) {
			if (account.getType() == EAccountType.Xmpp && userAtDomain.equals(AccountExtKt.getUserAtDomain(account)))
				return XmppChatParticipantKey.Companion.fromRawComponents(account.getIdentifier(), getImAdressFromNewBuddyKey(buddyKey));
		}
		return null;
	}

	/**
	 * Splits a '$'-joined list of keys, keeping their order; empty entries are dropped.
	 */
	public static Set<String> getBuddyKeysFromString(String buddyKeys) {
		// LinkedHashSet keeps first-seen order and drops repeats, e.g. "a$b$a" gives [a, b].
		Set<String> result = new LinkedHashSet<>();
		if (TextUtils.isEmpty(buddyKeys))
			return result;
		// TextUtils.split takes a regex, hence the escaped '$'; "a$$b" yields an empty middle
		// entry, which the check below drops.
		for (String key : TextUtils.split(buddyKeys, "\\$")) {
			if (!key.isEmpty())
				result.add(key);
		}
		return result;
	}

	/**
	 * Joins keys with '$' in sorted order, the form ParticipantsSet serializes.
	 */
	public static String getStringFromBuddyKeys(Collection<String> buddyKeys) {
		// Sorting a copy leaves the caller's collection untouched and gives the same string for
		// any order of the same keys, e.g. {b, a} gives "a$b"; an empty collection gives an empty
		// string.
		List<String> sorted = new ArrayList<>(buddyKeys);
		Collections.sort(sorted);
		return TextUtils.join(LIST_SEPARATOR, sorted);
	}

	private static String[] split(String buddyKey) {
		if (buddyKey == null)
			return null;
		int first = buddyKey.indexOf(SEPARATOR);
		int second = first < 0 ? -1 : buddyKey.indexOf(SEPARATOR, first + 1);
		// Both separators must exist and the type part must be non-empty: ":a:b" and "Xmpp:a"
		// return null, while "Xmpp::" is accepted with an empty account and address.
		if (first <= 0 || second < 0)
			return null;
		// Only the first two colons split the key, so the third part keeps any later colons.
		return new String[] {buddyKey.substring(0, first), buddyKey.substring(first + 1, second), buddyKey.substring(second + 1)};
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
