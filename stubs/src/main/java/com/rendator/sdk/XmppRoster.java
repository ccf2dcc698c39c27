// Stands in for the SIP/XMPP SDK: the roster of an XMPP account, kept locally (no server: no buddy answers a subscription).
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppRosterHandler;
import com.rendator.sdk.pb.Xmpproster;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppRoster {
    // Subscription value of an item nobody has agreed to yet.
    static final int SUBSCRIPTION_NONE = 0;

    private final XmppApiRoster mApi;
    private final int mHandle = SipPhone.newHandle();
    private final Map<String, Xmpproster.RosterItem> mItems = new ConcurrentHashMap<>();

    XmppRoster(XmppApiRoster api) {
        mApi = api;
    }

    public int handle() {
        return mHandle;
    }

    public void addRosterItem(String jid, String displayName, List<String> groups) {
        boolean added = !mItems.containsKey(jid);
        Xmpproster.RosterItem item = item(jid, displayName);
        mItems.put(jid, item);
        changed(added ? item : null, added ? null : item, null);
    }

    public void updateRosterItem(String jid, String displayName, List<String> groups) {
        addRosterItem(jid, displayName, groups);
    }

    public void removeRosterItem(String jid) {
        Xmpproster.RosterItem removed = mItems.remove(jid);
        if (removed != null) {
            changed(null, null, removed);
        }
    }

    /** Asks jid for its presence; the item is added to the roster, the answer never comes. */
    public void subscribePresence(String jid, String displayName, String message, List<String> groups) {
        if (!mItems.containsKey(jid)) {
            addRosterItem(jid, displayName, groups);
        }
    }

    public void unsubscribePresence(String jid) {
    }

    public void acceptSubscriptionRequest(String jid) {
    }

    public void rejectSubscriptionRequest(String jid) {
    }

    public void cancelAcceptedSubscription(String jid, String reason) {
    }

    private Xmpproster.RosterItem item(String jid, String displayName) {
        Xmpproster.RosterItem item = new Xmpproster.RosterItem();
        item.setAddress(jid);
        item.setDisplayName(displayName == null ? "" : displayName);
        item.setSubscription(SUBSCRIPTION_NONE);
        return item;
    }

    private void changed(Xmpproster.RosterItem added, Xmpproster.RosterItem updated, Xmpproster.RosterItem removed) {
        Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent event = new Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent();
        event.setFullUpdate(false);
        if (added != null) {
            event.addAdded(new Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent.ChangeItemAdd().setItem(added));
        }
        if (updated != null) {
            event.addUpdated(new Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent.ChangeItemUpdate().setItem(updated));
        }
        if (removed != null) {
            event.addRemoved(new Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent.ChangeItemRemove().setAddress(removed.getAddress()));
        }
        mApi.getAccount().getPhone().post(() -> {
            for (XmppRosterHandler h : mApi.getHandlers()) {
                h.onXmppRosterUpdateEvent(this, event);
            }
        });
    }
}
