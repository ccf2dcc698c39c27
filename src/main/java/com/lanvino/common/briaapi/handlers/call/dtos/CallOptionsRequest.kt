package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * All four options are required elements, so a request lacking any of them does not deserialize.
 */
@Root(name = "callOptions")
data class CallOptionsRequest(

    @Element(name = "anonymous", required = true)
    var anonymous: StateType,

    @Element(name = "lettersToNumbers", required = true)
    var lettersToNumbers: StateType,

    @Element(name = "autoAnswer", required = true)
    var autoAnswer: StateType,

    @Element(name = "callWaiting", required = true)
    var callWaiting: StateType)
