package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * <stopCallRecording>
 *  <callId type="audio">0</callId>
 * </stopCallRecording>
 */
@Root(name = "stopCallRecording")
data class StopCallRecording(@field:Element(name = "callId", required = true)
                             @param:Element(name = "callId", required = true)
                             var id: CallId)
