package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 *<transferCall>
 *     <callId type="audio">0</callId>
 *     <target>1234</target>
 *</transferCall>
 */
@Root(name = "transferCall")
data class TransferCallRequest(@field:Element(name = "callId", required = true)
                               @param:Element(name = "callId", required = true)
                               var callId: CallId,
                               @field:Element(name = "target", required = true)
                               @param:Element(name = "target", required = true)
                               var target: String)
