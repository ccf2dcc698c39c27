/*
 * Holds one conversation row: its protocol type id, participants, display name, contact id,
 * account id, modification time, remote key and deleted flag. The integer type is compared against
 * ChatType ids by the predicates and mapped to the nested Kind enum by getKind, while kindFromType
 * maps a ChatType value directly; both fall back to Kind.Sip for anything else. Instances come
 * either from the no-argument constructor plus setters or from ImConversationDataBuilder, which
 * feeds the package-private constructor and leaves id null until setId is called.
 */
package com.lanvino.common.controller.im.storiodb.entities;

import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.util.CrashInDebug;

/**
 * Stores the SIP, SMS and XMPP conversations.
 */

public class ImConversationData {

    /**
     * Boxed so a conversation without a key can hold null; both constructors leave it null.
     */
    Long id;
    /**
     * Holds a ChatType id rather than the enum; the no-argument constructor leaves it 0, which
     * getKind treats as unknown unless 0 matches one of the four ids.
     */
    int type; //SIP, SMS, XMPP
    String participants;
    String displayName;
    int contactId;
    String accountId;
    long modTime;
    String remoteKey;
    boolean deleted;

    /**
     * Called by ImConversationDataBuilder.createImConversationData; id is set to null explicitly
     * so each built object starts without a key.
     */
    ImConversationData(int type, String participants, String displayName, int contactId, String accountId, long modTime, String remoteKey, boolean deleted) {
        this.type = type;
        this.participants = participants;
        this.displayName = displayName;
        this.contactId = contactId;
        this.accountId = accountId;
        this.modTime = modTime;
        this.remoteKey = remoteKey;
        this.deleted = deleted;
        this.id = null;
    }

    public ImConversationData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParticipants() {
        return participants;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String account) {
        this.accountId = account;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * XMPP and SIP count as IM; SMS and SMS_API never do.
     */
    public boolean isImType() {
        return type == ChatType.XMPP.getTypeId() || type == ChatType.SIP.getTypeId();
    }

    /**
     * SMS_API counts as SMS here, so an SMS_API conversation is true for both isSMSType and
     * isSMSApiType.
     */
    public boolean isSMSType() {
        return type == ChatType.SMS.getTypeId() || type == ChatType.SMS_API.getTypeId();
    }

    public boolean isSMSApiType() {
        return type == ChatType.SMS_API.getTypeId();
    }

    public boolean isXmpp(){
        return type == ChatType.XMPP.getTypeId();
    }

    /**
     * Returns a new array on each call holding the same two ids isImType checks, so callers may
     * change it; isSMSInts mirrors isSMSType the same way.
     */
    public static int[] isIMInts() {
        return new int[]{ChatType.XMPP.getTypeId(), ChatType.SIP.getTypeId()};
    }

    public static int[] isSMSInts() {
        return new int[]{ChatType.SMS.getTypeId(), ChatType.SMS_API.getTypeId()};
    }

    @Override
    public String toString() {
        return "type: " + type + ", accountId: " + accountId + ", participants: " + participants;
    }

    /**
     * Compares enum constants by identity; any other value, including null, is reported through
     * CrashInDebug.with and mapped to Kind.Sip instead of throwing.
     */
    public static Kind kindFromType(ChatType type){
        if(type == ChatType.XMPP){
            return Kind.Xmpp;
        }else if(type == ChatType.SIP){
            return Kind.Sip;
        }else if(type == ChatType.SMS){
            return Kind.Sms;
        }else if(type == ChatType.SMS_API){
            return Kind.SmsApi;
        }else {
            CrashInDebug.with("ImConversationData", "Unknown id: " + type);
            return Kind.Sip;
        }
    }

    /**
     * Same mapping as kindFromType but on the stored int; e.g. a type equal to
     * ChatType.SMS_API.getTypeId() gives Kind.SmsApi, while a type matching none of the four ids
     * is reported and yields Kind.Sip.
     */
    public Kind getKind(){
        if(type == ChatType.XMPP.getTypeId()){
            return Kind.Xmpp;
        }else if(type == ChatType.SIP.getTypeId()){
            return Kind.Sip;
        }else if(type == ChatType.SMS.getTypeId()){
            return Kind.Sms;
        }else if(type == ChatType.SMS_API.getTypeId()){
            return Kind.SmsApi;
        }else {
            CrashInDebug.with("ImConversationData", "Unknown id: " + type);
            return Kind.Sip;
        }
    }

    public enum Kind{
        Xmpp,
        Sip,
        Sms,
        SmsApi,
    }

    /**
     * Fields left unset keep Java defaults (0, null, false); createImConversationData does not
     * reset the builder, so one builder can produce several objects with the same values.
     */
    public static class ImConversationDataBuilder {
        private int mType;
        private String mParticipants;
        private String mDisplayName;
        private int mContactId;
        private String mAccountId;
        private long mModTime;
        private String mRemoteKey;
        private boolean mDeleted;

        public ImConversationDataBuilder setType(int type) {
            mType = type;
            return this;
        }

        public ImConversationDataBuilder setParticipants(String participants) {
            mParticipants = participants;
            return this;
        }

        public ImConversationDataBuilder setDisplayName(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        public ImConversationDataBuilder setContactId(int contactId) {
            mContactId = contactId;
            return this;
        }

        public ImConversationDataBuilder setAccountId(String accountId) {
            mAccountId = accountId;
            return this;
        }

        public ImConversationDataBuilder setModTime(long modTime) {
            mModTime = modTime;
            return this;
        }

        public ImConversationDataBuilder setRemoteKey(String remoteKey) {
            mRemoteKey = remoteKey;
            return this;
        }

        public ImConversationDataBuilder setDeleted(boolean deleted) {
            mDeleted = deleted;
            return this;
        }

        public ImConversationData createImConversationData() {
            return new ImConversationData(mType, mParticipants, mDisplayName, mContactId, mAccountId, mModTime, mRemoteKey, mDeleted);
        }
    }
}
