/*
 * Tracks the phone's call status for one session and reports transitions to its own observers.
 * Construction attaches the session to the shared TAPI singleton and seeds the status from the
 * telephony service. From then on each raw call-state event arrives in onCallStateChanged, which
 * maps it to ECallStatus, records or clears the remote number, and fires status and phone-ready
 * notifications. unsubscribe detaches from TAPI. dialCall hands the number to the system through
 * an ACTION_CALL intent and does not change the status itself; the status changes only in response
 * to telephony events.
 */
package com.lanvino.common.tapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.SyncObservableDelegate;

public class TAPICallSession implements ITAPICallSession, IObservable<ITAPISessionObserver>, ITAPIObserver {
	private static final String LOG_TAG = "TAPICallSession";

	private Context _mContext;
	private String _mRemotePartyNumber;
	private ECallStatus _mStatus;
	private SyncObservableDelegate<ITAPISessionObserver> m_observableAdapter = new SyncObservableDelegate<>();

	public TAPICallSession(Context aContext) {
		// TAPI.instance uses the given context only on its first call, so the singleton may hold a
		// different context than this session does.
		TAPI.instance(aContext).attachWeakObserver(this);
		_mContext = aContext;
		// Seeding from the live call state means a session created mid-call starts as Ringing or
		// OffHook, with no remote number until a new call starts from Idle.
		_mStatus = getTelephonyManagerCallState();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Methods
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void unsubscribe() {
		// The shared TAPI phone listener stops only once no other session is attached.
		TAPI.instance(_mContext).detachObserver(this);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	private ECallStatus getTelephonyManagerCallState() {
		TelephonyManager telephonyManager = (TelephonyManager) _mContext.getSystemService(
				Context.TELEPHONY_SERVICE);
		int callState = telephonyManager.getCallState();

		// Any state other than ringing or off-hook, including idle, maps to EStatusIdle.
		switch (callState) {
			case TelephonyManager.CALL_STATE_RINGING:
				return ECallStatus.EStatusRinging;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return ECallStatus.EStatusOffHook;
		}
		return ECallStatus.EStatusIdle;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getRemotePartyAddress() {
		return _mRemotePartyNumber;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	@SuppressLint("MissingPermission")
	public void dialCall(final String aPstnNumber) {
		// fromParts puts the number into a tel: URI as its scheme-specific part, encoding it as
		// needed.
		Uri numberUri = Uri.fromParts("tel", aPstnNumber, null);
		Intent intent = new Intent(Intent.ACTION_CALL, numberUri);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_mContext.startActivity(intent);
	}

	public ECallStatus getCallStatus() {
		return _mStatus;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Observers / Listeners
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	// ITAPIObserver
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		ECallStatus previous = _mStatus;

		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				_mStatus = ECallStatus.EStatusRinging;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				_mStatus = ECallStatus.EStatusOffHook;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
			default:
				_mStatus = ECallStatus.EStatusIdle;
				break;
		}

		// nothing new.
		if (previous == _mStatus)
			return;

		// The number is stored before the status notification, so observers that read
		// getRemotePartyAddress during it see the new caller; for example, Idle→Ringing with
		// number N stores N and then fires.
		if (ECallStatus.EStatusIdle == previous && ECallStatus.EStatusIdle != _mStatus)
			callStarted(incomingNumber);


		// This point is reached only on a real change, because a repeated event with the same
		// mapped status returns above.
		fireOnTAPICallStatusChanged(this);

		// Clearing comes after the notification, so observers of an OffHook→Idle change still see
		// the number; a Ringing→Idle change keeps the number until the next call starts.
		if (ECallStatus.EStatusOffHook == previous && ECallStatus.EStatusIdle == _mStatus)
			callTerminated();


		// Phone-ready fires after the status notification on any return to idle, from either
		// Ringing or OffHook.
		if (ECallStatus.EStatusIdle != previous && ECallStatus.EStatusIdle == _mStatus)
			fireOnPhoneReady();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	private void callTerminated() {
		_mRemotePartyNumber = null;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	private void callStarted(String number) {
		_mRemotePartyNumber = number;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	// IObservable
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void attachWeakObserver(ITAPISessionObserver observer) {
		m_observableAdapter.attachWeakObserver(observer);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void detachObserver(ITAPISessionObserver observer) {
		m_observableAdapter.detachObserver(observer);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	private void notifyObserver(INotificationAction<ITAPISessionObserver> runner) {
		m_observableAdapter.notifyObservers(runner);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	void fireOnTAPICallStatusChanged(final ITAPICallSession call) {
		notifyObserver(new INotificationAction<ITAPISessionObserver>() {
			@Override
			public void execute(ITAPISessionObserver observer) {
				observer.OnTAPICallStatusChanged(call);
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	void fireOnPhoneReady() {
		notifyObserver(new INotificationAction<ITAPISessionObserver>() {
			@Override
			public void execute(ITAPISessionObserver observer) {
				observer.OnPhoneReady();
			}
		});
	}

	@Override
	public IObservable<ITAPISessionObserver> getObservable() {
		// The session is its own observable, so observers attached here receive the notifications
		// fired above.
		return this;
	}

}
