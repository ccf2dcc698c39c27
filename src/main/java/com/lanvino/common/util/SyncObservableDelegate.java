/*
 * Keeps a list of observers through weak references and runs a caller-supplied action on them,
 * either on every live observer or on one chosen target. Attach and detach serialize on
 * mChangeLock, while the two notify methods lock the delegate instance itself. Cleared references
 * are pruned whenever detach or a notify pass meets them, so an observer that nobody else holds
 * drops out on its own.
 */
package com.lanvino.common.util;

import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.activities.EActivityState;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncObservableDelegate<T> implements IObservable<T>{
    @SuppressWarnings("unused")
    private static final String TAG = "SyncObservableDelegate";
    private final Object mChangeLock = new Object();

    /**
     * The copy-on-write list lets the loops below call remove while iterating, because each
     * for-each walks a snapshot taken when the loop began.
     */
    private final List<WeakReference<T>> m_observers = new CopyOnWriteArrayList<WeakReference<T>>();

    @Override
    public void attachWeakObserver(T observer) {
        if(observer==null)
            throw new NullPointerException("observer is null");
        synchronized (mChangeLock) {
            // No duplicate check: attaching the same observer twice adds two entries, and each
            // notify pass runs the action on both.
            m_observers.add(new WeakReference<T>(observer));
        }

    }

    @Override
    public void detachObserver(T observer) {
        if(observer==null)
            throw new NullPointerException("observer is null");
        synchronized(mChangeLock){
        	for(WeakReference<T> t : m_observers){
        		T o = t.get();
        		// Removes every entry for this observer, duplicates included, and also drops any
        		// entry whose referent has been collected.
        		if(o==null || o == observer){
        			m_observers.remove(t);
        		}
        	}   
        }
    }
    
    public synchronized void notifyObservers(INotificationAction<T> action) {
        for (WeakReference<T> t : m_observers) {
            T observer = t.get();
            if(observer==null){
                m_observers.remove(t);
                continue;
            }
            action.execute(observer);
        }
    }

    public synchronized  void notifyForegroundActivity(INotificationAction<T> action){
        //find resumed Activity
        T resumedActivity = null;
        for (WeakReference<T> t : m_observers) {
            T o = t.get();
            // A collected entry yields null, which fails instanceof, so it is skipped here and
            // pruned only in the fallback loop.
            if (o instanceof AbstractActivity) {
                if (((AbstractActivity) o).getNewScreenManager().getActivityState() == EActivityState.RESUMED) {
                    resumedActivity = t.get();
                    break;
                }
            }
        }

        if (resumedActivity != null) {
            action.execute(resumedActivity);
        } else {

            //otherwise notify one observer of each class
            Set<Class<?>> notifiedClasses = new HashSet<>();
            for (WeakReference<T> t : m_observers) {
                T observer = t.get();
                if (observer == null) {
                    m_observers.remove(t);
                    continue;
                }

                Class<?> observerClass = observer.getClass();
                if (!notifiedClasses.contains(observerClass)) {
                    notifiedClasses.add(observerClass);
                    action.execute(observer);
                }
            }
        }
    }
}
