/*
 * Holds one process-wide telephony call-state listener and passes its events on to attached
 * observers. The first call to instance builds the object with the given context and posts
 * creation and registration of the listener to the main thread. Later calls return the same object
 * and ignore their context. Each call-state event goes from the listener through
 * onCallStateChanged to fireOnCallStateChanged, which runs the callback on each observer through
 * the shared delegate. Attach and detach keep a count of observers: the listener is registered
 * again when the count goes from zero to one and unregistered when it drops back to zero.
 */
package com.lanvino.common.tapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.SyncObservableDelegate;

public class TAPI implements IObservable<ITAPIObserver> {

	private static TAPI ref;
	private Context _mContext;
	private PhoneStateListener mPhoneStateListener;
	/**
	 * Number of attach calls not yet matched by a detach; it is guarded by synchronized (this) and
	 * never goes below zero.
	 */
	private int mObserverCount;
	private SyncObservableDelegate<ITAPIObserver> m_observableAdapter = new SyncObservableDelegate<ITAPIObserver>();

	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Methods
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	private TAPI(Context aContext) {
		_mContext = aContext;

		// Listener creation runs later on the main thread, so mPhoneStateListener stays null until
		// this post runs and any attach before then skips its own listen call; the post itself
		// registers the listener.
		new Handler(Looper.getMainLooper()).post(() -> {
			mPhoneStateListener = new PhoneStateListener() {
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);
					TAPI.this.onCallStateChanged(state, incomingNumber);
				}
			};
			TelephonyManager telephonyManager = (TelephonyManager) _mContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			telephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	public synchronized static TAPI instance(Context appContext) {
		if (ref == null) {
			ref = new TAPI(appContext);
		}
		return ref;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Singleton can not be cloned
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	public void onCallStateChanged(int state, String incomingNumber) {
		fireOnCallStateChanged(state, incomingNumber);
	}

	@Override
	public void attachWeakObserver(ITAPIObserver observer) {
		m_observableAdapter.attachWeakObserver(observer);

		synchronized (this) {
			// The post-increment compares the old count, so only the attach that takes the count
			// from 0 to 1 registers the listener; for example 0→1 calls listen and 1→2 does
			// nothing.
			if (mObserverCount++ == 0 && mPhoneStateListener != null) {
				TelephonyManager telephonyManager = (TelephonyManager) _mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	@Override
	public void detachObserver(ITAPIObserver observer) {
		m_observableAdapter.detachObserver(observer);

		synchronized (this) {
			// Keeps the count from going negative when detach is called more often than attach.
			if (mObserverCount > 0) {
				mObserverCount--;
			}
			if (mObserverCount == 0 && mPhoneStateListener != null) {
				TelephonyManager telephonyManager = (TelephonyManager) _mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Call-state events stop only once no attached observers remain.
				telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		}
	}

	private void notifyObserver(INotificationAction<ITAPIObserver> runner) {
		m_observableAdapter.notifyObservers(runner);
	}

	/**
	 * Issue ITAPIObserver notifications
	 *
	 * Simply collect all event handler calls in one place.
	 */

	public void fireOnCallStateChanged(final int state, final String incomingNumber) {
		notifyObserver(new INotificationAction<ITAPIObserver>() {
			@Override
			public void execute(ITAPIObserver observer) {
				observer.onCallStateChanged(state, incomingNumber);
			}
		});
	}
}
