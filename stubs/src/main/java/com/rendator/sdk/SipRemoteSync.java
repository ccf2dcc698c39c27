// Stands in for the SIP/XMPP SDK: one remote sync session. Its server is on a network there is not: requests get ids and no answer.
package com.rendator.sdk;

import com.rendator.sdk.pb.Remotesync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SipRemoteSync {
    // Item state layout of the stand-in: call history type in the low byte, feature-use flags above it.
    private static final int TYPE_MASK = 0xFF;
    private static final int FEATURE_SHIFT = 8;

    private final SipRemoteSyncApi mApi;
    private final AtomicLong mNextRequest = new AtomicLong(1);
    private final List<String> mAccounts = new ArrayList<>();
    private Remotesync.RemoteSyncSettings mSettings;

    SipRemoteSync(SipRemoteSyncApi api) {
        mApi = api;
    }

    public void ConfigureSettings(Remotesync.RemoteSyncSettings settings) {
        mSettings = settings;
    }

    public void setAccounts(List<String> accounts) {
        mAccounts.clear();
        mAccounts.addAll(accounts);
    }

    public long Connect() {
        return request();
    }

    public long Disconnect() {
        return request();
    }

    public void Destroy() {
    }

    public long syncItem(Remotesync.RemoteSyncItem item) {
        return request();
    }

    public long syncItems(List<Remotesync.RemoteSyncItem> items) {
        return request();
    }

    public long updateItem(long serverId, String clientId, boolean isRead, boolean isDeleted, int state) {
        return request();
    }

    public long updateItems(List<String> accounts, List<Integer> itemTypes, List<String> conversationIds, List<Long> serverIds, boolean read, boolean deleted) {
        return request();
    }

    public long updateConversation(String account, String conversationId, long highestClientCreatedTime, boolean itemsRead, boolean deleted) {
        return request();
    }

    public long fetchConversations(List<String> conversationIds) {
        return request();
    }

    public long fetchConversations(long lowestClientCreatedTime, long highestClientCreatedTime, int count, int offset) {
        return request();
    }

    public long fetchRangeCreatedTime(long lowest, long highest, List<Integer> itemTypes, String conversationId, String account, boolean includeDeleted, int count, int offset, boolean ascending) {
        return request();
    }

    public long fetchRangeRevision(long lowest, long highest, List<Integer> itemTypes, String conversationId, String account, boolean includeDeleted, int count, int offset, boolean ascending) {
        return request();
    }

    public long getMessageCount(String account, List<Integer> itemTypes) {
        return request();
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

    private long request() {
        return mNextRequest.getAndIncrement();
    }
}
