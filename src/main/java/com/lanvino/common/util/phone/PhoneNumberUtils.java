/*
 * Sends comparison, formatting and keypad conversion to android.telephony.PhoneNumberUtils, while
 * the clean-up for dialing is plain string work. Text containing '@' is treated as an address and
 * kept out of the number handling.
 */
package com.lanvino.common.util.phone;

import android.text.TextUtils;

import com.lanvino.common.util.Validator;

import java.util.Locale;

/**
 * Phone number clean-up and display formatting on top of the platform's PhoneNumberUtils.
 */
public final class PhoneNumberUtils {

	/** Numbers shorter than this are extensions or service codes. */
	private static final int MIN_FULL_NUMBER_DIGITS = 7;

	private PhoneNumberUtils() {
	}

	/** Whether the two numbers are the same number written differently ("+1 555 0100" ...). */
	public static boolean compare(String first, String second) {
		return android.telephony.PhoneNumberUtils.compare(first, second);
	}

	/**
	 * A phone number formatted for display in the device's country format; extensions and short
	 * codes only when formatShortNumbers. Anything that is not a phone number (a name, a SIP
	 * address) is returned as it is; null gives "".
	 */
	public static String getFormattedNumber(String number, boolean formatShortNumbers) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		// When Validator rejects the text, it comes back exactly as given, spaces included.
		if (!Validator.isValidPhoneNumber(number)) {
			return number;
		}
		String digits = Validator.getNumericPhoneNumber(number);
		// With formatShortNumbers false, an extension such as "1234" has 4 digits, fewer than 7,
		// and is returned unformatted.
		if (!formatShortNumbers && digits.length() < MIN_FULL_NUMBER_DIGITS) {
			return number;
		}
		String formatted = android.telephony.PhoneNumberUtils.formatNumber(digits, Locale.getDefault().getCountry());
		// The platform formatter can return null when it cannot format the digits; the original
		// text is kept in that case.
		return TextUtils.isEmpty(formatted) ? number : formatted;
	}

	/**
	 * The number as it is to be dialed: trimmed, without spaces, brackets and dots, and without
	 * dashes when stripDash; user@domain addresses keep their form apart from the trimming.
	 */
	public static String getCompletelyGoodPhoneNumber(String number, boolean stripDash) {
		if (number == null) {
			return "";
		}
		String result = number.trim();
		if (result.indexOf('@') >= 0) {
			return result;
		}
		// Removes whitespace, parentheses and dots, so " (555) 010.0100 " becomes "5550100100"
		// once trimmed.
		result = result.replaceAll("[\\s().]", "");
		if (stripDash) {
			result = result.replace("-", "");
		}
		return result;
	}

	/** Keypad letters turned into their digits ("1-800-FLOWERS" gives "1-800-3569377"). */
	public static String convertedLettersToNumbers(String number) {
		if (number == null || number.indexOf('@') >= 0) {
			return number;
		}
		return android.telephony.PhoneNumberUtils.convertKeypadLettersToDigits(number);
	}
}
