// Stands in for the SIP/XMPP SDK: the roster (buddy list) API of an XMPP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppRosterHandler;
import com.rendator.sdk.handler.XmppRosterJsonHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppApiRoster {
    private static final Map<SipPhone, List<XmppRosterJsonHandler>> sJsonHandlers = new ConcurrentHashMap<>();

    private final XmppAccount mAccount;
    private final List<XmppRosterHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, XmppRoster> mRosters = new ConcurrentHashMap<>();

    private XmppApiRoster(XmppAccount account) {
        mAccount = account;
    }

    /** The roster API of the account, or null for no account. */
    public static XmppApiRoster get(XmppAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(XmppApiRoster.class, account), () -> new XmppApiRoster(account));
    }

    public static void addHandler(SipPhone phone, XmppRosterJsonHandler handler) {
        getJsonHandlers(phone).add(handler);
    }

    public static List<XmppRosterJsonHandler> getJsonHandlers(SipPhone phone) {
        return sJsonHandlers.computeIfAbsent(phone, p -> new CopyOnWriteArrayList<>());
    }

    public void addHandler(XmppRosterHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(XmppRosterHandler handler) {
        mHandlers.remove(handler);
    }

    public XmppRoster createRoster() {
        XmppRoster roster = new XmppRoster(this);
        mRosters.put(roster.handle(), roster);
        return roster;
    }

    public XmppRoster getRoster(int handle) {
        return mRosters.get(handle);
    }

    XmppAccount getAccount() {
        return mAccount;
    }

    List<XmppRosterHandler> getHandlers() {
        return mHandlers;
    }
}
