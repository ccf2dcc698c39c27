/*
 * Reacts to the start and end of the VCCS conference call on behalf of CollaborationController.
 * When the conference call starts, it asks the conference API for XMPP account info, picks or
 * creates a chat account, and after a delay joins the conference chat room, reporting the outcome
 * through the owner's subject and fire methods. When that call ends, it leaves the conference if
 * the VCCS account is registered and otherwise unsubscribes locally. Both callbacks run the same
 * guards first: collaboration available, a VCCS call, and an active conference with details.
 */
package com.lanvino.common.controller.collaboration;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.collaboration.account.EAccountState;
import com.lanvino.common.controller.collaboration.rx.exceptions.CollabConferenceFailure;
import com.lanvino.common.controller.collaboration.utils.CollabXmppChatInfo;
import com.lanvino.common.controller.phone.callsapi.CallInfo;
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SipAddressUtils;
import com.rendator.sdk.pb.VccsConference;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Call listener for the collaboration controller. It reacts only to VCCS calls that belong to the
 * monitored conference and reads and writes the owner's state directly.
 */
class CollaborationControllerCallsListener extends CallsApiAdapter {

	/**
	 * Logs under the controller's name rather than this class's, so the listener's output is found
	 * under CollaborationController.
	 */
	private static final String TAG = "CollaborationController";

	/**
	 * Final and set once in the constructor; every flag, disposable and subject the callbacks
	 * touch lives on this controller.
	 */
	final CollaborationController	owner;

	CollaborationControllerCallsListener(CollaborationController collabController)
	{
		owner = collabController;
	}

    /**
     * A call that fails any guard returns before any of the owner's state is touched.
     */
    @Override
    public void onNewCall(CallInfo callInfo, boolean hasVideo) {

    	if (!owner.isCollabAvailable()) {
    		Log.d(TAG, "Not VCCS-capable, ignoring..");
    		return;
    	}
    	
		// Later checks need a VCCS call with an active conference. Otherwise
		// owner.mMonitoredConference could be null when it is dereferenced below.
		if (!callInfo.isVccsCall())
			return;

		if (owner.mVccsAccount == null || owner.mMonitoredConference == null || owner.mMonitoredConference.getDetails() == null) {
			Log.w(TAG, "No conference active, cannot end subscription");
			return;
		}
		
		// The id check is left to the owner; a VCCS call that is not the conference call stops
		// here.
		if (!owner.isConferenceCall(callInfo.getCallId()))
			return;
		
		// The connecting flag is cleared as soon as the conference call appears, before the chat
		// setup below, which may still fail.
		owner.mCollabConnecting = false;
    	// Any earlier XMPP info request is disposed first, so a late result cannot build a second
    	// chat for the same call.
    	owner.dispose(owner.mXmppAccountInfoDisposable);
    	// The null check is repeated only because of the ternary. The guard above already returned
    	// when there was no VCCS account.
    	owner.mXmppAccountInfoDisposable = owner.mVccsConferenceApi_rx
    			.getXmppAccountInfo(owner.mVccsAccount == null ? -1 : owner.mVccsAccount.getId(), owner.mMonitoredConference.getHandle(), owner.mMonitoredConference.isGuestAccess())
    			.subscribe(event -> {
    				VccsConference.XMPPAccountInfoEvent xmppAccountInfo = event.getData();
					// Read before the guest branch, so a non-guest always uses it and a guest
					// keeps it if the temporary account cannot be created.
					Account xmppChatAccount = owner.mEntityManager.getXmppChatAccount();
					
    				// Guests get a temporary XMPP account built from the server's credentials.
    				// Everyone else uses the existing chat account. If creating the account fails,
    				// the code falls back to that existing account.
    				if (owner.mMonitoredConference.isGuestAccess()) {
    					AccountTemplate template = new AccountTemplate(
    							"Direct VCCS",
    							owner.mSettingsC.getAccountTemplatesProvider().getGenericTemplate(EAccountType.Xmpp));
    					template.set(EAccountSetting.AccountName, "Collab XMPP");
    					template.set(EAccountSetting.DisplayName, xmppAccountInfo.getDisplayName());
    					// The account's user name goes through SipAddressUtils.getUser, but
    					// initCollabChat below gets the server's user name unchanged.
    					template.set(EAccountSetting.UserName, SipAddressUtils.getUser(xmppAccountInfo.getUserName()));
    					template.set(EAccountSetting.Password, xmppAccountInfo.getPassword());
    					template.set(EAccountSetting.Domain, xmppAccountInfo.getDomain());
    					template.set(EAccountSetting.OutProxy, xmppAccountInfo.getProxy());
    					IAccounts.CreateAccountResult result = owner.mAccountsC.createTemporaryAccount(template);
						// A non-null error leaves the temporary account unenabled and unused, and
						// no error is reported to the user in that case.
						if (result.error == null) {
							xmppChatAccount = result.account;
							owner.mAccountsC.enableAccount(xmppChatAccount);
						}
    				}
					
					// With no account, subscribers get an explicit "missing" value, so they do not
					// keep stale chat info.
					if (xmppChatAccount == null) {
						owner.mCollabXmppChatInfo = null;
						owner.mCollabXmppChatInfoSubject.onNext(Optional.<CollabXmppChatInfo>missing());
    					Log.w(TAG, "No valid XMPP account for chat");
						return;
					}
					
					// Final copy so the anonymous TimerTask can capture the account chosen above.
					final Account chatAccount = xmppChatAccount;
    				// Chat setup is delayed by 1.5 seconds on a Timer thread. A newly enabled
    				// temporary account therefore gets time first. The callbacks then run off the
    				// subscribe thread.
    				new Timer().schedule(new TimerTask() {
    					@Override
    					public void run() {
							// Built only from the server event; the room login uses the server's
							// user name and password even when chatAccount is an existing account.
							CollabXmppChatInfo collabXmppChatInfo =
    							new CollabXmppChatInfo(
    								xmppAccountInfo.getDomain(),
    								xmppAccountInfo.getProxy(),
    								xmppAccountInfo.getPort(),
    								xmppAccountInfo.getChatRoomJid(),
    								xmppAccountInfo.getUserName(),
    								xmppAccountInfo.getPassword());
							
							// Observers receive the chat info before the connection succeeds.
							// mCollabXmppChatInfo is set only on success.
							owner.mCollabXmppChatInfoSubject.onNext(Optional.strict(collabXmppChatInfo));
	    					
	    					// now, connect
							owner.mInitCollabChatDisposable = owner.getChatApi().initCollabChat(
			    							collabXmppChatInfo.getChatRoomJid(),
			    							collabXmppChatInfo.getUsername(),
			    							collabXmppChatInfo.getPassword(),
											chatAccount)
									.subscribe(
				    						(empty) -> {
				    							// The info is stored before fireOnCollabChatStarted,
				    							// so anything reading the owner on that event
				    							// already sees it.
				    							owner.mCollabXmppChatInfo = collabXmppChatInfo;
				    							Log.i(TAG, "onXMPPAccountInfo: " + owner.mCollabXmppChatInfo);
				    							owner.fireOnCollabChatStarted();
				    				}, err -> {
				    					// A failed room join reports the same string resource as a
				    					// failed account info request, so the user sees one XMPP
				    					// error for both.
				    					Log.i(TAG, "onXMPPAccountInfo: Error" + err.getMessage());
				    					owner.fireOnCollabError(R.string.tCollab_Error_XmppConnection);
				    				});
    					}
    				}, 1500L);
    			}, error -> {
    				// Only conference failures reach the user as an XMPP error. Other errors go to
    				// CrashInDebug instead.
    				if (error instanceof CollabConferenceFailure) {
    					// The failure reason goes only to the log; the user sees the generic XMPP
    					// connection error.
    					Log.e(TAG, "XMPP failure. Reason: " + ((CollabConferenceFailure)error).getFailureReason());
    					owner.fireOnCollabError(R.string.tCollab_Error_XmppConnection);
    				} else {
    					CrashInDebug.with(TAG, error);
    				}
    			});
    }

	/**
	 * Uses the same guards as onNewCall, so an ended call is ignored once the owner no longer has
	 * a monitored conference with details.
	 */
	@Override
	public void onCallEnded(CallInfo callInfo, boolean hasVideo) {
		if (!owner.isCollabAvailable()) {
			Log.d(TAG, "Not VCCS-capable, ignoring..");
			return;
		}

		if (!callInfo.isVccsCall())
			return;

		if (owner.mVccsAccount == null || owner.mMonitoredConference == null || owner.mMonitoredConference.getDetails() == null) {
			Log.w(TAG, "No conference active, cannot end subscription");
			return;
		}

		CallData c;
		// A null conference call fails the id check below, so the ended call is then ignored.
		c = owner.getConferenceCall();
		Log.d(TAG, "onCallEnded: Conference call = " + c + ", endedCall = " + callInfo);
		Log.d(TAG, "onCallEnded: VccsAccount State = " + owner.mVccsAccount.getState());

		// Only the conference call itself triggers leaving. Other VCCS calls that end are ignored.
		if(c != null && (callInfo.getCallId() == c.getCallId())) {
			// REGISTERED is the only state that takes the leave path; every other state goes to
			// forceUnsubscribe.
			if(owner.mVccsAccount.getState() == EAccountState.REGISTERED) {
				// leave conference if joined
				owner.setRecordingCall(false);
				// The result is stored so others can tell a leave request is pending.
				owner.mLeaveConferenceInProgress = owner.leaveConference(true);
			}
			else {
				// VCCS account is not registered, so unsubscribe locally
				Log.d(TAG, "onCallEnded: vccs acc state is not registered,call force unsubscribe");
				owner.forceUnsubscribe(null);
			}
		}
	}
}
