/*
 * Holds the user's own presence status and note. The constructor turns a null note into "" and
 * shortens any note longer than PRESENCE_MAX_NOTE through SdkStringCutter.
 */
package com.lanvino.common.controller.presence;

import android.text.TextUtils;

import com.lanvino.common.util.im.SdkStringCutter;

public class OwnPresence {

    public static final int PRESENCE_MAX_NOTE = 64;
    private EPresenceStatus mStatus;
    private String mPresenceNote;

    public OwnPresence(EPresenceStatus mPresenceStatus, String mPresenceNote) {
        this.mStatus = mPresenceStatus;
        this.mPresenceNote = mPresenceNote == null? "" : mPresenceNote;
        // Only notes over 64 characters are cut. The original argument is safe to pass here
        // because a null note never reaches this branch.
        if (this.mPresenceNote.length() > PRESENCE_MAX_NOTE) {
            this.mPresenceNote = SdkStringCutter.INSTANCE.truncate(mPresenceNote, PRESENCE_MAX_NOTE);
        }
    }
    
    public boolean isStatusOffline(){
        // Five statuses count as offline, including Unknown, PendingAuthorization and Blocked.
        return this.mStatus == EPresenceStatus.Offline
                || this.mStatus == EPresenceStatus.AppearOffline
                || this.mStatus == EPresenceStatus.Unknown
                || this.mStatus == EPresenceStatus.PendingAuthorization
                || this.mStatus == EPresenceStatus.Blocked;
    }

    public EPresenceStatus getStatus() {
        return mStatus;
    }

    public String getRealPresenceNote() {
        // Turns an empty note into the empty-string literal, so callers never see null.
        return !TextUtils.isEmpty(mPresenceNote)? mPresenceNote : "";
    }
    
    @Override
    public String toString() {
        return "Status: " + mStatus + " Note: " + mPresenceNote;
    }
}
