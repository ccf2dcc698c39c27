// Stands in for the SIP/XMPP SDK: collaboration (VCCS) accounts. The conference server is SipVccsConferenceApi's local one: an enabled account registers, a disabled one unregisters.
package com.rendator.sdk;

import com.rendator.sdk.handler.HandlerRegistration;
import com.rendator.sdk.handler.SipVccsAccountHandler;
import com.rendator.sdk.pb.VccsAccount;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipVccsAccountApi {
    // Result of a request that could not be issued, as the callers test it.
    static final int ERROR = -2147483647;

    /** The parts of a conference link. */
    public static class CrackVCCSURLResult {
        public String outWebSocketURL = "";
        public String outServerName = "";
        public int outPortNumber;
        public String outGroupName = "";
        public String outSubscriptionCode = "";
    }

    private final HandlerList<SipVccsAccountHandler> mHandlers = new HandlerList<>();
    private final Map<Integer, VccsAccount.VccsAccountSettings> mAccounts = new ConcurrentHashMap<>();

    private final SipPhone mPhone;

    private SipVccsAccountApi(SipPhone phone) {
        mPhone = phone;
    }

    public static SipVccsAccountApi get(SipPhone phone) {
        return phone.api(SipVccsAccountApi.class, () -> new SipVccsAccountApi(phone));
    }

    public HandlerRegistration addHandler(SipVccsAccountHandler handler) {
        return mHandlers.add(handler);
    }

    public int Create() {
        int id = SipPhone.newHandle();
        mAccounts.put(id, new VccsAccount.VccsAccountSettings());
        return id;
    }

    public int ConfigureDefaultAccountSettings(int id, VccsAccount.VccsAccountSettings settings) {
        if (!mAccounts.containsKey(id)) {
            return ERROR;
        }
        mAccounts.put(id, settings);
        return 0;
    }

    public int ApplySettings(int id) {
        return mAccounts.containsKey(id) ? 0 : ERROR;
    }

    public int Enable(int id) {
        return changeState(id, 1, 2);
    }

    public int Disable(int id) {
        return changeState(id, 3, 0);
    }

    // Reports the passing state (registering/unregistering) and then the reached one.
    private int changeState(int id, int passing, int reached) {
        if (!mAccounts.containsKey(id)) {
            return ERROR;
        }
        mPhone.answer(() -> {
            mHandlers.each(h -> h.onAccountStateChanged(this, new VccsAccount.VccsAccountStateChangedEvent().setVccsAccountHandle(id).setNewState(passing).setOldState(reached == 2 ? 0 : 2)));
            mHandlers.each(h -> h.onAccountStateChanged(this, new VccsAccount.VccsAccountStateChangedEvent().setVccsAccountHandle(id).setNewState(reached).setOldState(passing)));
        });
        return 0;
    }

    public int Destroy(int id) {
        return mAccounts.remove(id) != null ? 0 : ERROR;
    }

    /**
     * Splits a conference link, e.g. https://server:8443/group/code: server, port, group (first
     * path part) and subscription code (last path part); secure selects wss for the web socket.
     * Returns null for a link that is no URL.
     */
    public CrackVCCSURLResult CrackVCCSURL(String url, boolean secure) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
        if (uri.getHost() == null) {
            return null;
        }
        CrackVCCSURLResult result = new CrackVCCSURLResult();
        result.outServerName = uri.getHost();
        result.outPortNumber = uri.getPort() > 0 ? uri.getPort() : (secure ? 443 : 80);
        String[] parts = uri.getPath() == null ? new String[0] : uri.getPath().replaceAll("^/+|/+$", "").split("/+");
        if (parts.length > 1) {
            result.outGroupName = parts[0];
        }
        if (parts.length > 0) {
            result.outSubscriptionCode = parts[parts.length - 1];
        }
        result.outWebSocketURL = (secure ? "wss://" : "ws://") + result.outServerName + ":" + result.outPortNumber + "/join";
        return result;
    }
}
