// Stands in for the SIP/XMPP SDK: one XMPP account; enable() connects at once (no server), disable() disconnects.
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppAccountHandler;
import com.rendator.sdk.handler.XmppAccountJsonApiHandler;
import com.rendator.sdk.pb.Xmpp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class XmppAccount {
    // Account status values as the callers read them: 1 connected, 3 disconnected, 4 connecting, 5 disconnecting.
    static final int STATUS_CONNECTED = 1;
    static final int STATUS_DISCONNECTED = 3;
    static final int STATUS_CONNECTING = 4;
    static final int STATUS_DISCONNECTING = 5;
    // Error code of a status change without an error (XmppCommon.getXmppErrorDescription gives no text for it).
    static final int ERROR_NONE = 1;

    // Keyed by the cloud phone; a handler added before the cloud phone exists (null) is kept under NO_PHONE.
    private static final Object NO_PHONE = new Object();
    private static final Map<Object, List<XmppAccountJsonApiHandler>> sJsonApiHandlers = new ConcurrentHashMap<>();

    /** The account handle, read with get(). */
    public static final class Handle {
        private final int mValue;

        Handle(int value) {
            mValue = value;
        }

        public int get() {
            return mValue;
        }
    }

    private final SipPhone mPhone;
    private final Handle mHandle = new Handle(SipPhone.newHandle());
    private final List<XmppAccountHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final List<Xmpp.XmppStorageData> mPrivateStorage = new ArrayList<>();
    private Xmpp.XmppAccountSettings mSettings;
    private volatile int mStatus = STATUS_DISCONNECTED;
    private volatile String mPublishedPresence;
    // What the server announces on each connection (the services its discovery finds), delivered after the status event.
    private final List<Runnable> mOnConnected = new CopyOnWriteArrayList<>();

    protected XmppAccount(SipPhone phone, Xmpp.XmppAccountSettings settings) {
        mPhone = phone;
        mSettings = settings;
    }

    public static XmppAccount create(SipPhone phone, Xmpp.XmppAccountSettings settings) {
        return new XmppAccount(phone, settings);
    }

    public static void removeAccount(XmppAccount account) {
        account.destroy();
    }

    public static void addXmppAccountJsonApiHandler(SipPhone phone, XmppAccountJsonApiHandler handler) {
        getXmppAccountJsonApiHandlers(phone).add(handler);
    }

    public static List<XmppAccountJsonApiHandler> getXmppAccountJsonApiHandlers(SipPhone phone) {
        return sJsonApiHandlers.computeIfAbsent(phone == null ? NO_PHONE : phone, p -> new CopyOnWriteArrayList<>());
    }

    public Handle handle() {
        return mHandle;
    }

    public SipPhone getPhone() {
        return mPhone;
    }

    public Xmpp.XmppAccountSettings getSettings() {
        return mSettings;
    }

    public void ApplySettings() {
    }

    public void setNetworkRestriction(int transport, boolean restricted) {
    }

    public void addHandler(XmppAccountHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(XmppAccountHandler handler) {
        mHandlers.remove(handler);
    }

    /** Connects: the handlers get Connecting, then Connected. */
    public void enable() {
        report(STATUS_CONNECTING);
        report(STATUS_CONNECTED);
    }

    /** Disconnects: the handlers get Disconnecting, then Disconnected. */
    public void disable() {
        report(STATUS_DISCONNECTING);
        report(STATUS_DISCONNECTED);
    }

    public void destroy() {
        mHandlers.clear();
        mStatus = STATUS_DISCONNECTED;
    }

    /**
     * Publishes this account's presence: the server keeps the canned status (1 available, 2 away,
     * 4 busy, ...) and the note, which its subscribers then see.
     */
    public void publishCannedPresence(int cannedStatus, String note) {
        mPublishedPresence = cannedStatus + ":" + (note == null ? "" : note);
    }

    /** The presence the server holds for this account, "status:note" (for tests, as the network's side), or null before any. */
    public String publishedPresence() {
        return mPublishedPresence;
    }

    /** Stores the private XML data (XEP-0049) on the account, as the server would. */
    public void SetPrivateStorageData(List<Xmpp.XmppStorageData> data) {
        synchronized (mPrivateStorage) {
            mPrivateStorage.clear();
            mPrivateStorage.addAll(data);
        }
    }

    /**
     * Reads the stored private data back, as it is when asked: the handlers get it in a private-storage event after the
     * network's round trip to the server (300 ms of the main looper's clock), not at once.
     */
    public void GetPrivateStorageData() {
        Xmpp.XmppAccountEvents.XmppPrivateStorageDataEvent event = new Xmpp.XmppAccountEvents.XmppPrivateStorageDataEvent();
        synchronized (mPrivateStorage) {
            event.getXmppStorageData().addAll(mPrivateStorage);
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> deliver(h -> h.onPrivateStorageDataEvent(this, event)), 300);
    }

    void deliver(Consumer<XmppAccountHandler> event) {
        mPhone.post(() -> {
            for (XmppAccountHandler h : mHandlers) {
                event.accept(h);
            }
        });
    }

    boolean isConnected() {
        return mStatus == STATUS_CONNECTED;
    }

    /** Runs announce on the event thread after each connection (the server's service discovery answers). */
    void onConnected(Runnable announce) {
        mOnConnected.add(announce);
    }

    private void report(int status) {
        mStatus = status;
        Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent event = new Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent();
        event.setAccountStatus(status);
        event.setErrorStatusCode(ERROR_NONE);
        deliver(h -> h.onAccountStatusChangedEvent(this, event));
        if (status == STATUS_CONNECTED) {
            for (Runnable announce : mOnConnected) {
                mPhone.post(announce);
            }
        }
    }
}
