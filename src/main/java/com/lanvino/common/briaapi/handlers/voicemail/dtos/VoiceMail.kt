/*
 * Holds one voiceMail XML element with the account id, account name and count, and all three
 * elements are required.
 */
package com.lanvino.common.briaapi.handlers.voicemail.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The parameter annotations let Simple XML deserialize through the constructor.
 */
@Root(name = "voiceMail")
data class VoiceMail(@field:Element(name = "accountId", required = true) @param:Element(name = "accountId", required = true) var accountId: Int,
                     @field:Element(name = "accountName", required = true) @param:Element(name = "accountName", required = true) var accountName: String,
                     @field:Element(name = "count", required = true) @param:Element(name = "count", required = true) var count: Int)
