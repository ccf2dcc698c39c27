/*
 * Describes one participant element with number, displayName and state children; all three are
 * required, so parsing a participant without any of them fails.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "participant")
data class Participant(@field:Element(name = "number", required = true) @param:Element(name = "number", required = true) var number: String,
                       @field:Element(name = "displayName", required = true) @param:Element(name = "displayName", required = true) var displayName: String,
                       @field:Element(name = "state", required = true) @param:Element(name = "state", required = true) var state: State) {
    /**
     * Lowercase names equal the state element's text, for example <state>ringing</state>.
     */
    enum class State {
        connected, connecting, ringing, failed, ended
    }
}
