/*
 * Fans out setting-change notifications to observers held through weak references, each with the
 * set of settings it watches. An observer is called once per notification, with the full changed
 * set, if that set shares at least one setting with its watched set. Entries whose observer has
 * been garbage collected are dropped during detach and notify. Every method locks this instance,
 * so observer callbacks run while that lock is held.
 */
package com.lanvino.common.controller.settings.core;

import com.lanvino.common.controller.settings.ESetting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SettingsObservers implements ISettingsObserver {
	private class SettingsObserverEntry {
		public WeakReference<ISettingsObserver> mObserver;
		/**
		 * Stored as the reference passed in, not copied, so later changes to the caller's set
		 * change what this entry matches.
		 */
		public Set<ESetting> mObservedSettings;
		
		SettingsObserverEntry( ISettingsObserver observer, Set<ESetting> observedSettings ) {
			mObserver = new WeakReference<ISettingsObserver>( observer );
			mObservedSettings = observedSettings;
		}
	}
	
	private static final String TAG = "SettingsObservers";
	
	private final List<SettingsObserverEntry> mObservers = new ArrayList<SettingsObserverEntry>();
	
	public SettingsObservers() {
	}
	
	synchronized public void attachWeakObserver(ISettingsObserver observer) {
		// No duplicate check: attaching the same observer twice makes two entries and two
		// callbacks per change.
		mObservers.add( new SettingsObserverEntry( observer, EnumSet.allOf( ESetting.class ) ) );
	}
	
	synchronized public void attachWeakObserver(ISettingsObserver observer, Set<ESetting> observedSettings ) {
		mObservers.add( new SettingsObserverEntry( observer, observedSettings ) );
	}
	
	synchronized public void detachObserver(ISettingsObserver observer) {
		for( int i = 0 ; i < mObservers.size(); ++i ) {
			ISettingsObserver curObs = mObservers.get(i).mObserver.get(); 
			if( null == curObs || curObs == observer ) {
				mObservers.remove( i );
				// Stepping back keeps the element shifted into slot i from being skipped.
				--i;
			}
		}
	}

	
	
	synchronized public void onSettingsChanged( Set<ESetting> settings ) {
		
		for( int i = 0; i < mObservers.size(); ++i ) {
			ISettingsObserver observer = mObservers.get(i).mObserver.get();
			if( null != observer ) {
				Iterator<ESetting> iterator = settings.iterator();
				while( iterator.hasNext() ) {
					ESetting setting = iterator.next();
					if( mObservers.get(i).mObservedSettings.contains(setting) ) {
						observer.onSettingsChanged( settings );
						// Stops after the first match so one observer is never called twice for
						// the same change.
						break;
					}
				}
			} else {
				mObservers.remove(i);
				--i;
			}
		}
		
	}
	
}
