package com.lanvino.common.util.im;

import android.text.TextUtils;

import com.lanvino.common.controller.contacts.buddy.Buddy;
import com.lanvino.common.controller.contacts.genband.FriendDataObject;
import com.lanvino.common.controller.im.BuddyKeyUtils;
import com.lanvino.common.controller.im.ImpsUtils;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.SipAddressUtils;

public class Participant {
	
	private static final String TAG = "Participant";
	
	private String mAccount;
	
	private String mRemoteAddress = "";
		
	private Buddy mBuddy;

	private EAccountType mType;

	public Participant(String remoteAddress, EAccountType type, String account) {
		
		if (type != EAccountType.Xmpp && type != EAccountType.Sip && type != EAccountType.SmsApi)
			throw new IllegalStateException();
		
		if (TextUtils.isEmpty(account))
			CrashInDebug.with(TAG, "Account must not be empty.");
		
		if (TextUtils.isEmpty(remoteAddress))
			CrashInDebug.with(TAG, "Remote address must not be empty.");
		
		mAccount = account;
		
		mRemoteAddress = remoteAddress;
		
		mType = type;
	}
	
	public Participant(String participantsKey) {
		
		mType = BuddyKeyUtils.getAccountTypeFromBuddyKey(participantsKey);		
		
		mAccount = BuddyKeyUtils.getAccountFromNewBuddyKey(participantsKey);			
				
		mRemoteAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(participantsKey);		
	}

	@Override
	public String toString() {
		return getKey();
	}
	
	public String getKey() {
		
		return BuddyKeyUtils.getNewBuddyKey(mType, mAccount, mRemoteAddress);
	}

	public String getRemoteAddress() {
		return mRemoteAddress;
	}

	public String getNumberForContact() {
		if(mType == EAccountType.SmsApi){
			return SipAddressUtils.removeDomain(mRemoteAddress);
		}
		else{
			return mRemoteAddress;
		}
	}

	public EAccountType getType() {
		return mType;
	}
	
	public String getAccount() {
		return mAccount;
	}
	
	/**
	 * 
	 * @return Full name, or if name is empty, return user part of user address.
	 */
	public String getName(){
				
		if (BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureGenband)) {
			FriendDataObject friend = BriaGraph.INSTANCE.getGenbandContactModule().fetchFriendByFriendKey(getKey());
			if (friend != null) {
				return friend.getDisplayName();
			}
		}
				
		Buddy buddy = getBuddy();
		if (buddy != null && !TextUtils.isEmpty(buddy.getFormattedNames().getNameForDisplay().trim())) 			
			return buddy.getFormattedNames().getNameForDisplay();		
		else 
			return getNickName();
	}
	
	/**
	 * Returns a display name for an address that has to be compliant with settings. There are
	 * two possible results.
	 * - First is the full remote address if domains don't match and {@link ESetting#ShowUriDomain} is set.
	 * - Second is user name from address that could be returned from {@link ImpsUtils#getUsernameFromAddress(String)}.
	 * In that case domain is hidden.
	 */
	private String getNickName() {
		// showUriDomain indicates whether the domain may be shown
		boolean showUriDomain = BriaGraph.INSTANCE.getSettings().getBool(ESetting.ShowUriDomain);

		String accountDomain = ImpsUtils.getDomainFromAddress(mAccount);
		String addressDomain = ImpsUtils.getDomainFromAddress(mRemoteAddress);

		// Check both accounts domains. 
		// Display full name only in case if both domains are different.
		if (!TextUtils.equals(accountDomain, addressDomain) && showUriDomain) {
			return mRemoteAddress;
		}
		
		String userName = ImpsUtils.getUsernameFromAddress(mRemoteAddress);
		return TextUtils.isEmpty(userName) ? mRemoteAddress : userName;
	}

	public static String getNickName (String remoteAddress) {
		boolean leaveUserName = !BriaGraph.INSTANCE.getSettings().getBool(ESetting.ShowUriDomain);
		String nickName = remoteAddress;
		if (leaveUserName) {
			nickName = ImpsUtils.getUsernameFromAddress(remoteAddress);
			if (TextUtils.isEmpty(nickName)) {
				nickName = remoteAddress;
			}
		}
		return nickName;
	}	
	
	public boolean isOffline() {
		Buddy buddy = getBuddy();
		
		return buddy == null || buddy.getPresence().isStatusOffline();
	}
	
	public Buddy getBuddy() {
		
		if (mBuddy == null)
			mBuddy = BriaGraph.INSTANCE.getBuddies().getBuddyByNewKey(getKey());
		
		return mBuddy;
	}
	
}
