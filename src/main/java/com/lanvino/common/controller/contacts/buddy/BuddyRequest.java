/*
 * Holds one buddy request: the requester's URI and display name, the account it belongs to,
 * whether it is an Xmpp or Genband request, and a changeable flag marking it as new. Equality and
 * hashing rest on account, type and URI only, so two requests that differ only in display name or
 * new flag count as the same request.
 */
package com.lanvino.common.controller.contacts.buddy;

import com.lanvino.common.controller.accounts.core.Account;

public class BuddyRequest {

	private String mUri;

	private String mDisplayName;

	private Account mAccount;

	private EBuddyRequestType mType;

	/**
	 * The only field with a setter. It is left out of equals and hashCode, so flipping it does not
	 * move the request within a hash set or map.
	 */
	private boolean mIsNewRequest;

	public enum EBuddyRequestType {
		Xmpp,
		Genband
	}

	public enum EGenbandResponseType {
        Approve,
        ApproveAndAdd,
        Decline,
        ShowOffline
	}

	public enum EXmppResponseType {
		Accept,
		Block,
		Ignore
	}

	public BuddyRequest(String uri, String displayName, Account account, EBuddyRequestType type, boolean isNew) {
		mUri = uri;
		mDisplayName = displayName;
		mAccount = account;
		mType = type;
		mIsNewRequest = isNew;
	}

	public String getUri() {
		return mUri;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public EBuddyRequestType getType() {
		return mType;
	}

	public boolean isNewRequest() {
		return mIsNewRequest;
	}

	public void setIsNewRequest(boolean mIsNewRequest) {
		this.mIsNewRequest = mIsNewRequest;
	}

	public Account getAccount() {
		return mAccount;
	}

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier hash over account, type and URI, with each null counted as
        // 0. For example, with all three null the result is 31*(31*(31*1+0)+0)+0 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAccount == null) ? 0 : mAccount.hashCode());
        result = prime * result + ((mType == null) ? 0 : mType.hashCode());
        result = prime * result + ((mUri == null) ? 0 : mUri.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares the same fields as hashCode. Account and URI use equals and match when both are
        // null, and type is compared by reference because it is an enum. The exact-class check
        // stops a subclass instance from equalling a base one.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BuddyRequest other = (BuddyRequest)obj;
        if (mAccount == null)
        {
            if (other.mAccount != null)
                return false;
        }
        else if (!mAccount.equals(other.mAccount))
            return false;
        if (mType != other.mType)
            return false;
        if (mUri == null)
        {
            if (other.mUri != null)
                return false;
        }
        else if (!mUri.equals(other.mUri))
            return false;
        return true;
    }

    @Override
	public String toString()
	{
		String str =	"BuddyRequest [uri=" + mUri + 
						", displayName=" + mDisplayName + 
						", accId=" + mAccount +
						", type=" + mType + 
						", isNew=" + mIsNewRequest +
						"]" ;
		return str;
	}
	
}
