package com.lanvino.common.briaapi.handlers.audiodevices.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/*
<!--<device> element -->
<device>
    <name>Plantronics Blackwire 3220 Series</name>
    <id>{0.0.0.00000000}.{f9ab9e45-6eda-4945-9501-62afdab89a54}%14%31%ffffffff%0%31002</id>
    <type>microphone</type>
    <role>communication</role>
</device>
 */
@Root(name = "device")
data class SetDevice(
    // <name>
    @field:Element(name = "name", required = true)
    @param:Element(name = "name", required = true)
    var name: String = "",
    // <id>
    @field:Element(name = "id", required = true)
    @param:Element(name = "id", required = true)
    var id: String = "",
    // <type>
    @field:Element(name = "type", required = true)
    @param:Element(name = "type", required = true)
    var type: DeviceType,
    // <role>
    @field:Element(name = "role", required = false)
    @param:Element(name = "role", required = false)
    var role: Role?
)
