// Stands in for the SIP/XMPP SDK: the vCard API of an XMPP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppVCardHandler;
import com.rendator.sdk.handler.XmppVCardJsonHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppApiVCard {
    private static final Map<SipPhone, List<XmppVCardJsonHandler>> sJsonHandlers = new ConcurrentHashMap<>();

    private final Map<Integer, XmppVCard> mVCards = new ConcurrentHashMap<>();

    private XmppApiVCard() {
    }

    /** The vCard API of the account, or null for no account. */
    public static XmppApiVCard get(XmppAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(XmppApiVCard.class, account), XmppApiVCard::new);
    }

    public static void addJsonHandler(SipPhone phone, XmppVCardJsonHandler handler) {
        getJsonHandlers(phone).add(handler);
    }

    public static List<XmppVCardJsonHandler> getJsonHandlers(SipPhone phone) {
        return sJsonHandlers.computeIfAbsent(phone, p -> new CopyOnWriteArrayList<>());
    }

    public void addHandler(XmppVCardHandler handler) {
    }

    public void removeHandler(XmppVCardHandler handler) {
    }

    public XmppVCard newVCard() {
        XmppVCard vCard = new XmppVCard();
        mVCards.put(vCard.handle(), vCard);
        return vCard;
    }

    public XmppVCard getVCard(int handle) {
        return mVCards.get(handle);
    }
}
