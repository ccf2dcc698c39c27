/*
 * Broadcasts account change notifications to a list of weakly held observers, and itself acts as
 * one observer. Attach, detach and the snapshot taken for a broadcast all lock this object, while
 * the callbacks run after the lock is released.
 */
package com.lanvino.common.controller.accounts.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountsChangeObservers implements IAccountsChangeObserver {

    private static final String TAG = "AccountsChangeObservers";

    /**
     * Weak references, so this list does not keep an attached observer alive. Once an observer is
     * collected, its entry is pruned on the next detach or broadcast.
     */
    private final List<WeakReference<IAccountsChangeObserver>> mObservers = new ArrayList<WeakReference<IAccountsChangeObserver>>();

    public synchronized void attachObserver(IAccountsChangeObserver observer) {
        mObservers.add(new WeakReference<IAccountsChangeObserver>(observer));
    }

    public synchronized void detachObserver(IAccountsChangeObserver observer) {
        for (int i = 0; i < mObservers.size(); i++) {
            IAccountsChangeObserver obs = mObservers.get(i).get();
            if (obs == null || obs == observer) {
                mObservers.remove(i);
                // Stepping back keeps the index on the element that shifted into the removed slot.
                // Every entry for the observer is removed, along with any cleared ones.
                i--;
            }
        }
    }

    @Override
    public void onAccountsChanged(AccountsChangeInfo changeInfo) {
        List<IAccountsChangeObserver> observers;
        synchronized (this) {
            observers = liveObservers(mObservers);
        }
        for (IAccountsChangeObserver observer : observers) {
            observer.onAccountsChanged(changeInfo);
        }
    }

    /**
     * The observers still held, copied so they can be called outside the caller's lock; collected
     * entries are removed on the way. The caller holds its lock on the list.
     */
    static <T> List<T> liveObservers(List<WeakReference<T>> references) {
        List<T> observers = new ArrayList<T>();
        for (int i = 0; i < references.size(); i++) {
            T observer = references.get(i).get();
            if (observer == null) {
                references.remove(i);
                i--;
            }
            else {
                observers.add(observer);
            }
        }
        return observers;
    }
}
