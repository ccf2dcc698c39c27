// Stands in for the SIP/XMPP SDK: the roster of an XMPP account, kept locally. No buddy's client is on a network here: a test's own call stands for it (raisePresence, raiseSubscriptionRequest).
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppRosterHandler;
import com.rendator.sdk.pb.Xmpproster;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppRoster {
    // Subscription value of an item nobody has agreed to yet.
    static final int SUBSCRIPTION_NONE = 0;
    // The resource a buddy's raised presence comes from.
    static final String RESOURCE = "mobile";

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

    /**
     * The buddy jid's client publishes its presence (for tests, as the network's side): the roster
     * handlers get a presence event for the roster item, its one resource and its composite canned
     * status (SDK codes: 1 available, 2 away, 4 busy, 10 do not disturb, 14 offline) with the note.
     * Only a jid on the roster gets presence through.
     */
    public void raisePresence(String jid, int cannedStatus, String note) {
        Xmpproster.RosterItem known = mItems.get(jid);
        if (known == null) {
            return;
        }
        Xmpproster.RosterItem item = item(jid, known.getDisplayName());
        item.setSubscription(known.getSubscription());
        item.addResource(new Xmpproster.ResourceItem().setResource(RESOURCE).setPresenceStatusText(note));
        Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent event = new Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent();
        event.setRosterItem(item);
        event.setResource(RESOURCE);
        event.setCompositeCannedPresence(new Xmpproster.XmppCannedPresence().setStatus(cannedStatus).setNote(note));
        mApi.getAccount().getPhone().post(() -> {
            for (XmppRosterHandler h : mApi.getHandlers()) {
                h.onXmppRosterPresenceEvent(this, event);
            }
        });
    }

    /** jid asks to see this account's presence (for tests, as the network's side): the handlers get the request. */
    public void raiseSubscriptionRequest(String jid) {
        Xmpproster.XmppRosterEvents.XmppRosterSubscriptionRequestEvent event = new Xmpproster.XmppRosterEvents.XmppRosterSubscriptionRequestEvent();
        event.setAddress(jid);
        mApi.getAccount().getPhone().post(() -> {
            for (XmppRosterHandler h : mApi.getHandlers()) {
                h.onXmppRosterSubscriptionRequestEvent(this, event);
            }
        });
    }

    /** Asks jid for its presence; the item is added to the roster, and the answer comes when jid's presence is raised. */
    public void subscribePresence(String jid, String displayName, String message, List<String> groups) {
        if (!mItems.containsKey(jid)) {
            addRosterItem(jid, displayName, groups);
        }
    }

    public void unsubscribePresence(String jid) {
    }

    /** Lets jid see this account's presence; the server puts jid on the roster. */
    public void acceptSubscriptionRequest(String jid) {
        if (!mItems.containsKey(jid)) {
            addRosterItem(jid, jid, null);
        }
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
        // the server's roster push answers the request
        mApi.getAccount().getPhone().answer(() -> {
            for (XmppRosterHandler h : mApi.getHandlers()) {
                h.onXmppRosterUpdateEvent(this, event);
            }
        });
    }
}
