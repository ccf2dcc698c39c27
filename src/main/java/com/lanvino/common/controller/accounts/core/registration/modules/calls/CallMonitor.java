/*
 * Tracks which SIP conversations are open on each SIP or Stretto tunnel registration channel of
 * one account. It tells an observer when a channel, and then the whole account, has no calls left.
 * The owner forwards channel state changes to onChannelStateChanged, which attaches the shared
 * conversation handler to a channel's SDK account at Created and detaches it at Deleted. The
 * handler files each new conversation's handle in mCalls under the channel derived from the
 * account's tunnel settings, and removes it when the conversation ends; haveCall and
 * haveCallForChannel read that map.
 */
package com.lanvino.common.controller.accounts.core.registration.modules.calls;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager.RegistrationChannelId;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel.EStrettoTunnelRegistrationState;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.SipConversationApi;
import com.rendator.sdk.handler.SipConversationHandler.SipConversationHandlerAdapter;
import com.rendator.sdk.pb.Account;
import com.rendator.sdk.pb.Conversation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CallMonitor {
	
	private static final String TAG = CallMonitor.class.getSimpleName();

	/**
	 * Both the account data and the observer are held weakly, so this monitor does not keep them
	 * alive. Once the account data is collected, channel state changes are ignored; once the
	 * observer is collected, end-of-call notices are dropped.
	 */
	private WeakReference<AccountData> mAccountDataRef;
	private WeakReference<ICallMonitorObserver> mObserverRef;
	
	/**
	 * Holds the open conversation handles per channel. A key stays present only while its set is
	 * non-empty, except during the per-channel callback in onConversationEndedEvent, so an empty
	 * map means no calls on any channel.
	 */
	private Map<RegistrationChannelId, Set<Integer>> mCalls = new HashMap<RegistrationChannelId, Set<Integer>>();

	
	public CallMonitor(AccountData aData, ICallMonitorObserver aObserver){
		
		mAccountDataRef = new WeakReference<AccountData>(aData);
		mObserverRef = new WeakReference<ICallMonitorObserver>(aObserver);
	}
	
	
	/**
	 * True while any channel has a tracked conversation; this relies on the ended handler removing
	 * a channel's key once its set empties.
	 */
	public boolean haveCall(){
		return ! mCalls.isEmpty();
	}
	
	/**
	 * False when the channel has never had a call or its last call has ended and its key was
	 * removed.
	 */
	public boolean haveCallForChannel(RegistrationChannelId aRegId){
		return mCalls.get(aRegId) != null && ! mCalls.get(aRegId).isEmpty();
	}
	
	public void onChannelStateChanged(AbstractRegistrationChannel aChannel) {
		// Without the account data nothing is attached or detached, even on Deleted.
		if(mAccountDataRef.get() == null) return;
		
		// Only SIP and Stretto tunnel channels carry conversations; every other channel is
		// ignored. The casts below rely on a Sip channel reporting ESipRegistrationState and a
		// StrettoTunnel channel reporting EStrettoTunnelRegistrationState.
		if( aChannel.getChannel() == ERegistrationChannel.Sip || aChannel.getChannel() == ERegistrationChannel.StrettoTunnel ){
			
			SipAccount account = (SipAccount) aChannel.getData().get(ERegistrationChannelData.SdkAccount);
			// With no SDK account in the channel data there is nothing to attach the handler to.
			if(account != null){

				// Only the Created and Deleted transitions act; other states such as Registered
				// leave the handler as it is.
				if(aChannel.getChannel() == ERegistrationChannel.StrettoTunnel ){
					EStrettoTunnelRegistrationState state = (EStrettoTunnelRegistrationState) aChannel.getState();
					if(state == EStrettoTunnelRegistrationState.Created)
						SipConversationApi.get(account).addHandler(mHandler);
					else if(state == EStrettoTunnelRegistrationState.Deleted)
						SipConversationApi.get(account).removeHandler(mHandler);
				}
				else{
					ESipRegistrationState state = (ESipRegistrationState) aChannel.getState();
					if(state == ESipRegistrationState.Created)
						SipConversationApi.get(account).addHandler(mHandler);
					else if(state == ESipRegistrationState.Deleted)
						SipConversationApi.get(account).removeHandler(mHandler);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the channel key from the conversation's own account: a plain SIP account gives Sip
	 * with an empty session id, while a Stretto tunnel config gives StrettoTunnel with that
	 * config's session id. New and ended events for one conversation must yield equal keys, since
	 * mCalls is a HashMap searched with a fresh RegistrationChannelId each time.
	 */
	private RegistrationChannelId getChannelId(SipConversation aConv){
		
		SipAccount account = aConv.getApi().getAccount();
		
		ERegistrationChannel channel = ERegistrationChannel.Sip;
		String sid = "";
		Account.TunnelConfig tunnelCfg = account.getSettings().getTunnelConfig();
		// tunnel type 1 is the Stretto tunnel
		if(tunnelCfg != null && tunnelCfg.getTunnelType() == 1 ){
			channel = ERegistrationChannel.StrettoTunnel;
			sid = tunnelCfg.getStrettoTunnelSessionID();
		}
	
		return new RegistrationChannelId(channel, sid);
	}
	
	
	/**
	 * One handler instance serves every channel, so the key from getChannelId, not the handler,
	 * keeps calls apart per channel. Only new and ended conversation events change state.
	 */
	private SipConversationHandlerAdapter mHandler = new SipConversationHandlerAdapter() {
		
		@Override
		public void onNewConversationEvent(SipConversation aConv, Conversation.ConversationEvents.NewConversationEvent aParam) {
			
			RegistrationChannelId regId = getChannelId(aConv);
			Set<Integer> callSet = mCalls.get(regId);
			if(callSet == null){ // first call
				callSet = new HashSet<Integer>();
				mCalls.put(regId, callSet);
			}
			// A HashSet stores a repeated new-conversation event for the same handle only once.
			callSet.add( aConv.handle() );
		}
		
		@Override
		public void onConversationEndedEvent(SipConversation aConv, Conversation.ConversationEvents.ConversationEndedEvent aParam) {
			
			RegistrationChannelId regId = getChannelId(aConv);
			Set<Integer> callSet = mCalls.get(regId);
			// An end event for a channel with no tracked calls is logged and dropped, and the
			// observer is not told.
			if(callSet == null) {
				AccountsLog.w(TAG, "onConversationEndedEvent - conversation "+aConv.handle()+ " does not exists for channel " + regId.toString());
				return;
			}
			
			// For example, with handles 5 and 7 open on the Sip channel, ending 5 leaves {7} and
			// reports nothing. Ending 7 empties the set, so onAllCallsEndedForChannel fires, the
			// key is removed, and with no other channel left onAllCallsEnded fires. Removing a
			// handle that was never added changes nothing.
			callSet.remove( aConv.handle() );
			if(callSet.isEmpty()){
				// The per-channel callback runs before the key is removed, so during it
				// haveCallForChannel is false but haveCall still returns true.
				if(mObserverRef.get() != null) mObserverRef.get().onAllCallsEndedForChannel(regId);
				mCalls.remove( regId );
				if(mCalls.isEmpty() && mObserverRef.get() != null) 
					mObserverRef.get().onAllCallsEnded();
			}
		}

		// State change, transfer, media, target and redirect requests do not affect the call
		// count.
		@Override
		public void onConversationStateChangeRequestEvent(SipConversation aConv, Conversation.ConversationEvents.ConversationStateChangeRequestEvent aParam) {}

		@Override
		public void onTransferRequestEvent(SipConversation aConv, Conversation.ConversationEvents.TransferRequestEvent aParam) {}

		@Override
		public void onConversationMediaChangeRequestEvent(SipConversation aConv, Conversation.ConversationEvents.ConversationMediaChangeRequestEvent aParam) {}

		@Override
		public void onTargetChangeRequestEvent(SipConversation aConv, Conversation.ConversationEvents.TargetChangeRequestEvent aParam) {}

		@Override
		public void onRedirectRequestEvent(SipConversation aConv, Conversation.ConversationEvents.RedirectRequestEvent aParam) {}
	};
}
