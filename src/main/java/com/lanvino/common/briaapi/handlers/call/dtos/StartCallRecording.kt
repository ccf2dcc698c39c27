package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 *<startCallRecording>
 *   <callId type="audio">0</callId>
 *   <filename>filename.mp3</filename>
 *   <suppressPopup>false</suppressPopup>
 *</startCallRecording>
 */
@Root(name = "startCallRecording")
data class StartCallRecording(@field:Element(name = "callId", required = true)
                              @param:Element(name = "callId", required = true)
                              var id: CallId,
                              @field:Element(name = "filename", required = true)
                              @param:Element(name = "filename", required = true)
                              var filename: String,
                              @field:Element(name = "suppressPopup", required = true)
                              @param:Element(name = "suppressPopup", required = true)
                              var suppressPopup: Boolean)
