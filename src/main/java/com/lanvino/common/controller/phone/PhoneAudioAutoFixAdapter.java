/*
 * Steps an account's NAT traversal mode through STUN, ICE and none, one mode per tryFixAudio call,
 * so a call with broken audio can be retried. It restores the starting mode when the cycle runs
 * out or revertToOriginal is called. The first attempt reads the account's current flags for the
 * adapter's network type into initialState. Each attempt then advances currentState, and
 * applyState writes that mode back as a single enabled flag through an account transaction. The
 * started flag links these steps: it is set on the first attempt and cleared on revert, so the
 * next attempt re-reads the account.
 */
package com.lanvino.common.controller.phone;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.ENatTravStrategy;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType;
import com.lanvino.common.util.Log;

import java.util.Set;

public class PhoneAudioAutoFixAdapter implements IPhoneAudioAutoFixAdapter
{
	private final String LOG_TAG = PhoneAudioAutoFixAdapter.class.getSimpleName();
	/**
	 * True from the first attempt until revertToOriginal, so later attempts do not re-read
	 * settings that this class has already overwritten.
	 */
	private boolean started = false;
	/**
	 * The mode found on the account when attempts began; the cycle ends when currentState comes
	 * back to it.
	 */
	private EPhoneAudioAutoFixAudioState initialState = EPhoneAudioAutoFixAudioState.eAutoFixNone;
	private EPhoneAudioAutoFixAudioState currentState = EPhoneAudioAutoFixAudioState.eAutoFixNone;
	private ENetworkType ntkType;
	private Account account;
	private IAccounts accountsCtrl;
	private ISettingsReader<ESetting> settingsCtrl;
	
	enum EPhoneAudioAutoFixAudioState {
		eAutoFixNone,
		eAutoFixStun,
		eAutoFixTurn,
		eAutoFixIce
	}
	
	public PhoneAudioAutoFixAdapter(Account account, ENetworkType ntkType, IAccounts accountsCtrl, ISettingsReader<ESetting> settingsCtrl) {
		this.ntkType = ntkType;
		this.account = account;
		this.accountsCtrl = accountsCtrl;
		this.settingsCtrl = settingsCtrl;
	}
		
	@Override
	public boolean tryFixAudio() {
		// Switch to the next NAT traversal protocol on each attempt.
		if(!started) {
			// With no network, this returns false without starting, so no settings are read or
			// changed.
			if(ntkType == ENetworkType.NONE) {
				return false;
			}
			
			determineCurrentState();
			started = true;			
		}
		
		// When no untried mode is left, the account is restored and false tells the caller to stop
		// trying.
		if(!setNextState()) {		
			revertToOriginal();

			return false;
		}
		
		applyState();		
	
		return true;
	}
	
	@Override
	public void revertToOriginal() {
		Log.d(LOG_TAG, "Revert to original account settings");

		// Does nothing unless an attempt is in progress, so calling it twice, or before any
		// attempt, leaves the account untouched.
		if(started) {
			started = false;		
			currentState = initialState;
			applyState();
		}
	}
	
	@Override
	public Account getAccount() {
		return account;
	}
	
	@Override
	public ENetworkType getNetworkType() {
		return ntkType;
	}

	private void determineCurrentState() {
		boolean stunEnabled;
		boolean iceEnabled;
		boolean turnEnabled;
			
		if(ntkType == ENetworkType.WIFI) {
			stunEnabled = account.getBool(EAccountSetting.UseStunWifi);
			iceEnabled = account.getBool(EAccountSetting.UseIceWifi);
			turnEnabled = account.getBool(EAccountSetting.UseTurnWifi);
		}
		else {
			stunEnabled = account.getBool(EAccountSetting.UseStunMobile);
			iceEnabled = account.getBool(EAccountSetting.UseIceMobile);
			turnEnabled = account.getBool(EAccountSetting.UseTurnMobile);
		}
		
		// If several flags are on, ICE wins over TURN and TURN wins over STUN; for example, STUN
		// and ICE both on gives eAutoFixIce.
		if(iceEnabled) {
			initialState = EPhoneAudioAutoFixAudioState.eAutoFixIce;
		}
		else if(turnEnabled) {
			initialState = EPhoneAudioAutoFixAudioState.eAutoFixTurn;
		}
		else if(stunEnabled) {
			initialState = EPhoneAudioAutoFixAudioState.eAutoFixStun;
		}
		else {
			initialState = EPhoneAudioAutoFixAudioState.eAutoFixNone;
		}
		
		currentState = initialState;
		
		StringBuilder sb = new StringBuilder();
		sb.append("Account = "); sb.append(account.getIdentifier());
		sb.append(" Network type = "); sb.append((ntkType == ENetworkType.WIFI) ? "Wifi" : "Cell");
		sb.append(" STUN="); sb.append(currentState == EPhoneAudioAutoFixAudioState.eAutoFixStun ? "YES" : "NO");
		sb.append(", TURN="); sb.append(currentState == EPhoneAudioAutoFixAudioState.eAutoFixTurn ? "YES" : "NO");
		sb.append(", ICE="); sb.append(currentState == EPhoneAudioAutoFixAudioState.eAutoFixIce ? "YES" : "NO");
		Log.d(LOG_TAG, sb.toString());
	}
	
	private boolean setNextState() {
				
		// The cycle None→Stun→Ice→None never reaches Turn, so a Turn start would never return to
		// initialState. This guard ends the cycle once STUN, ICE and none have each been applied.
		if(initialState == EPhoneAudioAutoFixAudioState.eAutoFixTurn) {
			if(currentState == EPhoneAudioAutoFixAudioState.eAutoFixNone) {
				return false;
			}
		}

		// Trace from eAutoFixIce: successive calls give None, then Stun, then Ice. Ice equals
		// initialState, so two alternatives are tried before reverting.
		switch(currentState) {
			case eAutoFixNone: {
				currentState = EPhoneAudioAutoFixAudioState.eAutoFixStun;
			}
			break;
			case eAutoFixTurn: {
				currentState = EPhoneAudioAutoFixAudioState.eAutoFixStun;
			}
			break;
			case eAutoFixStun: {
				currentState = EPhoneAudioAutoFixAudioState.eAutoFixIce;
			}
			break;
			
			default:
				currentState = EPhoneAudioAutoFixAudioState.eAutoFixNone;
			break;					
		}

		// check if state made any changes to what we already have
		if(currentState == initialState) {
			return false;
		}
		else {			
			return true;
		}
		
	}
	
	private void applyState() {
		// All flag changes are collected in one transaction and committed together by
		// updateAccount below.
		AccountData.Transaction accountTrans = account.getData().getTransaction();
		
		// Exactly one of the STUN, TURN and ICE flags is enabled, or all three are cleared for
		// eAutoFixNone. Only the settings for the adapter's network type are touched.
		if(ntkType == ENetworkType.WIFI) {
			switch(currentState) {
				case eAutoFixStun: {
					accountTrans.set(EAccountSetting.UseStunWifi, true);
					accountTrans.set(EAccountSetting.UseIceWifi, false);
					accountTrans.set(EAccountSetting.UseTurnWifi, false);					
				}
				break;
				case eAutoFixTurn: {
					accountTrans.set(EAccountSetting.UseStunWifi, false);
					accountTrans.set(EAccountSetting.UseIceWifi, false);
					accountTrans.set(EAccountSetting.UseTurnWifi, true);		
				}
				break;
				case eAutoFixIce: {
					accountTrans.set(EAccountSetting.UseStunWifi, false);
					accountTrans.set(EAccountSetting.UseIceWifi, true);
					accountTrans.set(EAccountSetting.UseTurnWifi, false);		
				}
				break;
				default: {
					accountTrans.set(EAccountSetting.UseStunWifi, false);
					accountTrans.set(EAccountSetting.UseIceWifi, false);
					accountTrans.set(EAccountSetting.UseTurnWifi, false);	
				}
				break;
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("Account = "); sb.append(account.getIdentifier());
			sb.append(" Network type = Wifi");
			sb.append(" STUN="); sb.append(account.getBool(EAccountSetting.UseStunWifi) ? "YES" : "NO");
			sb.append(", TURN="); sb.append(account.getBool(EAccountSetting.UseTurnWifi) ? "YES" : "NO");
			sb.append(", ICE="); sb.append(account.getBool(EAccountSetting.UseIceWifi) ? "YES" : "NO");
			Log.d(LOG_TAG, sb.toString());
		}
		else if(ntkType != ENetworkType.NONE) {
			switch(currentState) {
				case eAutoFixStun: {
					accountTrans.set(EAccountSetting.UseStunMobile, true);
					accountTrans.set(EAccountSetting.UseIceMobile, false);
					accountTrans.set(EAccountSetting.UseTurnMobile, false);		
				}
				break;
				case eAutoFixTurn: {
					accountTrans.set(EAccountSetting.UseStunMobile, false);
					accountTrans.set(EAccountSetting.UseIceMobile, false);
					accountTrans.set(EAccountSetting.UseTurnMobile, true);
				}
				break;
				case eAutoFixIce: {
					accountTrans.set(EAccountSetting.UseStunMobile, false);
					accountTrans.set(EAccountSetting.UseIceMobile, true);
					accountTrans.set(EAccountSetting.UseTurnMobile, false);
				}
				break;
				default: {
					accountTrans.set(EAccountSetting.UseStunMobile, false);
					accountTrans.set(EAccountSetting.UseIceMobile, false);
					accountTrans.set(EAccountSetting.UseTurnMobile, false);	
				}			
				break;
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("Account = "); sb.append(account.getIdentifier());
			sb.append(" Network type = Cell");
			sb.append(" STUN="); sb.append(account.getBool(EAccountSetting.UseStunMobile) ? "YES" : "NO");
			sb.append(", TURN="); sb.append(account.getBool(EAccountSetting.UseTurnMobile) ? "YES" : "NO");
			sb.append(", ICE="); sb.append(account.getBool(EAccountSetting.UseIceMobile) ? "YES" : "NO");
			Log.d(LOG_TAG, sb.toString());
		}		
		
		// Commits the transaction through the accounts object held by BriaGraph.
		BriaGraph.INSTANCE.getAccounts().updateAccount(account, accountTrans);
		
		//we have to make sure this path here isn't disabled 
		ENatTravStrategy account_strategy = (ENatTravStrategy) account.getEnum(EAccountSetting.NatTraversalStrategy, ENatTravStrategy.class);
		Set<ENatTravStrategy> path_list = ENatTravStrategy.determineStrategy(account.getData(), settingsCtrl);
		
		// Changing the flags can remove the selected strategy from the set that determineStrategy
		// allows. In that case it is replaced by the first element the set's iterator returns, or
		// by Custom when the set is empty or Custom was already selected.
		if(!path_list.contains(account_strategy)) {
			//the currently selected path is disabled
			if(!path_list.isEmpty() && account_strategy != ENatTravStrategy.Custom) {
				//force the preferred path
				account.getData().set(EAccountSetting.NatTraversalStrategy, path_list.iterator().next());
			} else {	
				//fall back to custom
				account.getData().set(EAccountSetting.NatTraversalStrategy, ENatTravStrategy.Custom);
			}
		}
	} 
}
