package com.lanvino.common.briaapi.handlers.audiodevices.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/*
<?xml version="1.0" encoding="utf-8"?>
<!--Method response-->
<status type="audioDevices">
   <devices>
       <device>
           <name>Plantronics Blackwire 3220 Series</name>
           <id>{0.0.0.00000000}.{92dd520c-99fe-4ac1-a13a-bc776e7bd077}%14%31%ffffffff%0%31002</id>
           <type>microphone</type>
           <selected role="communication, multimedia">true</selected>
       </device>
       <device>
           <name>Plantronics Blackwire 3220 Series</name>
           <id>{0.0.0.00000000}.{92dd520c-99fe-4ac1-a13a-bc776e7bd077}%14%31%ffffffff%0%31002</id>
           <type>speaker</type>
           <selected role="communication, multimedia">true</selected>
       </device>
       <device>
           <name>Headphones</name>
           <id>ED26D2CA-B60B-E005-80EC-06E5DC38A284</id>
           <type>speaker</type>
           <selected>false</selected>
       </device>
   </devices>
</status>
 */
@Root(name = "status")
data class AudioDevicesResponse(
    // <device>
    @field:ElementList(name = "devices")
    @param:ElementList(name = "devices")
    var devices: ArrayList<SelectedDevice> = arrayListOf()
) {
    /**
     * Serialized as the type attribute of the root <status> element. It is private with a fixed
     * default, so every response written from this class carries type="audioDevices".
     */
    @field:Attribute(name = "type")
    private var type: String = "audioDevices"
}
