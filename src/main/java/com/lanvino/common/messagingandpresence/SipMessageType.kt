/*
 * Each case carries the lowercase type string that incoming messages are compared against,
 * ignoring case.
 */
package com.lanvino.common.messagingandpresence

/**
 * Kind of a SIP MESSAGE: an instant message or an SMS; the header parameter value is the message
 * type the SIP stack sends and reports.
 */
enum class SipMessageType(val headerParameterValue: String) {
    IM("im"),
    Sms("sms")
}
