// Stands in for the SIP/XMPP SDK: listener for SipGenbandSopiApi events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipGenbandSopiApi;
import com.rendator.sdk.pb.Genbandsopi;

public abstract class SipGenbandSopiHandler {
    public int onError(SipGenbandSopiApi sender, Genbandsopi.GenbandSopiEvents.onErrorEvent event) { return 0; }
    public int onGetBannedUsers(SipGenbandSopiApi sender, Genbandsopi.GenbandSopiEvents.GetBannedUsers event) { return 0; }
    public int onGetAuthorizedUsers(SipGenbandSopiApi sender, Genbandsopi.GenbandSopiEvents.GetAuthorizedUsers event) { return 0; }
    public int onGetPoliteBlockedUsers(SipGenbandSopiApi sender, Genbandsopi.GenbandSopiEvents.GetPoliteBlockedUsers event) { return 0; }
    public int onPersonalAddressBookUpdated(SipGenbandSopiApi sender, Genbandsopi.GenbandSopiEvents.PersonalAddressBookUpdated event) { return 0; }
    public int onPersonalAddressBookGroupsUpdated(SipGenbandSopiApi sender, Genbandsopi.GenbandSopiEvents.PersonalAddressBookGroupsUpdated event) { return 0; }
    public int onGlobalAddressBookSearchResult(SipGenbandSopiApi sender, Genbandsopi.GenbandSopiEvents.GlobalAddressBookSearchResult event) { return 0; }
}
