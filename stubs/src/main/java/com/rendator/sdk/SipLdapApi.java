// Stands in for the SIP/XMPP SDK: LDAP directory clients. The directory server is on a network there is not: searches get no answer.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipLdapHandler;
import com.rendator.sdk.pb.Ldap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipLdapApi {
    private final List<SipLdapHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Ldap.LdapClientSettings> mClients = new ConcurrentHashMap<>();
    private final Map<Integer, Ldap.LdapDataMap> mDataMaps = new ConcurrentHashMap<>();

    private SipLdapApi() {
    }

    public static SipLdapApi get(SipPhone phone) {
        return phone.api(SipLdapApi.class, SipLdapApi::new);
    }

    public void addHandler(SipLdapHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipLdapHandler handler) {
        mHandlers.remove(handler);
    }

    public int CreateClient() {
        int client = SipPhone.newHandle();
        mClients.put(client, new Ldap.LdapClientSettings());
        return client;
    }

    public void ApplySettings(int client, Ldap.LdapClientSettings settings) {
        mClients.put(client, settings);
    }

    public void SetDataMap(int client, Ldap.LdapDataMap dataMap) {
        mDataMaps.put(client, dataMap);
    }

    public void Connect(int client) {
    }

    public void Disconnect(int client) {
    }

    public void Search(int client, String filter, String rootDn, Ldap.LdapSearchScope scope, int timeoutSeconds, int maxResults, boolean attributesOnly) {
    }
}
