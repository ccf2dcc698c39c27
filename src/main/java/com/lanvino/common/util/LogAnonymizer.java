/*
 * Masks personal data in single log lines by running every EPatternType regex over the text in
 * declaration order. For each match whose capture group 1 is not in that type's whitelist,
 * maskCharactersFromTo replaces letters and digits in the group with MASK_CHAR, so each later
 * pattern sees text already masked by the earlier ones. Masking never changes the string length,
 * which keeps offsets taken from a matcher valid in the partly masked copy. anonymizeLines and
 * anonymizeLinesToString put a fixed header first, then one anonymized entry per input line.
 */
package com.lanvino.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogAnonymizer
{
	private static final String TAG = "LogAnonymizer";

	private static final char MASK_CHAR = '*';

	
	/**
	 * Each constant pairs a regex, compiled once in its constructor, with an optional whitelist;
	 * group 1 of the regex is the span that gets masked. Quoted patterns use the reluctant .*? so
	 * the group stops at the first closing quote, e.g. To: "Front Desk" <sip:x> gives group Front
	 * Desk.
	 */
	private enum EPatternType
	{
		/**
		 * The leading boundary char must exist, so an address at the very start of the string is
		 * not matched. The trailing lookahead also accepts end of input and consumes nothing, so
		 * the boundary char can lead the next address.
		 */
		IPV4_ADDR("[^0-9A-Za-z.]((?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?))(?=[^0-9A-Za-z.]|\\z)", WHITELIST_IPV4_ADDR),  // e.g. "192.168.2.10"
		IPV6_ADDR_FULL("[^0-9A-Za-z.:]((?:[0-9A-Fa-f]{1,4}:){7}[0-9A-Fa-f]{1,4})(?=[^0-9A-Za-z.:]|\\z)"),  // e.g. "2001:0db8:0000:0000:0000:0000:1428:57ab"

		/**
		 * Group 1 is the whole address around one "::"; groups 2 and 3 hold the hex groups on each
		 * side and either may be empty, so "::" alone also matches.
		 */
		IPV6_ADDR_COMP("[^0-9A-Za-z.:](((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?))(?=[^0-9A-Za-z.:]|\\z)", WHITELIST_IPV6_ADDR),  // e.g. "::1", "1:2::3:4", "a:b:c:d:e:f::", ...
		/**
		 * Six hex pairs joined by ':' or '-', and the separators may be mixed, e.g.
		 * 00-1A:2B-3C:4D-5E; only group 1, the whole address, is masked.
		 */
		MAC_ADDR("[^0-9A-Za-z:-](([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2}))(?=[^0-9A-Za-z:-]|\\z)"),

		// addresses
		USER_AT_DOMAIN("[^0-9A-Za-z.$]([0-9A-Za-z_%+-]+)@[0-9A-Za-z]"),                            // e.g. "bob@domain.example"
		/**
		 * Group 1 is the user part after "sip:", ended by '@' here and by '>' in SIP_USER_TAG.
		 */
		SIP_USER_AT("sip:([0-9A-Za-z_%+-]+)@"),
		SIP_USER_TAG("sip:([0-9A-Za-z_%+-]+)>"),
SIP_CONTACT_AT("contact=([0-9A-Za-z_%+-]+)@"),

                                                                                                      // parts of SIP URI's
		FROM_QUOTED("From: \"(.*?)\""),                                                            // e.g. From: "Display Name" <sip:
		TO_QUOTED("To: \"(.*?)\""),                                                                // e.g. To: "Display Name" <sip:
		LOCALNAME_QUOTED("\"(.*?)\"<sip:"),
		USER_QUOTED("user=\"(.*?)\""),
		USERNAME_QUOTED("username=\"(.*?)\""),
		UUID_QUOTED("uuid=\"(.*?)\""),
		USERNAME_VALUE("\"username\" value=\"(.*?)\""),
		ACCNAME_VALUE("\"accountName\" value=\"(.*?)\""),
		AUTHNAME_VALUE("\"authName\" value=\"(.*?)\""),
		DISPLAY_VALUE("\"display\" value=\"(.*?)\""),

		/**
		 * Colon and equals patterns capture a run of word-like characters; those whose class
		 * includes a space, such as DISPLAY_COLON, take in several words up to the next other
		 * character.
		 */
		AUTHUSER_COLON("auth_username: ([0-9A-Za-z_%+-]+)"),
		DISPLAY_COLON("displayName: ([0-9A-Za-z_ %+-]+)"),
		NAME_COLON(" name: ([0-9A-Za-z_ %+-]+)"),
		PHOTO_COLON(" photo: ([0-9A-Za-z_ %+-]+)"),
		USERNAME_COLON("username: ([0-9A-Za-z_%+-]+)"),
		OWNER_COLON("owner: ([0-9A-Za-z_%+-]+)"),
		USER_EQUALS("user=([0-9A-Za-z_%+-]+)"),
		CONTACT_EQUALS("contact=([0-9A-Za-z_%+-]+)"),
		/**
		 * A trailing space must follow the value here and in XMPPACC_EQUALS, and ", " in
		 * CALLEE_EQUALS and CALLER_EQUALS, so a value at the very end of the line does not match.
		 */
		ACCNICK_EQUALS("accountNickname=([0-9A-Za-z_%+-]+) "),
		USERNAME_EQUALS("userName = ([0-9A-Za-z_%+-]+)"),
		USER_EQUALS_2("user = ([0-9A-Za-z_%+-]+)"),
		REMOTEDISP_EQUALS("remotedisplayname = ([0-9A-Za-z_%+-]+)"),
		CALLEE_EQUALS(" callee=(.*?), "),
		CALLER_EQUALS(" caller=(.*?), "),
		SIPUSER_QUOTED("\"sipUser\":\"(.*?)\""),
		/**
		 * Without MULTILINE, $ matches only at the end of input or before a final line terminator,
		 * so the ID must end the line.
		 */
		DEVICEID_LOG("Device ID\\s+: (\\S+)$"),
		DEVICEID_URL("\\?device=(.*?)&domain="),
		MACHINEHASH_XML("<machineHash>(.*?)</machineHash>"),
		XMPPUSER_COLON(" u:([0-9A-Za-z_%+-]+) d:"),
		XMPPACC_EQUALS(" account = ([0-9A-Za-z_%+-]+) "),
		XMPPACC_ID("Xmpp\\|(.*?)\\|"),
		USERPROFILE_QUOTED("UserProfile: \"(.*?)\""),
		CALL_USING("call ([0-9A-Za-z_%+-]+) using"),
		DIALLEDNUM_RULE("dialledNum ([0-9A-Za-z_%+-]+) rule"),
		GETCONTACT_SPACE("getContact ([0-9A-Za-z_%+-]+)"),
		SETCONTACT_SPACE("setContactDisplayName ([0-9A-Za-z_ %+-]+)"),
		WRITECALLLOG("writeCallLog\\(\\) - [a-z]+\\s+([0-9A-Za-z_%+-]+)"),
		NUMBER_COLON("number: ([0-9A-Za-z_%+-]+)"),
		ISEMERGENCY_COLON("isEmergencyNumber: ([0-9A-Za-z_%+-]+)"),
		SSID_IS_QUOTED("SSID is: \"(.*?)\""),
		SSID_EQUALS_QUOTED("SSID='(.*?)'"),
		BSSID_FOR_QUOTED("BSSID for \"(.*?)\""),
		SCAN_FOR_QUOTED("scan for \"(.*?)\""),
		EXTRA_QUOTED(" extra: \"(.*?)\""),
		SORTEDWIFI_QUOTED("sortedWifiConfigurations : \"(.*?)\""),
		SAVECONFIG_QUOTED("save config -> \"(.*?)\""),
		QUOTED_CONN_CHECK("\"(.*?)\", connectivitycheck");

		// initializers
		EPatternType(String regex, String[] whiteList)
		{
			// The regex compiles when the enum class initializes, so a malformed pattern fails
			// there rather than at match time.
			mRegex = regex;
			mPattern = Pattern.compile(regex);
			mWhiteList = whiteList;
		}
		EPatternType(String regex)  // no whitelist
		{
			this(regex, null);
		}

		// API
		public String getRegex()
		{
			return mRegex;
		}
		public Pattern getPattern()
		{
			return mPattern;
		}
		public String[] getWhitelist()
		{
			return mWhiteList;
		}

		// members
		private String mRegex;
		private Pattern mPattern;
		private String[] mWhiteList;
	}

// the strings in WHITELIST_* are considered safe and will not be anonymized - they tend to be common entries that are used within log msgs
	private static final String[] WHITELIST_IPV4_ADDR = new String[] {    // ipv4 addresses
	};
	private static final String[] WHITELIST_IPV6_ADDR = new String[] {   // ipv6 addresses
	};
	private static final String[] WHITELIST_HOSTS = new String[] {   // hostnames
	};
	private static final String[] WHITELIST_DOMAINS = new String[] {   // domains
	};

	private static final String LOG_ADD_HEADER = "--------- LOG ANONYMIZED FOR GDPR COMPLIANCE (BETA) ---------";


	/**
	 * Exact, case-sensitive comparison of the unmasked group text with each entry; a null
	 * whitelist never matches.
	 */
	private static boolean isWhitelisted(EPatternType epattern_type, String find)
	{
		String[] p_whitelist = epattern_type.getWhitelist();

		if (p_whitelist != null)
		{
			for (String whitelist_item : p_whitelist)
			{
				if (find.equals(whitelist_item))
					return true;
			}
		}

		return false;
	}

	private static String maskCharactersFromTo(EPatternType epattern_type, String orig_str, int start_idx, int end_idx)
	{
		StringBuffer mask_sbuf = new StringBuffer(orig_str);

		final boolean bIPv4 = (epattern_type == EPatternType.IPV4_ADDR);
		final boolean bIPv6 = ((epattern_type == EPatternType.IPV6_ADDR_FULL)
		                  ||   (epattern_type == EPatternType.IPV6_ADDR_COMP));

		boolean bIgnoreFirstMatch = ((end_idx - start_idx) <= 2);  // e.g. skip the "a" or "3" in the "a:c2" ipv6 address
		int num_dots = 0, num_colons = 0;
		for (int cur_idx = start_idx;  cur_idx < end_idx;  cur_idx++)
		{
			Character cur_char = mask_sbuf.charAt(cur_idx);

			if ((Character.isLetter(cur_char))  ||  (Character.isDigit(cur_char)))
			{
				if (!bIgnoreFirstMatch)
					bIgnoreFirstMatch = true;  // only need to ignore first match, then only change a char after seeing the first dot/colon/etc for the IPv4/6
				else
				{
					if (
					    ((!bIPv4)  ||  (num_dots >= 2))
					    &&
					    ((!bIPv6)  ||  (num_colons >= 4))
					    )
					{
						mask_sbuf.setCharAt(cur_idx, MASK_CHAR);
					}
				}
			}
			else if ((bIPv4)  &&  (cur_char == '.'))
				++num_dots;
			else if ((bIPv6)  &&  (cur_char == ':'))
				++num_colons;

		}

		return mask_sbuf.toString();
	}

	/**
	 * Matches run on the input as passed in while masking goes into anonymized_str; this works
	 * because masking keeps lengths, so start(1) and end(1) point at the same characters in both.
	 */
	private static String applyPattern(EPatternType epattern_type, String orig_str)
	{
		String anonymized_str = orig_str;

		Matcher matcher = epattern_type.getPattern().matcher(orig_str);
		while (matcher.find())
		{
			String private_str = matcher.group(1);
			if (!isWhitelisted(epattern_type, private_str))
			{
				int start_idx = matcher.start(1);
				int end_idx = matcher.end(1);
				anonymized_str = maskCharactersFromTo(epattern_type, anonymized_str, start_idx, end_idx);
			}
		}

		return anonymized_str;
	}

	// NOTE: right now, this only anonymizes single-line text
	public static String anonymizeString(String orig_str)
	{
		String anonymized_str = orig_str;

		EPatternType[] p_epattern_types = EPatternType.values();
		for (EPatternType cur_epattern_type : p_epattern_types)
		{
			anonymized_str = applyPattern(cur_epattern_type, anonymized_str);
		}

		return anonymized_str;
	}

	public static List<String> anonymizeLines(List<String> p_orig_lines)
	{
		// The header is element 0, so the result holds one more entry than the input.
		ArrayList<String> p_anonymized_lines = new ArrayList<String>(p_orig_lines.size());

		p_anonymized_lines.add(LOG_ADD_HEADER);  // anonymized log header

		for (String cur_orig_line : p_orig_lines)
		{
			final String cur_anonymized_line = anonymizeString(cur_orig_line);
			p_anonymized_lines.add(cur_anonymized_line);
		}

		return p_anonymized_lines;
	}

	public static String anonymizeLinesToString(List<String> p_orig_lines)
	{
		// Starts with 1 MiB capacity; after the header, each line, the last one included, is
		// followed by a line feed.
		StringBuffer anonymized_sbuf = new StringBuffer(1024 * 1024);

		final String CRLF = "\n";
		anonymized_sbuf.append(LOG_ADD_HEADER + CRLF);  // anonymized log header

		for (String cur_orig_line : p_orig_lines)
		{
			final String cur_anonymized_line = anonymizeString(cur_orig_line);
			anonymized_sbuf.append(cur_anonymized_line);
			anonymized_sbuf.append(CRLF);
		}

		return anonymized_sbuf.toString();
	}

}
