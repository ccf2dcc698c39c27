/*
 * Forwards registration state changes and channel state changes to weakly held observers, and
 * itself acts as one observer. Each broadcast takes a snapshot of the live observers under this
 * object's lock and calls them after releasing it, so an observer may attach or detach during a
 * callback.
 */
package com.lanvino.common.controller.accounts.core;

import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountsStateObservers implements IAccountsStateObserver {

    private static final String TAG = "AccountsStateObservers";

    /**
     * Held weakly, so this list does not keep observers alive. Entries whose observer was
     * collected are pruned on the next detach or snapshot.
     */
    private final List<WeakReference<IAccountsStateObserver>> mObservers = new ArrayList<WeakReference<IAccountsStateObserver>>();

    public synchronized void attachObserver(IAccountsStateObserver observer) {
        mObservers.add(new WeakReference<IAccountsStateObserver>(observer));
    }

    public synchronized void detachObserver(IAccountsStateObserver observer) {
        for (int i = 0; i < mObservers.size(); i++) {
            IAccountsStateObserver obs = mObservers.get(i).get();
            if (obs == null || obs == observer) {
                mObservers.remove(i);
                // Stepping back rechecks the element that shifted into the removed slot, so
                // adjacent matches are not skipped.
                i--;
            }
        }
    }

    @Override
    public void onStateChanged(Account account, ERegistrationState distillerState) {
        for (IAccountsStateObserver observer : getObservers()) {
            observer.onStateChanged(account, distillerState);
        }
    }

    @Override
    public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId registrationChannel, IRegistrationChannelState state) {
        for (IAccountsStateObserver observer : getObservers()) {
            observer.onChannelStateChanged(account, registrationChannel, state);
        }
    }

    /**
     * Reuses the pruning helper from AccountsChangeObservers, and is synchronized so the list is
     * not modified during the copy.
     */
    private synchronized List<IAccountsStateObserver> getObservers() {
        return AccountsChangeObservers.liveObservers(mObservers);
    }
}
