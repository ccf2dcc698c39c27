package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 *<holdCall>
 *    <callId type="audio">0</callId>
 *</holdCall>
 */
@Root(name = "holdCall")
class HoldCallRequest(@field:Element(name = "callId", required = true)
                      @param:Element(name = "callId", required = true)
                      var callId: CallId)
