package com.lanvino.common.util

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.settings.EAccountSetting

object SipAddressUtils {

    private const val SIP_SCHEMA = "sip:"

    @JvmStatic
    @JvmOverloads
    fun getAddress(address: String, domain: String, emptyIfNoDomain : Boolean = true): String {
        // Any domain part already in address is dropped and a leading "@" on domain is stripped,
        // so "bob@old" with "@new" gives "bob@new".
        return if (address.isNotEmpty() && domain.isNotEmpty()) {
            "${removeDomain(address)}@${domain.removePrefix("@")}"
        } else if (domain.isNotEmpty() || !emptyIfNoDomain){
            // Reached when either part is empty: returns address as is unless emptyIfNoDomain is
            // true and domain is empty.
            address
        } else {
            ""
        }
    }

    @JvmStatic
    fun getAddress(account: Account): String {
        return getAddress(address = account.getStr(EAccountSetting.UserName),
                domain = account.getStr(EAccountSetting.Domain))
    }

    /**
     * @return Might return an empty string - if there is no "@" symbol found, or we have an invalid address format.
     *     Note: does NOT cover the Lync domain \\ suffix case.
     */
    @JvmStatic
    fun getUser(address: String): String {
        val domainStartIndexExclusive = startIndexOfDomain(address)

        return if (domainStartIndexExclusive > 0) {
            // domainStartIndexExclusive points just past the "@", so one less gives the user part,
            // e.g. "abc" for "abc@d".
            address.substring(0, domainStartIndexExclusive - 1)// -1 : removing the @ symbol
        } else ""
    }
    /**
     * @return Might return an empty string - if there is no "@" symbol found.
     *     Note: does NOT cover the Lync domain \\ suffix case.
     */
    @JvmStatic
    @JvmOverloads
    fun getDomain(address: String, isRemovePort: Boolean = false): String {
        val domainStartIndexExclusive = startIndexOfDomain(address)
        val domain = if (domainStartIndexExclusive > 0) {
            address.substring(domainStartIndexExclusive, address.length)//@ symbol is not included
        } else ""

        return if (isRemovePort) {
            // Cuts from the last ":", so a domain with no port but a ":" elsewhere is also
            // shortened.
            removePort(domain)
        } else {
            domain
        }
    }

    @JvmStatic
    fun isHasDomain(address: String): Boolean = startIndexOfDomain(address) > 0

    /**
     * @return the domain start position in the provided sip address, exclusive.
     * For example, for address like `123`: -1, for address like `abd@domain`: 4
     * If negative number is returned, means there is no `domain` part provided in the sip address
     */
    @JvmStatic
    fun startIndexOfDomain(address: String): Int {
        val separatorPosition = address.indexOf('@')
        // An "@" at the start or end does not count as a domain, so "@d" and "abc@" both give -1.
        return if (separatorPosition > 0 && separatorPosition + 1 < address.length) {
            separatorPosition + 1
        } else {
            -1
        }
    }

    @JvmStatic
    fun removeDomain(address: String): String = address.substringBefore('@')

    @JvmStatic
    fun removePort(domain: String): String = domain.substringBeforeLast(':')

    @JvmStatic
    fun removePortFromAddress(address: String): String {
        val colonPosition = address.lastIndexOf(':')
        if (colonPosition > 0) {
            val domainStartIndexExclusive = startIndexOfDomain(address)
            // Only strips a ":" that lies inside the domain part, so "sip:user" without a domain
            // is left unchanged.
            if (domainStartIndexExclusive >= 1 && colonPosition >= domainStartIndexExclusive) {
                return address.substring(0, colonPosition)
            }
        }
        return address
    }

    @JvmStatic
    fun compare(address1: String, address2: String, userOnly: Boolean = false): Boolean {
        // When only one side has a domain, the domains cannot be compared, so the user parts
        // decide.
        return if (userOnly || (isHasDomain(address1) != isHasDomain(address2))) {
            // Compare only username part if "userOnly" is requested, or if only one of the sip
            // addresses have a domain part.
            removeDomain(address1).equals(removeDomain(address2), ignoreCase = true)
        } else {
            // Ports are ignored, so "a@d:5060" equals "A@d".
            removePortFromAddress(address1).equals(removePortFromAddress(address2), ignoreCase = true)
        }
    }

    @JvmStatic
    fun sipify(address: String): String = if (address.startsWith(SIP_SCHEMA)) address else SIP_SCHEMA + address
    @JvmStatic
    fun unSipify(address: String): String = address.removePrefix(SIP_SCHEMA)
}
