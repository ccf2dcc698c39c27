package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * <endCall>
 *      <callId type="audio">19</callId>
 * </endCall>
 */
@Root(name = "endCall")
class EndCallRequest(@field:Element(name = "callId", required = true)
                     @param:Element(name = "callId", required = true)
                     var callId: CallId)
