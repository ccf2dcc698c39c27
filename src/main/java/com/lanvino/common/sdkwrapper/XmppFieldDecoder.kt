/*
 * Both functions pass the Xmpp SDK class, a prefix string and the numeric value to
 * SdkFieldDecoder, which produces the text.
 */
package com.lanvino.common.sdkwrapper

import com.rendator.sdk.pb.Xmpp

// Log text for the XMPP account fields of SDK events, in the form SdkFieldDecoder gives.

fun decodeXmppAccountStatus(value: Int): String =
    SdkFieldDecoder.decode(Xmpp::class.java, "AccountStatus_", value)

/**
 * Same lookup with the error-code prefix.
 */
fun decodeXmppAccountError(value: Int): String =
    SdkFieldDecoder.decode(Xmpp::class.java, "ErrorStatusCode_", value)
