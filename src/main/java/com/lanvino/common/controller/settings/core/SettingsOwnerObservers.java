/*
 * Keeps weakly referenced owner observers and calls each live one on onOwnerChanged(), dropping
 * collected ones as it goes; detach removes every matching or collected entry. Every method locks
 * this instance, so callbacks run while that lock is held.
 */
package com.lanvino.common.controller.settings.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingsOwnerObservers implements ISettingsOwnerObserver {

	private static final String TAG = "SettingsOwnerObserver";

	public SettingsOwnerObservers() {

	}

	private final List<WeakReference<ISettingsOwnerObserver>> mObservers = new ArrayList<WeakReference<ISettingsOwnerObserver>>();

	synchronized public void attachWeakObserver( ISettingsOwnerObserver observer ) {
		// Duplicates are not filtered, so a repeated attach gives repeated callbacks.
		mObservers.add( new WeakReference<ISettingsOwnerObserver>( observer ) );
	}

	synchronized public void detachObserver( ISettingsOwnerObserver observer ) {
		for( int i = 0; i < mObservers.size(); ++i ) {
			ISettingsOwnerObserver curObs = mObservers.get( i ).get();
			if( null == curObs || curObs == observer ) {
				mObservers.remove( i );
				--i;
			}
		}
	}

	synchronized public void onOwnerChanged() {
		for( int i = 0; i < mObservers.size(); ++i ) {
			ISettingsOwnerObserver observer = mObservers.get( i ).get();
			if( null != observer ) {
				observer.onOwnerChanged();
			} else {
				mObservers.remove( i );
				// Stepping back keeps the entry shifted into slot i from being skipped.
				--i;
			}
		}
	}

}
