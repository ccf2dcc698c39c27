/*
 * Tracks voicemail message-waiting state for one account and copies it into the account's
 * settings. onChannelStateChanged follows the SIP channel's lifecycle: on Created it adds the
 * anonymous SDK handler, on Registered it starts a subscription if the account enables it, on
 * Unregistering it ends the subscription, and on Deleted it removes the handler. Incoming status
 * events from that handler and push messages through onPushMessage each build a fresh MwiData in
 * mMwiData and then call updateMwiAccountSettings. That method writes the three settings and
 * notifies the observer only when something differs. mSubscription is shared between
 * subscribe/unsubscribe and the SDK end and terminated callbacks, which clear it when the handles
 * match.
 */
package com.lanvino.common.controller.accounts.core.registration.modules.mwi;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.IRegistrationManagerObserver;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.sdkwrapper.SdkLog;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipMwiApi;
import com.rendator.sdk.SipMwiSubscription;
import com.rendator.sdk.handler.SipMessageWaitingIndicationHandler;
import com.rendator.sdk.pb.Mwi;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public class MwiHandler {

	private static final String TAG = "MwiHandler";
	
	/**
	 * Stored as MwiWaitingMsg only when a status event carries just a has-messages flag; the
	 * count-based paths store "" instead.
	 */
	public static final String SIP_MESSAGES_WAITING_YES = "yes";
	private static final String SIP_MESSAGES_WAITING_NO = "no";
	
	/**
	 * Held weakly, so this handler does not keep the account reachable; every method that reads it
	 * checks get() for null first.
	 */
	private WeakReference<AccountData> mAccountDataRef;
	private IRegistrationManagerObserver mRegistrationManagerObserver;
	/**
	 * Current subscription, or null when none is active. It is set by subscribe and cleared by
	 * unsubscribe or by the ended and terminated callbacks.
	 */
	private SipMwiSubscription mSubscription;
	/**
	 * Replaced as a whole on each event or push, just before updateMwiAccountSettings reads it.
	 */
	private MwiData mMwiData;
	
	/**
	 * The same instance is passed to addHandler on Created and to removeHandler on Deleted, so
	 * removal matches what was added.
	 */
	private SipMessageWaitingIndicationHandler mMwiHandler = new SipMessageWaitingIndicationHandler() {

		@Override
		public void onIncomingMWIStatusEvent(SipMwiSubscription subscription, Mwi.MwiEvents.IncomingMWIStatusEvent e) {
			// An event that arrives after the account is gone is ignored.
			AccountData accountData = mAccountDataRef.get();
			if (accountData == null)
			{
				return;
			}
			AccountsLog.d(TAG, "onIncomingMWIStatusEvent - received incoming mwi status event for " + accountData.getStr(EAccountSetting.AccountName));
			
			mMwiData = new MwiData();
			// With no items only the flag is known. For example, hasMessages true gives "yes" with
			// counts -1/-1.
			if (e.getItemsCount() == 0) 
			{
				mMwiData.mwiWaitingMsg = e.getHasMessages()?SIP_MESSAGES_WAITING_YES:SIP_MESSAGES_WAITING_NO;
				mMwiData.newMessageCount = -1;
				mMwiData.savedMessageCount = -1;
				
				AccountsLog.d(TAG, "onIncomingMWIStatusEvent - mwi: " + mMwiData.getMwiWaitingMsg());
			}
			else
			{
				// only the first item of type 0 is taken into account
				for (Mwi.MessageWaitingItem item : e.getItemsList())
				{
					if (item.getType() == 0) 
					{
						// The counts path clears the flag text to "". If no item has type 0, the
						// loop ends without setting any field.
						mMwiData.mwiWaitingMsg = "";
						mMwiData.newMessageCount = item.getNewMessageCount();
						mMwiData.savedMessageCount = item.getOldMessageCount();
						
						AccountsLog.d(TAG, "onIncomingMWIStatusEvent - mwi: " + item.getNewMessageCount() + "/" + item.getOldMessageCount());
						
						break;
					}
				}
			}
		
			updateMwiAccountSettings();
		}

		@Override
		public void onMWISubscriptionStateChangedEvent(SipMwiSubscription subscription, Mwi.MwiEvents.MWISubscriptionStateChangedEvent e) {
			SdkLog.logArgs(e);
			
			// 1430: subscription terminated
			if (e.getSubscriptionState() == 1430) {
				AccountsLog.i(TAG, "onMWISubscriptionStateChangedEvent - subscription has been terminated");

				// Handles are compared so that a termination of some other subscription leaves the
				// current one in place.
				if (mSubscription != null && subscription.handle() == mSubscription.handle()) 
				{
					AccountsLog.i(TAG, "onMWISubscriptionStateChangedEvent - subscription has been terminated for existing subscription");
					
					mSubscription = null;
				} 
				else 
				{
					AccountsLog.i(TAG, "onMWISubscriptionStateChangedEvent - subscription has been terminated for non-existing subscription");
				}
			}
		}

		@Override
		public void onMWISubscriptionEndedEvent(SipMwiSubscription subscription, Mwi.MwiEvents.MWISubscriptionEndedEvent e) {
			SdkLog.logArgs(e);
			
			AccountsLog.i(TAG, "onMWISubscriptionEndedEvent - subscription has ended");

			if (mSubscription != null && subscription.handle() == mSubscription.handle()) 
			{
				AccountsLog.i(TAG, "onMWISubscriptionEndedEvent - subscription has ended for existing subscription");
				
				mSubscription = null;
			} 
			else 
			{
				AccountsLog.i(TAG, "onMWISubscriptionEndedEvent - subscription has ended for non-existing subscription");
			}
		}

		@Override
		public void onNewMWISubscriptionEvent(SipMwiSubscription subscription, Mwi.MwiEvents.NewMWISubscriptionEvent e) {
			// Only logged; the active subscription is recorded by subscribe instead.
			SdkLog.logArgs(e);
		}
    	
	};
	
	public MwiHandler(AccountData accountData, IRegistrationManagerObserver registrationManagerObserver) {
		mAccountDataRef = new WeakReference<AccountData>(accountData);
		mRegistrationManagerObserver = registrationManagerObserver;
	}
	
	public void onChannelStateChanged(AbstractRegistrationChannel channel) {
		// Without a voicemail number every channel state is ignored, including Created and
		// Deleted, so the handler is then neither added nor removed.
		if (mAccountDataRef.get() == null || TextUtils.isEmpty(mAccountDataRef.get().getStr(EAccountSetting.VMNumber))) 
		{
			return;
		}
		
		// Only SIP channel changes drive MWI; other channels are ignored.
		if (channel.getChannel() == ERegistrationChannel.Sip) 
		{
			SipAccount sdkAccount = (SipAccount) channel.getData().get(ERegistrationChannelData.SdkAccount);
			if (sdkAccount != null) 
			{
				ESipRegistrationState state = (ESipRegistrationState) channel.getState();
				if (state == ESipRegistrationState.Created) 
				{
					addHandler(sdkAccount);
				}
				else if (state == ESipRegistrationState.Registered) 
				{
					// A subscription is started only when the account's MwiSubscription setting is
					// true.
					if(mAccountDataRef.get().getBool(EAccountSetting.MwiSubscription))
					{
						subscribe(sdkAccount);
					}
				}
				else if (state == ESipRegistrationState.Unregistering) 
				{
					// Does nothing when no subscription is active.
					unsubscribe();
				}
				else if (state == ESipRegistrationState.Deleted) 
				{
					removeHandler(sdkAccount);
				}
			}
		}
	}
	
	public void onPushMessage(Bundle extras) {
		// As in updateMwiAccountSettings, a push that arrives after the account is gone is
		// ignored.
		AccountData accountData = mAccountDataRef.get();
		if (accountData == null)
		{
			return;
		}
		AccountsLog.d(TAG, "onPushMessage - received incoming mwi status event for " + accountData.getStr(EAccountSetting.AccountName));
		
		int currentOldMessageCount = 0;
		int currentNewMessageCount = 0;
		
		// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric extra,
		// so that count stays 0.
		try {currentOldMessageCount = Integer.parseInt(extras.getString("oldMessageCount"));} 
		catch (NumberFormatException e) { AccountsLog.e(TAG, e.toString()); }
		
		try {currentNewMessageCount = Integer.parseInt(extras.getString("newMessageCount"));	}
		catch (NumberFormatException e) { AccountsLog.e(TAG, e.toString());	}
		
		String msgUrl = extras.getString("servingClusterURL");
		String accountServingClusterUrl = accountData.getStr(EAccountSetting.ServingClusterUrl);
		// The push is dropped only when both URLs are present and differ; a push without a URL, or
		// an account without one, passes.
		if (!TextUtils.isEmpty(msgUrl) && !TextUtils.isEmpty(accountServingClusterUrl) && !msgUrl.equals(accountServingClusterUrl)) 
		{
			AccountsLog.d(TAG, "onPushMessage - push mwi from non-serving server url, current serving serverurl = " + accountServingClusterUrl + ", msg from " + msgUrl);
			
			return;
		}
		
		// A push always takes the counts path, with the flag text set to "".
		mMwiData = new MwiData();
		mMwiData.mwiWaitingMsg = "";
		mMwiData.savedMessageCount = currentOldMessageCount;
		mMwiData.newMessageCount = currentNewMessageCount;
		
		AccountsLog.d(TAG, "onPushMessage - mwi : " + currentNewMessageCount +"/"+ currentOldMessageCount);
		
		updateMwiAccountSettings();
	}

	private void updateMwiAccountSettings() 
	{
		AccountData accountData = mAccountDataRef.get();
		if (accountData == null)
		{
			return;
		}
		
		int prevNewVmCount = accountData.getInt(EAccountSetting.NewVMCount);
		int prevSavedVmCount = accountData.getInt(EAccountSetting.SavedVMCount);
		String prevMwiWaitingMsg = accountData.getStr(EAccountSetting.MwiWaitingMsg);
		int newNewVmCount = mMwiData.getNewMessageCount();
		int newSavedVmCount = mMwiData.getSavedMessageCount();
		String newMwiWaitingMsg = mMwiData.getMwiWaitingMsg();
		
		// For example, stored counts 2/5 and incoming counts 3/5 count as a change.
		boolean voicemailStateChanged = prevNewVmCount != newNewVmCount || prevSavedVmCount != newSavedVmCount;
		// The flag text is compared case-insensitively and only when both values are non-null, so
		// "YES" against "yes" counts as unchanged.
		boolean mwiWaitingMessageStateChanged = prevMwiWaitingMsg != null && newMwiWaitingMsg != null && !prevMwiWaitingMsg.equalsIgnoreCase(mMwiData.getMwiWaitingMsg());
		if (voicemailStateChanged || mwiWaitingMessageStateChanged) 
		{
			// All three settings are written together, and the observer is told about all three,
			// even when only one of them changed.
			accountData.set(EAccountSetting.NewVMCount, mMwiData.getNewMessageCount());
			accountData.set(EAccountSetting.SavedVMCount, mMwiData.getSavedMessageCount());
			accountData.set(EAccountSetting.MwiWaitingMsg, mMwiData.getMwiWaitingMsg());
			
			if (mRegistrationManagerObserver != null) 
			{
				mRegistrationManagerObserver.onUpdateRequested(
						EnumSet.of(EAccountSetting.NewVMCount, EAccountSetting.SavedVMCount, EAccountSetting.MwiWaitingMsg));
			}
		}
	}
	
	private void subscribe(SipAccount sdkAccount) 
	{
		// The new subscription is kept in mSubscription, and the ended and terminated callbacks
		// compare their handles against it.
		mSubscription = SipMwiApi.get(sdkAccount).createSubscription();
		mSubscription.start();
	}
	
	private void unsubscribe() 
	{
		if (mSubscription != null)
		{
			mSubscription.end();
			// Cleared at once, so a later ended or terminated callback for it takes the
			// non-existing branch and a second unsubscribe does nothing.
			mSubscription = null;
		}
	}
	
	private void addHandler(SipAccount sdkAccount)
	{
		SipMwiApi.get(sdkAccount).addHandler(mMwiHandler);
	}
	
	private void removeHandler(SipAccount sdkAccount) 
	{
		SipMwiApi.get(sdkAccount).removeHandler(mMwiHandler);
	}
}
