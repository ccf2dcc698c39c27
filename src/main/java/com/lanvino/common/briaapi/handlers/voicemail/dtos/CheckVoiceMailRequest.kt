/*
 * Maps the checkVoiceMail XML element to an account id and a suppress-main-window flag, and Simple
 * XML requires both elements when reading.
 */
package com.lanvino.common.briaapi.handlers.voicemail.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "checkVoiceMail")
data class CheckVoiceMailRequest(@field:Element(name = "accountId", required = true) @param:Element(name = "accountId", required = true) var accountId: Int,
                                 @field:Element(name = "suppressMainWindow", required = true) @param:Element(name = "suppressMainWindow", required = true) var suppressMainWindow: Boolean)
