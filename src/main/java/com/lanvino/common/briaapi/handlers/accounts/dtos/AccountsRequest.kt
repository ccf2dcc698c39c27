/*
 * Parses the /status/account request body: a status root whose accountType element is required and
 * read as an AccountType, and whose type element may be absent.
 */
package com.lanvino.common.briaapi.handlers.accounts.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class AccountsRequest(
    @field:Element(name = "type", required = false) @param:Element(name = "type", required = false)
    private var type: String? = null,
    @field:Element(name = "accountType", required = true) @param:Element(name = "accountType", required = true)
    val accountType: AccountType,
)
