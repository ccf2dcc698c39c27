/*
 * Serializes a callOptions request with four required StateType settings. Each parameter repeats
 * its field's annotation so that Simple can pair the two and build the object through the
 * constructor. CallOptionsResponse holds the same four elements under a status root.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "callOptions")
data class CallOptionsRequest(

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
    var callWaiting: StateType)
