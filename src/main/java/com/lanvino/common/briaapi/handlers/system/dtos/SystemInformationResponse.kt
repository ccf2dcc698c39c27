/*
 * Models the XML "status" reply that carries system information for Simple XML. Four required
 * string elements hold the company name, product name, version and build. The paired field and
 * constructor annotations let Persister both write the reply and read it back.
 */
package com.lanvino.common.briaapi.handlers.system.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class SystemInformationResponse(
    @field:Element(name="systemCompanyName", required = true) @param:Element(name="systemCompanyName", required = true) var systemCompanyName: String = "",
    @field:Element(name="systemProductName", required = true) @param:Element(name="systemProductName", required = true) var systemProductName: String = "",
    @field:Element(name="systemProductVersion", required = true) @param:Element(name="systemProductVersion", required = true) var systemProductVersion: String = "",
    @field:Element(name="systemProductBuild", required = true) @param:Element(name="systemProductBuild", required = true) var systemProductBuild: String = "") {

    /**
     * This fixed attribute separates the reply from SystemSettingsResponse, which uses the same
     * "status" root name.
     */
    @field:Attribute(name = "type") private var type: String = "systemInformation"
}
