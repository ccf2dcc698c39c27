/*
 * Keeps a link string and copies fields from an optional URL parse result into mutable properties.
 */
package com.lanvino.common.controller.collaboration.rx.entities

import com.rendator.sdk.SipVccsAccountApi

data class LinkInfo(
    var original: String = "",
    private val parseResult: SipVccsAccountApi.CrackVCCSURLResult? = null
) {
  var groupName: String
  var serverName: String
  var webSocketUrl: String
  var conferenceCode: String
  var portNumber: Int

  /**
   * A null result or a null field gives an empty string, or 0 for the port.
   */
  init {
    groupName = parseResult?.outGroupName ?: ""
    serverName = parseResult?.outServerName ?: ""
    webSocketUrl = parseResult?.outWebSocketURL ?: ""
    conferenceCode = parseResult?.outSubscriptionCode ?: ""
    portNumber = parseResult?.outPortNumber ?: 0
  }
}
