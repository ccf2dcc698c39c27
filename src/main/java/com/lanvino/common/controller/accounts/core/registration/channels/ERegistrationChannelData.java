package com.lanvino.common.controller.accounts.core.registration.channels;

/**
 * Keys of the data a registration channel hands out about itself.
 */
public enum ERegistrationChannelData {
    /** The SDK account object of the channel. */
    SdkAccount,
    /** The SIP transport actually in use. */
    ActualSipTransportType,
    /** Details of the server certificate. */
    CertificateDetails,
    /** The SDK objects that belong to an XMPP account. */
    XmppSdkObjects
}
