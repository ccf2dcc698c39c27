// Stands in for the SIP/XMPP SDK: listener for SipPhone events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipPhone;
import com.rendator.sdk.pb.Phone;

public interface SipPhoneHandler {
    default void onErrorEvent(SipPhone sender, Phone.PhoneEvents.PhoneErrorEvent event) { }
    default void onLicensingErrorEvent(SipPhone sender, Phone.PhoneEvents.PhoneLicensingErrorEvent event) { }
    default void onLogEvent(SipPhone sender, Phone.PhoneEvents.PhoneLogEvent event) { }

    class SipPhoneHandlerAdapter implements SipPhoneHandler {
    }
}
