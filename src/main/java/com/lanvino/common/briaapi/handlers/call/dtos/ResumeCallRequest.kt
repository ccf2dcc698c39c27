package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 *<resumeCall>
 *    <callId type="audio">0</callId>
 *</resumeCall>
 */
@Root(name = "resumeCall")
class ResumeCallRequest(@field:Element(name = "callId", required = true)
                        @param:Element(name = "callId", required = true)
                        var callId: CallId)
