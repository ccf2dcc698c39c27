/*
 * Builds the answerCall request body, which nests the target call's identifier as a required
 * callId child element.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "answerCall")
class AnswerCallRequest(
    @field:Element(name = "callId", required = true)
    @param:Element(name = "callId", required = true)
    var callId: CallId) {
}
