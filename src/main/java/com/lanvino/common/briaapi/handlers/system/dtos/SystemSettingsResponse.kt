/*
 * Models the "systemSettings" XML status reply, which holds the default call type and whether a
 * call starts as soon as a number is selected (true by default).
 */
package com.lanvino.common.briaapi.handlers.system.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name="status")
data class SystemSettingsResponse(
    @field:Element(name="defaultCallType", required = true) @param:Element(name="defaultCallType", required = true) var defaultCallType: CallType,
    @field:Element(name="callRightAwayOnceNumberSelected", required = true) @param:Element(name="callRightAwayOnceNumberSelected", required = true) var callRightAwayOnceNumberSelected: Boolean = true) {

    @field:Attribute(name = "type") private var type: String = "systemSettings"
}
