/*
 * Serialization shape for the /status/account reply: a status root tagged type account, holding
 * one account element per returned account.
 */
package com.lanvino.common.briaapi.handlers.accounts.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * inline = true writes each entry as an account element directly under status, with no wrapping
 * list element.
 */
@Root(name = "status")
data class AccountsResponse(
    @field:ElementList(entry = "account", inline = true)
    @param:ElementList(entry = "account", inline = true)
    var accounts: List<AccountXml> = listOf(),
)   {
    /**
     * Declared in the class body, so it is not set through the constructor and stays out of the
     * data class equals, hashCode and toString.
     */
    @field:Attribute(name = "type")
    private var type: String = "account"

    /**
     * AccountsHandler fills registered from the account's active flag, and type repeats the
     * requested account type.
     */
    data class AccountXml(
        @field:Element(name = "accountName", required = true)
        @param:Element(name = "accountName", required = true)
        var accountName: String = "",
        @field:Element(name = "accountId", required = true)
        @param:Element(name = "accountId", required = true)
        var accountId: String = "",
        @field:Element(name = "type", required = true)
        @param:Element(name = "type", required = true)
        var type: AccountType,
        @field:Element(name = "enabled", required = true)
        @param:Element(name = "enabled", required = true)
        var enabled: Boolean,
        @field:Element(name = "registered", required = true)
        @param:Element(name = "registered", required = true)
        var registered: Boolean
    )
}
