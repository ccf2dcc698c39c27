/*
 * Holds one message row linked to a conversation by conversationId, with its ImStatusData status
 * code, timestamps, text, external and server identifiers, sync revision and file transfer
 * details. The predicates isOutgoing, isIncoming, isLocal, isRead and isSyncable classify the row
 * by comparing status against ImStatusData codes, and the static arrays list the codes for unread
 * messages and unfinished transfers. File details are stored as a path string and exposed as a
 * lazily parsed, cached FileInfo. Instances come from the no-argument constructor plus setters, or
 * from InstantMessageDataBuilder, which feeds the package-private constructor.
 */
package com.lanvino.common.controller.im.storiodb.entities;

import android.text.TextUtils;

import com.lanvino.common.controller.im.filetransfer.FileInfo;

/**
 * Stores the actual messages for SIP, SMS, XMPP protocols
 */

public class InstantMessageData {
    /**
     * Primitive, so getId boxes it and setId unboxes: passing null to setId throws
     * NullPointerException; new objects start at 0.
     */
    long id;
    long conversationId;
    /**
     * Holds one ImStatusData code; plain text codes and transfer codes share this field, so a
     * transfer status such as 263 is neither outgoing nor incoming for isOutgoing and isIncoming.
     */
    int status;
    long time;
    long modTime;
    String message;
    String externalId;
    boolean deleted;
    int error;
    long serverId;
    String xmppThreadId;
    long syncRev;
    String remoteAddress;
    int fileTransferState;
    String filePath;
    long fileSize;
    boolean swiped;
    /**
     * Cache of the parsed filePath, filled by getFileInfo and cleared by setFileInfo.
     */
    private FileInfo fileInfo;
    /**
     * Public flag set by neither constructor nor the builder; it starts false.
     */
    public boolean isFileUpload=false;

    /**
     * conversationId is unboxed here, so a null argument throws NullPointerException; id is set to
     * 0 and uniqueID stays null.
     */
    InstantMessageData(Long conversationId, int status, long time, long modTime, String message, String externalId, boolean deleted, int error, long serverId, String xmppThreadId, long syncRev, String remoteAddress, int fileTransferState, String filePath, long fileSize, boolean swiped) {
        this.conversationId = conversationId;
        this.status = status;
        this.time = time;
        this.modTime = modTime;
        this.message = message;
        this.externalId = externalId;
        this.deleted = deleted;
        this.error = error;
        this.serverId = serverId;
        this.xmppThreadId = xmppThreadId;
        this.syncRev = syncRev;
        this.remoteAddress = remoteAddress;
        this.fileTransferState = fileTransferState;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.id = 0;
        this.swiped = swiped;
    }

    public InstantMessageData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * This and the other Integer or Long accessors box and unbox primitive fields, so their
     * getters never return null and their setters throw NullPointerException when given null.
     */
    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getXmppThreadId() {
        return xmppThreadId;
    }

    public void setXmppThreadId(String xmppThreadId) {
        this.xmppThreadId = xmppThreadId;
    }

    public Long getSyncRev() {
        return syncRev;
    }

    public void setSyncRev(long syncRev) {
        this.syncRev = syncRev;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public Integer getFileTransferState() {
        return fileTransferState;
    }

    public void setFileTransferState(Integer fileTransferState) {
        this.fileTransferState = fileTransferState;
    }

    @Deprecated
    public String getFilePath() {
        return this.filePath;

    }

    /**
     * Writes only the raw path; a FileInfo already cached by getFileInfo is kept, while
     * setFileInfo updates both together.
     */
    @Deprecated
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Parses filePath once through FileInfo.Companion.from and keeps the result; with a null path
     * and nothing cached it returns null without caching, so a later non-null path is still
     * parsed.
     */
    public FileInfo getFileInfo() {
        if (this.fileInfo == null && this.filePath != null) {
            this.fileInfo = FileInfo.Companion.from(filePath);
        }
        return fileInfo;
    }

    /**
     * Stores the FileInfo as its string form, then drops the cache and reparses, so the cached
     * object is rebuilt from filePath rather than being the argument itself; null clears both.
     */
    public void setFileInfo(FileInfo fileInfo) {
        if (fileInfo == null) {
            filePath = null;
            this.fileInfo = null;
        } else {
            filePath = fileInfo.getAsString();
            this.fileInfo = null;
            getFileInfo(); //to refresh cached value
        }
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean getSwiped() {
        return swiped;
    }

    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }


    String uniqueID;
    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }
    /**
     * Prefers an explicitly set non-empty uniqueID; otherwise joins externalId, a colon and the
     * thread id, e.g. externalId abc with no thread gives abc:, and a null externalId yields text
     * starting with null.
     */
    public String getUniqueID(){
        if(!TextUtils.isEmpty(uniqueID)){
            return uniqueID;
        }else {
            String threadId = (!TextUtils.isEmpty(xmppThreadId)) ? xmppThreadId : "";
            return externalId + ":" + threadId;
        }
    }

    /**
     * True only for the six plain outgoing codes 1 to 6; outgoing transfer codes from 256 up are
     * not included.
     */
    public boolean isOutgoing() {
        return status == ImStatusData.OUTGOING_SENT ||
                status == ImStatusData.OUTGOING_SENDING_FAILED ||
                status == ImStatusData.OUTGOING_SEEN ||
                status == ImStatusData.OUTGOING_PENDING ||
                status == ImStatusData.OUTGOING_DELIVERED ||
                status == ImStatusData.OUTGOING_NOT_DELIVERED;
    }

    public boolean isIncoming() {
        return status == ImStatusData.INCOMING_READ ||
                status == ImStatusData.INCOMING_UNREAD;
    }

    public boolean isLocal() {
        return status == ImStatusData.LOCAL;
    }

    /**
     * The last two calls form one term because && binds tighter than ||: a transfer counts as read
     * unless FileTransferExtensionsKt reports it unread. The incoming term reduces to status
     * INCOMING_READ (11), since that value already satisfies isIncoming.
     */
    public boolean isRead() {
        return isLocal() || this.isOutgoing() ||
                (this.isIncoming() && status == ImStatusData.INCOMING_READ) ||
                FileTransferExtensionsKt.isTransfer(this) &&
                !FileTransferExtensionsKt.isFileTransferUnread(this);
    }

    /**
     * Incoming (10, 11) plus sent (2), delivered (4) and seen (6); pending (1), sending failed
     * (3), not delivered (5), local and transfer codes are excluded.
     */
    public boolean isSyncable() {
        return isIncoming() || status == ImStatusData.OUTGOING_DELIVERED || status == ImStatusData.OUTGOING_SENT || status == ImStatusData.OUTGOING_SEEN;

    }

    /**
     * Depends on a nonzero serverId; the builder default of 0 counts as not synced.
     */
    public boolean isAlreadySynced() {
        return getServerId() != null && getServerId() != 0 && getSyncRev() != null;
    }

    /**
     * The following are the StatusBits for incoming unread message.
     */
    public static int[] getUnreadInts() {
        // A new array per call with one code per incoming unread state, e.g.
        // INCOMING_FT_RECEIVED_UNREAD 774 and the image code 1040; INCOMING_COLLAB_UNREAD (12) is
        // not among them.
        return new int[]{
                ImStatusData.INCOMING_UNREAD,
                ImStatusData.INCOMING_FT_WAITING_FOR_USER_PROMPT_UNREAD,
                ImStatusData.INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO_UNREAD,
                ImStatusData.INCOMING_FT_RECEIVING_UNREAD,
                ImStatusData.INCOMING_FT_FAILED_TO_RECEIVE_UNREAD,
                ImStatusData.INCOMING_FT_RECEIVED_UNREAD,
                ImStatusData.INCOMING_FT_REJECTED_UNREAD,
                ImStatusData.INCOMING_FT_LOCAL_CANCEL_UNREAD,
                ImStatusData.INCOMING_FT_REMOTE_CANCEL_UNREAD,
                ImStatusData.INCOMING_FT_UNKNOWN_ERROR_UNREAD,
                ImStatusData.INCOMING_FT_RECEIVED_CHECKED_UNREAD,
                ImStatusData.INCOMING_IMAGE_TRANSFER_RECEIVED_UNREAD
        };
    }

    /**
     * The following StatusBits are unfinished file transfers
     */
    public static int[] getUnfinishedFTInts() {
        // Pending and sending for outgoing file and image transfers, and for incoming transfers
        // each waiting-for-prompt and receiving code in both read forms; finished, failed and
        // cancelled codes are left out.
        return new int[]{
                ImStatusData.OUTGOING_FT_PENDING,
                ImStatusData.OUTGOING_FT_SENDING,
                ImStatusData.OUTGOING_IMAGE_TRANSFER_PENDING,
                ImStatusData.OUTGOING_IMAGE_TRANSFER_SENDING,  // TODO why is IMAGE in the list of general outgoing files?
                ImStatusData.INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO_UNREAD,
                ImStatusData.INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO_READ,
                ImStatusData.INCOMING_FT_WAITING_FOR_USER_PROMPT_UNREAD,
                ImStatusData.INCOMING_FT_WAITING_FOR_USER_PROMPT_READ,
                ImStatusData.INCOMING_FT_RECEIVING_UNREAD,
                ImStatusData.INCOMING_FT_RECEIVING_READ
        };
    }


    /**
     * Has no setters for fileTransferState, swiped, id or uniqueID; createInstantMessageData
     * passes 0 for the transfer state and false for swiped, and unset fields keep Java defaults.
     */
    public static class InstantMessageDataBuilder {
        private long mConversationId;
        private int mStatus;
        private long mTime;
        private long mModTime;
        private String mMessage;
        private String mExternalId;
        private boolean mDeleted;
        private int mError;
        private long mServerId;
        private String mXmppThreadId;
        private long mSyncRev;
        private String mRemoteAddress;
        private String mFilePath;
        private long mFileSize;

        public InstantMessageDataBuilder setConversationId(long conversationId) {
            mConversationId = conversationId;
            return this;
        }

        public InstantMessageDataBuilder setStatus(int status) {
            mStatus = status;
            return this;
        }

        public InstantMessageDataBuilder setTime(long time) {
            mTime = time;
            return this;
        }

        public InstantMessageDataBuilder setModTime(long modTime) {
            mModTime = modTime;
            return this;
        }

        public InstantMessageDataBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public InstantMessageDataBuilder setExternalId(String externalId) {
            mExternalId = externalId;
            return this;
        }

        public InstantMessageDataBuilder setDeleted(boolean deleted) {
            mDeleted = deleted;
            return this;
        }

        public InstantMessageDataBuilder setError(int error) {
            mError = error;
            return this;
        }

        public InstantMessageDataBuilder setServerId(long serverId) {
            mServerId = serverId;
            return this;
        }

        public InstantMessageDataBuilder setXmppThreadId(String xmppThreadId) {
            mXmppThreadId = xmppThreadId;
            return this;
        }

        public InstantMessageDataBuilder setSyncRev(long syncRev) {
            mSyncRev = syncRev;
            return this;
        }

        public InstantMessageDataBuilder setRemoteAddress(String remoteAddress) {
            mRemoteAddress = remoteAddress;
            return this;
        }

        public InstantMessageDataBuilder setFilePath(String filePath) {
            mFilePath = filePath;
            return this;
        }

        public InstantMessageDataBuilder setFileSize(long fileSize) {
            mFileSize = fileSize;
            return this;
        }

        public InstantMessageData createInstantMessageData() {
            return new InstantMessageData(mConversationId, mStatus, mTime, mModTime, mMessage, mExternalId, mDeleted, mError, mServerId, mXmppThreadId, mSyncRev, mRemoteAddress, 0, mFilePath, mFileSize, false);
        }
    }
}
