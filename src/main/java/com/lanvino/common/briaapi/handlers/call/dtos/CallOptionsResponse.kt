/*
 * Binds the status reply to a call-options query: the same four required StateType elements as the
 * request, inside a status root element.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class CallOptionsResponse(

    @field:Element(name = "anonymous", required = true)
    @param:Element(name = "anonymous", required = true)
    var anonymous: StateType,

    @field:Element(name = "lettersToNumbers", required = true)
    @param:Element(name = "lettersToNumbers", required = true)
    var lettersToNumbers: StateType,

    @field:Element(name = "autoAnswer", required = true)
    @param:Element(name = "autoAnswer", required = true)
    var autoAnswer: StateType,

    @field:Element(name = "callWaiting", required = true)
    @param:Element(name = "callWaiting", required = true)
    var callWaiting: StateType) {

    /**
     * This property is not a constructor parameter, so Simple sets it after construction.
     * Serializing writes type="callOptions" on the root element.
     */
    @field:Attribute(name = "type")
    private var type: String = "callOptions"
}
