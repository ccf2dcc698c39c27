package com.lanvino.common.briaapi.handlers.accounts.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Accounts are inlined, so each entry appears as a direct account child of status, with no
 * wrapping list element.
 */
@Root(name = "status")
data class AccountsResponse(
    @ElementList(entry = "account", inline = true)
    var accounts: List<AccountXml> = listOf(),
)   {
    /**
     * The type attribute is always "account" and is not a constructor parameter, so it cannot be
     * set per response.
     */
    @Attribute(name = "type")
    private var type: String = "account"

    /**
     * The type element echoes the requested account type, and registered carries the account's
     * active flag.
     */
    data class AccountXml(
        @Element(name = "accountName", required = true)
        var accountName: String = "",
        @Element(name = "accountId", required = true)
        var accountId: String = "",
        @Element(name = "type", required = true)
        var type: AccountType,
        @Element(name = "enabled", required = true)
        var enabled: Boolean,
        @Element(name = "registered", required = true)
        var registered: Boolean
    )
}
