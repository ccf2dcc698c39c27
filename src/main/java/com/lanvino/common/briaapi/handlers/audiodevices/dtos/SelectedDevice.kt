/*
 * Maps one device entry of a device list, with required name, id and type elements and an optional
 * selected element. Because selected carries both a boolean text value and a comma-separated role
 * attribute, a hand-written converter reads and writes it instead of plain field mapping.
 */
package com.lanvino.common.briaapi.handlers.audiodevices.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

/*
<?xml version="1.0" encoding="utf-8"?>
<!--<device> element -->
<device>
   <name>Plantronics Blackwire 3220 Series</name>
   <id>{0.0.0.00000000}.{f9ab9e45-6eda-4945-9501-62afdab89a54}%14%31%ffffffff%0%31002</id>
   <type>microphone</type>
   <selected role="communication">true</selected>
</device>
 */
@Root(name = "device")
data class SelectedDevice(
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
    // <selected role="communication">
    @field:Element(name = "selected", required = false)
    @field:Convert(Selected.SelectedConverter::class)
    @param:Element(name = "selected", required = false)
    var selected: Selected?
) {
    data class Selected(val enabled: Boolean, val roles: List<Role>?) {
        companion object SelectedConverter : Converter<Selected> {
            override fun write(node: OutputNode, value: Selected) {
                node.name = "selected"
                node.value = value.enabled.toString()
                if (value.roles != null) {
                    // Role names are joined with ", ", so [communication, multimedia] becomes
                    // role="communication, multimedia"; when roles is null, the attribute is left
                    // out.
                    node.setAttribute("role", value.roles.joinToString(", ") { it.name })
                }
            }

            override fun read(node: InputNode): Selected {
                // Splits on commas and strips all whitespace before calling Role.valueOf, so
                // "communication, multimedia" yields both roles; a name with no matching Role
                // throws.
                val role = node.getAttribute("role")?.let { attribute ->
                    attribute.value.split(',').map { it.replace("\\s".toRegex(), "") }.map { Role.valueOf(it) }
                }
                // Only text equal to true, ignoring case, gives true; missing or other text gives
                // false.
                val enabled = node.value?.toBoolean() == true
                return Selected(enabled, role)
            }
        }
    }
}
