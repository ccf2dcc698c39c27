// Stands in for the SIP/XMPP SDK: one remote sync session. The sync server is not on this network: the stand-in
// keeps the server's store in memory (one store per server URL, outliving the phone), answers what is synced with
// server ids and revisions, and gives the stored items back on a fetch. Items with a conversation id (IM) also form
// conversations: the session's accounts' conversations are fetched as threads (latest message, unread and total counts),
// marked read or deleted as a whole, and counted.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipRemoteSyncHandler;
import com.rendator.sdk.pb.Remotesync;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SipRemoteSync {
    // Item state layout of the stand-in: call history type in the low byte, feature-use flags above it.
    private static final int TYPE_MASK = 0xFF;
    private static final int FEATURE_SHIFT = 8;
    // Connection states as the callers map them.
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    /** The servers' stores, by WebSocket URL. */
    private static final Map<String, Store> sStores = new HashMap<>();

    private final SipRemoteSyncApi mApi;
    private final SipRemoteSyncHandler mHandler;
    private final AtomicLong mNextRequest = new AtomicLong(1);
    private final List<String> mAccounts = new ArrayList<>();
    private Remotesync.RemoteSyncSettings mSettings;
    private int mState = DISCONNECTED;

    SipRemoteSync(SipRemoteSyncApi api, SipRemoteSyncHandler handler) {
        mApi = api;
        mHandler = handler;
    }

    public void ConfigureSettings(Remotesync.RemoteSyncSettings settings) {
        mSettings = settings;
        mAccounts.clear();
        mAccounts.addAll(settings.getAccounts());
    }

    public void setAccounts(List<String> accounts) {
        mAccounts.clear();
        mAccounts.addAll(accounts);
        long id = request();
        deliver(h -> h.onSetAccounts(this, new Remotesync.RemoteSyncEvents.SetAccountsEvent().setRequestID(id)));
    }

    /** Connects to the configured server (no URL: the connection fails). */
    public long Connect() {
        // The connection succeeds whenever a WebSocket URL is configured, with no network or
        // login, whereas the SDK's session connects only when it reaches the server at that URL.
        long id = request();
        if (mState != CONNECTED) {
            changeState(CONNECTING);
            changeState(store() == null ? 3 : CONNECTED);
        }
        return id;
    }

    public long Disconnect() {
        long id = request();
        changeState(DISCONNECTED);
        return id;
    }

    public void Destroy() {
    }

    public long syncItem(Remotesync.RemoteSyncItem item) {
        List<Remotesync.RemoteSyncItem> items = new ArrayList<>();
        items.add(item);
        return syncItems(items);
    }

    /** Stores the items (an item already stored under its client id and account is answered as preexisting). */
    public long syncItems(List<Remotesync.RemoteSyncItem> items) {
        long id = request();
        Store store = connectedStore();
        if (store == null) {
            return error(id);
        }
        Remotesync.RemoteSyncEvents.SyncItemsCompleteEvent event = new Remotesync.RemoteSyncEvents.SyncItemsCompleteEvent().setRequestID(id);
        synchronized (store) {
            for (Remotesync.RemoteSyncItem item : items) {
                Stored stored = store.find(item);
                boolean preexists = stored != null;
                if (!preexists) {
                    stored = new Stored(copy(item).setServerID(++store.lastServerId));
                    store.items.add(stored);
                }
                stored.revision = ++store.revision;
                event.addItems(update(stored.item).setPreexists(preexists).setClientID(item.getClientID()));
            }
            event.setRevision(store.revision);
        }
        deliver(h -> h.onSyncItemsComplete(this, event));
        return id;
    }

    public long updateItem(long serverId, String clientId, boolean isRead, boolean isDeleted, int state) {
        long id = request();
        Store store = connectedStore();
        if (store == null) {
            return error(id);
        }
        Remotesync.RemoteSyncEvents.UpdateItemCompleteEvent event = new Remotesync.RemoteSyncEvents.UpdateItemCompleteEvent().setRequestID(id);
        synchronized (store) {
            Stored stored = store.byServerId(serverId);
            if (stored == null) {
                return error(id);
            }
            stored.item.setItemRead(isRead).setItemDeleted(isDeleted).setState(state);
            stored.revision = ++store.revision;
            event.setRevision(store.revision).setDelta(update(stored.item).setClientID(clientId));
        }
        deliver(h -> h.onUpdateItemComplete(this, event));
        return id;
    }

    public long updateItems(List<String> accounts, List<Integer> itemTypes, List<String> conversationIds, List<Long> serverIds, boolean read, boolean deleted) {
        long id = request();
        Store store = connectedStore();
        if (store == null) {
            return error(id);
        }
        Remotesync.RemoteSyncEvents.UpdateItemsCompleteEvent event = new Remotesync.RemoteSyncEvents.UpdateItemsCompleteEvent()
                .setRequestID(id).setIsRead(read).setIsDeleted(deleted);
        synchronized (store) {
            for (Long serverId : serverIds) {
                Stored stored = store.byServerId(serverId);
                if (stored != null) {
                    if (read) stored.item.setItemRead(true);
                    if (deleted) stored.item.setItemDeleted(true);
                    stored.revision = ++store.revision;
                    event.addServerIDs(serverId);
                }
            }
        }
        accounts.forEach(event::addAccounts);
        itemTypes.forEach(event::addItemTypes);
        conversationIds.forEach(event::addConversationIDs);
        deliver(h -> h.onUpdateItemsComplete(this, event));
        return id;
    }

    /** Marks the conversation's items (up to the given client time; 0: all) read and/or deleted. */
    public long updateConversation(String account, String conversationId, long highestClientCreatedTime, boolean itemsRead, boolean deleted) {
        long id = request();
        Store store = connectedStore();
        if (store == null) {
            return error(id);
        }
        Remotesync.RemoteSyncEvents.ConversationUpdatedEvent event = new Remotesync.RemoteSyncEvents.ConversationUpdatedEvent()
                .setRequestID(id).setConversationID(conversationId).setHighestClientCreatedTime(highestClientCreatedTime)
                .setSetItemsRead(itemsRead).setSetItemsDeleted(deleted);
        synchronized (store) {
            for (Stored s : store.items) {
                if (s.item.getAccount().equals(account) && s.item.getConversationID().equals(conversationId)
                        && (highestClientCreatedTime == 0 || s.item.getClientTimestamp() <= highestClientCreatedTime)) {
                    if (itemsRead) s.item.setItemRead(true);
                    if (deleted) s.item.setItemDeleted(true);
                    s.revision = ++store.revision;
                }
            }
            event.setRevision(store.revision);
        }
        deliver(h -> h.onConversationUpdated(this, event));
        return id;
    }

    /** The threads of these conversations (answered with request count and offset 0). */
    public long fetchConversations(List<String> conversationIds) {
        return fetchConversations(t -> conversationIds.contains(t.getLatestMessage().getConversationID()), 0, 0);
    }

    /** A page of the threads whose latest message's client time is in [lowest, highest] (0: open), latest first. */
    public long fetchConversations(long lowestClientCreatedTime, long highestClientCreatedTime, int count, int offset) {
        return fetchConversations(t -> t.getLatestMessage().getClientTimestamp() >= lowestClientCreatedTime
                && (highestClientCreatedTime == 0 || t.getLatestMessage().getClientTimestamp() <= highestClientCreatedTime), count, offset);
    }

    /** The stored items of the account, types and conversation (empty: any) whose client time is in [lowest, highest] (0: open). */
    public long fetchRangeCreatedTime(long lowest, long highest, List<Integer> itemTypes, String conversationId, String account, boolean includeDeleted, int count, int offset, boolean ascending) {
        return fetch(false, lowest, highest, itemTypes, conversationId, account, includeDeleted, count, offset, ascending);
    }

    /** The stored items of the account, types and conversation (empty: any) changed in the revisions (lowest, highest] (0: open). */
    public long fetchRangeRevision(long lowest, long highest, List<Integer> itemTypes, String conversationId, String account, boolean includeDeleted, int count, int offset, boolean ascending) {
        return fetch(true, lowest, highest, itemTypes, conversationId, account, includeDeleted, count, offset, ascending);
    }

    /** Counts the account's messages of these types (empty: all) and their conversations, unread and in all. */
    public long getMessageCount(String account, List<Integer> itemTypes) {
        long id = request();
        Store store = connectedStore();
        if (store == null) {
            return error(id);
        }
        Remotesync.RemoteSyncEvents.MessageCountEvent event = new Remotesync.RemoteSyncEvents.MessageCountEvent().setRequestID(id);
        List<String> unreadConversations = new ArrayList<>();
        List<String> conversations = new ArrayList<>();
        int unread = 0;
        int total = 0;
        synchronized (store) {
            for (Stored s : store.items) {
                Remotesync.RemoteSyncItem item = s.item;
                if (item.getAccount().equals(account) && !item.getItemDeleted()
                        && (itemTypes.isEmpty() || itemTypes.contains(item.getItemType()))) {
                    total++;
                    if (!conversations.contains(item.getConversationID())) conversations.add(item.getConversationID());
                    if (!item.getItemRead()) {
                        unread++;
                        if (!unreadConversations.contains(item.getConversationID())) unreadConversations.add(item.getConversationID());
                    }
                }
            }
        }
        event.setUnread(unread).setTotal(total).setUnreadConversations(unreadConversations.size()).setTotalConversations(conversations.size());
        deliver(h -> h.onMessageCount(this, event));
        return id;
    }

    public int SetCallHistoryTypeBitsHelper(int callType, int state) {
        return (state & ~TYPE_MASK) | (callType & TYPE_MASK);
    }

    public int GetCallHistoryTypeHelper(int state) {
        return state & TYPE_MASK;
    }

    public int SetCallFeatureUtilizationBitsHelper(int features, int state) {
        return state | (features << FEATURE_SHIFT);
    }

    public boolean HasCallFeatureUtilizationHelper(int features, int state) {
        int bits = features << FEATURE_SHIFT;
        return bits != 0 && (state & bits) == bits;
    }

    /** Answers a conversations fetch with the session's accounts' threads that pass, latest first, paged (count 0: all). */
    private long fetchConversations(java.util.function.Predicate<Remotesync.RemoteSyncConversationThreadItem> passes, int count, int offset) {
        long id = request();
        Store store = connectedStore();
        if (store == null) {
            return error(id);
        }
        Map<String, Remotesync.RemoteSyncConversationThreadItem> threads = new LinkedHashMap<>();
        synchronized (store) {
            for (Stored s : store.items) {
                Remotesync.RemoteSyncItem item = s.item;
                if (item.getConversationID().isEmpty() || item.getItemDeleted() || !mAccounts.contains(item.getAccount())) {
                    continue;
                }
                Remotesync.RemoteSyncConversationThreadItem thread = threads.computeIfAbsent(item.getAccount() + "\n" + item.getConversationID(),
                        k -> new Remotesync.RemoteSyncConversationThreadItem());
                if (!thread.getHasLatestMessage() || thread.getLatestMessage().getClientTimestamp() <= item.getClientTimestamp()) {
                    thread.setLatestMessage(copy(item));
                }
                thread.setTotalMessages(thread.getTotalMessages() + 1);
                thread.setUnreadMessages(thread.getUnreadMessages() + (item.getItemRead() ? 0 : 1));
            }
        }
        List<Remotesync.RemoteSyncConversationThreadItem> found = new ArrayList<>();
        for (Remotesync.RemoteSyncConversationThreadItem thread : threads.values()) {
            if (passes.test(thread)) found.add(thread);
        }
        found.sort(Comparator.comparingLong((Remotesync.RemoteSyncConversationThreadItem t) -> t.getLatestMessage().getClientTimestamp()).reversed());
        Remotesync.RemoteSyncEvents.FetchConversationsCompleteEvent event = new Remotesync.RemoteSyncEvents.FetchConversationsCompleteEvent()
                .setRequestID(id).setRequestOffset(offset).setRequestCount(count);
        for (int i = offset; i < found.size() && (count <= 0 || i < offset + count); i++) {
            event.addItems(found.get(i));
        }
        deliver(h -> h.onFetchConversationComplete(this, event));
        return id;
    }

    private long fetch(boolean byRevision, long lowest, long highest, List<Integer> itemTypes, String conversationId, String account, boolean includeDeleted, int count, int offset, boolean ascending) {
        long id = request();
        Store store = connectedStore();
        if (store == null) {
            return error(id);
        }
        List<Stored> found = new ArrayList<>();
        synchronized (store) {
            for (Stored s : store.items) {
                long key = byRevision ? s.revision : s.item.getClientTimestamp();
                boolean inRange = byRevision ? key > lowest : key >= lowest;
                if (inRange && (highest == 0 || key <= highest)
                        && (account == null || account.isEmpty() || account.equals(s.item.getAccount()))
                        && (itemTypes.isEmpty() || itemTypes.contains(s.item.getItemType()))
                        && (conversationId == null || conversationId.isEmpty() || conversationId.equals(s.item.getConversationID()))
                        && (includeDeleted || !s.item.getItemDeleted())) {
                    found.add(s);
                }
            }
            Comparator<Stored> order = Comparator.comparingLong(s -> byRevision ? s.revision : s.item.getClientTimestamp());
            found.sort(ascending ? order : order.reversed());
        }
        Remotesync.RemoteSyncEvents.FetchRangeCompleteEvent event = new Remotesync.RemoteSyncEvents.FetchRangeCompleteEvent()
                .setRequestID(id).setRequestOffset(offset).setRequestCount(count);
        for (int i = offset; i < found.size() && (count <= 0 || i < offset + count); i++) {
            event.addItems(copy(found.get(i).item));
        }
        deliver(h -> h.onFetchRangeComplete(this, event));
        return id;
    }

    private Store store() {
        String url = mSettings == null ? "" : mSettings.getWebSocketSettings().getWebSocketURL();
        if (url.isEmpty()) {
            return null;
        }
        synchronized (sStores) {
            return sStores.computeIfAbsent(url, u -> new Store());
        }
    }

    private Store connectedStore() {
        return mState == CONNECTED ? store() : null;
    }

    private long error(long id) {
        Remotesync.RemoteSyncEvents.OnErrorEvent event = new Remotesync.RemoteSyncEvents.OnErrorEvent()
                .setRequestID(id).setErrorCode("NOT_CONNECTED").setErrorMessage("not connected");
        deliver(h -> h.onError(this, event));
        return id;
    }

    private void changeState(int state) {
        Remotesync.RemoteSyncEvents.ConnectionStateEvent event = new Remotesync.RemoteSyncEvents.ConnectionStateEvent()
                .setPreviousState(mState).setCurrentState(state);
        mState = state;
        deliver(h -> h.onConnectionState(this, event));
    }

    private void deliver(java.util.function.Consumer<SipRemoteSyncHandler> event) {
        mApi.deliver(mHandler, event);
    }

    private long request() {
        return mNextRequest.getAndIncrement();
    }

    private static Remotesync.RemoteSyncItemUpdate update(Remotesync.RemoteSyncItem item) {
        return new Remotesync.RemoteSyncItemUpdate()
                .setServerID(item.getServerID())
                .setClientID(item.getClientID())
                .setItemRead(item.getItemRead())
                .setItemDeleted(item.getItemDeleted())
                .setItemState(item.getState())
                .setClientCreatedTime(item.getClientTimestamp())
                .setCallDuration(item.getCallHistory().getCallDuration())
                .setPrimaryDeviceHash(item.getCallHistory().getPrimaryDeviceHash());
    }

    private static Remotesync.RemoteSyncItem copy(Remotesync.RemoteSyncItem item) {
        Remotesync.RemoteSyncCallHistory h = item.getCallHistory();
        return new Remotesync.RemoteSyncItem()
                .setServerID(item.getServerID()).setClientID(item.getClientID()).setAccount(item.getAccount())
                .setItemType(item.getItemType()).setSource(item.getSource()).setItemRead(item.getItemRead())
                .setItemDeleted(item.getItemDeleted()).setState(item.getState()).setClientTimestamp(item.getClientTimestamp())
                .setFrom(item.getFrom()).setTo(item.getTo()).setUniqueID(item.getUniqueID())
                .setConversationID(item.getConversationID()).setContent(item.getContent()).setContentType(item.getContentType())
                .setCallHistory(new Remotesync.RemoteSyncCallHistory()
                        .setCallDuration(h.getCallDuration()).setStatusCode(h.getStatusCode()).setRemoteName(h.getRemoteName())
                        .setAssociatedUri(h.getAssociatedUri()).setAssociatedNumber(h.getAssociatedNumber())
                        .setPrimaryDeviceHash(h.getPrimaryDeviceHash()).setPrimaryDeviceName(h.getPrimaryDeviceName())
                        .setPrimaryDevicePlatform(h.getPrimaryDevicePlatform()));
    }

    /** An item on the server and the revision of its last change. */
    private static final class Stored {
        final Remotesync.RemoteSyncItem item;
        long revision;

        Stored(Remotesync.RemoteSyncItem item) {
            this.item = item;
        }
    }

    /** One server's items. */
    private static final class Store {
        final List<Stored> items = new ArrayList<>();
        long lastServerId;
        long revision;

        Stored byServerId(long serverId) {
            for (Stored s : items) {
                if (s.item.getServerID() == serverId) return s;
            }
            return null;
        }

        /** The same item synced before: same account, client id, time and device. */
        Stored find(Remotesync.RemoteSyncItem item) {
            for (Stored s : items) {
                if (s.item.getAccount().equals(item.getAccount()) && s.item.getClientID().equals(item.getClientID())
                        && s.item.getClientTimestamp() == item.getClientTimestamp()
                        && s.item.getCallHistory().getPrimaryDeviceHash().equals(item.getCallHistory().getPrimaryDeviceHash())) {
                    return s;
                }
            }
            return null;
        }
    }
}
