/*
 * Builds and parses friend keys of the form PREFIX|user@domain|address, then adds helpers for SIP
 * URIs and per-account Genband settings. Keys are built from the SIP account in BriaGraph and read
 * back by splitting on the pipe: the first field gives the chat type and the third gives the IM
 * address. Other helpers trim text and add the sip: scheme, replace a dotted IPv4 host with the
 * account domain, and choose the call-mode setting from the active network type.
 */
package com.lanvino.common.util.genband

import android.content.Context

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.genband.getSoftphoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.Log

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

object FriendUtils {
	private const val LOG_TAG = "FriendUtils"
	private const val SMALL_SEPARATOR = "|"
	/**
	 * Escaped form of SMALL_SEPARATOR used for splitting; a bare pipe is regex alternation of
	 * empty patterns and would split between every character.
	 */
	private const val REGEX_SMALL_SEPARATOR = "\\|"
	const val SIP_PREFIX = "SIP"
	const val XMPP_PREFIX = "XMPP"
	const val PREFIX_CALL = "PREFIX_CALL"
	const val PREFIX_ANONYMOUS_CALL = "*67"
	const val OFFER_VIDEO = "OFFER_VIDEO"
	const val FOR_GRAB = "FOR_GRAB"
	const val FRIEND_NAME = "FRIEND_NAME"
	const val FRIEND_DISPLAY_NAME = "FRIEND_DISPLAY_NAME"
	const val ACCOUNT_IDENTIFIER = "ACCOUNT_IDENTIFIER"

	private val IP_PATTERN: Pattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")

	@JvmStatic
	fun getFriendKey(genbandFriendDataObject: FriendDataObject?): String {
		if (genbandFriendDataObject ==null) {
			Log.i(LOG_TAG, "getFriendKey() - genbandFriendDataObject is null")
			return ""
		}
		return SIP_PREFIX + SMALL_SEPARATOR + getFullUserNameAndDomain() + SMALL_SEPARATOR + genbandFriendDataObject.getSoftphoneNumber()
	}

	fun getFullUserNameAndDomain(): String {
		// Both !! reads of the SIP account throw if there is no SIP account.
		val account = BriaGraph.getAccounts().getAccount(AccountsFilter.SIP)!!

		return account.getStr(EAccountSetting.UserName) + "@" + BriaGraph.getAccounts().getAccount(AccountsFilter.SIP)!!.getStr(EAccountSetting.Domain)
	}

	@JvmStatic
	fun getImTypeFromFriendKey(friendKey: String): Int {
		// A limit of 0 means no limit, so SIP|a@b|1 gives three fields; only the first field
		// decides the type, and a key with no separator gives 0.
		val split: List<String> = Regex(REGEX_SMALL_SEPARATOR).split(friendKey, 0)
		if (split.size > 1) {
			return when (split[0]) {
				SIP_PREFIX -> ChatType.SIP.typeId
				XMPP_PREFIX -> ChatType.XMPP.typeId
				else -> 0
			}
		} else {
			return 0
		}
	}

	fun getImAdressFromFriendKey(friendKey: String?): String {
		if (friendKey == null || friendKey.isEmpty()) {
			return ""
		}
		val split = Regex(REGEX_SMALL_SEPARATOR).split(friendKey, 0)
		return if (split.size >= 3) {
			split[2]
		} else ""
	}

	fun replaceIpWithDomain(address: String, account: Account): String {
		var address = address
		val domain: String = ImpsUtils.getDomainFromAddress(address, true)
		if (isDomainIpAddress(domain)) {
			// keep everything up to and including "@", then append the account domain
			val index = address.indexOf("@") + 1
			val accountDomain = account.getSettingValue(EAccountSetting.Domain).toString()
			address = address.substring(0, index) + accountDomain
		}
		return address
	}

	/**
	 * test if domain resolved to a ip address (we want no to have ip address as part of a SIP URI
	 * so we should replace it by the domain)
	 */
	fun isDomainIpAddress(ip: String): Boolean {
		return IP_PATTERN.matcher(ip).matches()
	}


	fun makeFullUserNameAndDomain(user: String): String {
		val accounts: IAccounts = BriaGraph.getAccounts()
		// Unlike getFullUserNameAndDomain, this uses the primary account rather than the SIP
		// account, and it throws if there is none.
		val currentAccount: Account = accounts.primaryAccount!!
		return user + "@" + currentAccount.getSettingValue(EAccountSetting.Domain).toString()
	}

	@JvmStatic
	fun getUserNameFromFullAddress(user: String): String? {
		// Returns the text before the first @, or an empty string if there is no @, so null is
		// never returned.
		return if (user.contains("@")) {
			val index = user.indexOf("@")
			user.substring(0, index)
		} else {
			""
		}
	}

	@JvmStatic
	fun addPrefixSipToUri(uri: String): String {
		var left: Int
		var right: Int
		var started: Boolean
		left = 0
		right = uri.length - 1
		started = false
		// trim whitespace and control characters from both ends
		while (left <= right) {
			val sub = if (!started) left else right
			if (!started) {
				if (uri[sub].code > 32) {
					started = true
				} else {
					left++
				}
			} else {
				if (uri[sub].code <= 32) {
					right--
				} else {
					break
				}
			}
		}
		// Characters with code 32 or lower are trimmed from both ends, so " alice@host\n" becomes
		// alice@host; all-blank input leaves an empty result and so returns just sip:.
		val result = uri.subSequence(left, right + 1).toString()
		// The check is case-sensitive, so SIP:alice@host becomes sip:SIP:alice@host.
		return if (!result.startsWith("sip:")) {
			"sip:$result"
		} else result
	}

	fun isEnabledAddFriendForAccount(account: Account): Boolean {
		return account.getBool(EAccountSetting.GenbandAccEnablePersonalAddressBook)
	}

	fun getCallModeForAccount(account: Account): Int {
		// Any network type other than WIFI reads the mobile data setting.
		val callModeSetting: EAccountSetting =
			if (BriaGraph.getNetworkStateReceiver().activeNetworkEvent.networkType == NetworkStateReceiver.ENetworkType.WIFI) {
				EAccountSetting.GenbandAccWifiCallingMode
			} else {
				EAccountSetting.GenbandMobileDataCallingMode
			}
		return account.getInt(callModeSetting)
	}

	/**
	 * Determine if ClickToDial is enabled for the given SIP account
	 *
	 * @param account : Account
	 * @param context : Context
	 * @return always false
	 */
	@JvmStatic
	fun isCCCDEnabledForAccount(
		account: Account,
		context: Context?
	): Boolean {
		return false
	}
}
