/*
 * Cuts text to a UTF-16 length limit; if the last kept unit would be a high surrogate, the cut
 * moves one unit earlier, so a piece may be maxSize minus one long.
 */
package com.lanvino.common.util.im

import android.text.Editable

/**
 * Cuts strings without splitting surrogate pairs, so characters like emojis are not broken.
 */
object SdkStringCutter {
	/**
	 * Strings shorter than maxSize come back unchanged; "ab😀" (length 4) with maxSize 3 gives
	 * "ab".
	 */
	fun truncate(s: String, maxSize: Int): String {
		if (s.length < maxSize) return s
		if (maxSize == 0) return ""
		val lastIndex = maxSize - 1
		return if (Character.isHighSurrogate(s[lastIndex])) {
			s.substring(0, lastIndex)
		} else {
			s.substring(0, maxSize)
		}
	}

	/**
	 * Changes the Editable in place, deleting from the cut point to the end.
	 */
	fun truncate(s: Editable, maxSize: Int) {
		if (s.length < maxSize) return
		if (maxSize == 0) {
			s.clear()
			return
		}
		val lastIndex = maxSize - 1
		if (Character.isHighSurrogate(s[lastIndex])) {
			s.delete(lastIndex, s.length)
		} else {
			s.delete(maxSize, s.length)
		}

	}

	/**
	 * "ab😀c" with maxSize 3 gives "ab" then "😀c"; null or empty input gives an empty list.
	 */
	fun splitWithMaxSize(s: String?, maxSize: Int): List<String> {
		if (s.isNullOrEmpty()) return listOf()
		if (s.length <= maxSize) return listOf(s)

		fun cut(s: String, maxSize: Int): Pair<String, String> {
			if (s.length <= maxSize) return Pair(s, "")
			val lastIndex = maxSize - 1
			if (Character.isHighSurrogate(s[lastIndex])) {
				return Pair(s.substring(0, lastIndex), s.substring(lastIndex))
			} else {
				return Pair(s.substring(0, maxSize), s.substring(maxSize))
			}
		}


		val strings = mutableListOf<String>()
		var leftStirng = cut(s, maxSize)
		do {
			strings.add(leftStirng.first)
			leftStirng = cut(leftStirng.second, maxSize)
		} while (leftStirng.second.isNotEmpty())
		strings.add(leftStirng.first)

		return strings
	}
}
