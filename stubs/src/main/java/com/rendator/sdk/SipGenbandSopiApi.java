// Stands in for the SIP/XMPP SDK: the Genband SOPI address book client. Its server is on a network there is not: requests get no answer.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipGenbandSopiHandler;
import com.rendator.sdk.pb.Genbandsopi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipGenbandSopiApi {
    private final List<SipGenbandSopiHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Genbandsopi.GenbandSopiClientSettings> mClients = new ConcurrentHashMap<>();
    private int mSubscriptionAccount;

    private SipGenbandSopiApi() {
    }

    public static SipGenbandSopiApi get(SipPhone phone) {
        return phone.api(SipGenbandSopiApi.class, SipGenbandSopiApi::new);
    }

    public List<SipGenbandSopiHandler> getHandlers() {
        return mHandlers;
    }

    public void addHandler(SipGenbandSopiHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipGenbandSopiHandler handler) {
        mHandlers.remove(handler);
    }

    public void setSubscriptionHandler(int sipAccountHandle) {
        mSubscriptionAccount = sipAccountHandle;
    }

    public int createClient(Genbandsopi.GenbandSopiClientSettings settings) {
        int client = SipPhone.newHandle();
        mClients.put(client, settings);
        return client;
    }

    public void destroy(int client) {
        mClients.remove(client);
    }

    public void subscribe(int client, int sipAccountHandle) {
    }

    public void unsubscribe(int client) {
    }

    public void requestAddressBook(int client) {
    }

    public void addAddressBookEntry(int client, Genbandsopi.AddressBookEntry entry) {
    }

    public void updateAddressBookEntry(int client, String nickName, Genbandsopi.AddressBookEntry entry) {
    }

    public void deleteAddressBookEntry(int client, String nickName) {
    }

    public void searchGlobalDirectory(int client, String searchString, int maxResults) {
    }
}
