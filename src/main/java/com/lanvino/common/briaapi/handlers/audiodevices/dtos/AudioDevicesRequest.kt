package com.lanvino.common.briaapi.handlers.audiodevices.dtos

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/*
<?xml version="1.0" encoding="utf-8"?>
<!--Method request-->
<devices>
   <device>
       <name>Plantronics Blackwire 3220 Series</name>
       <id>{0.0.0.00000000}.{f9ab9e45-6eda-4945-9501-62afdab89a54}%14%31%ffffffff%0%31002</id>
       <type>microphone</type>
       <role>communication</role>
   </device>
   <device>
       <name>Plantronics Blackwire 3220 Series</name>
       <id>{0.0.0.00000000}.{f9ab9e45-6eda-4945-9501-62afdab89a54}%14%31%ffffffff%0%31002</id>
       <type>speaker</type>
       <role>communication</role>
   </device>
</devices>
 */
// <devices>
@Root(name = "devices")
data class AudioDevicesRequest(
    // <device>
    @field:ElementList(entry = "device", inline = true, required = false)
    @param:ElementList(entry = "device", inline = true, required = false)
    var devices: List<SetDevice> = emptyList()
)
