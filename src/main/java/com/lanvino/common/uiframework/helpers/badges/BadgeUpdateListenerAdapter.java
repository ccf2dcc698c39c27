/*
 * Turns account, registration, SSM, settings, buddy-request and remote-sync events into badge
 * refresh calls on a single BadgeChangeListener. The constructor attaches this object to every
 * source and subscribes to a merged sync-state stream. destroy undoes each registration, disposes
 * that stream and clears the listener, so it has to be the last call made on the adapter.
 * Buddy-request changes refresh BadgeId.CONTACTS, and every other handled event refreshes
 * BadgeId.SETTINGS without looking at the event's details.
 */
package com.lanvino.common.uiframework.helpers.badges;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver;
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.calllog.remote.CallLogRemoteStorage;
import com.lanvino.common.controller.contacts.buddy.BuddyRequests;
import com.lanvino.common.controller.im.remotestorage.xmppsync.XmppSyncUiHelper;
import com.lanvino.common.controller.presence.IBuddyRequestNumberObserver;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.ssm.SsmController;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.CrashInDebug;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.EnumSet;
import java.util.Set;

public class BadgeUpdateListenerAdapter implements IAccountsChangeObserver, IAccountsStateObserver,  SsmController.IObserver, ISettingsObserver {
    private static final String TAG = "BadgeUpdateListenerAdapter";
    /**
     * Settings registered for change callbacks. onSettingsChanged reacts only to the two
     * forwarding entries, so a change to ImPresence or Sms alone produces no badge update.
     */
    private final Set<ESetting> mObservedSettings = EnumSet.of(
            ESetting.ForwardCalls,
            ESetting.ForwardToNumber,
            ESetting.ImPresence,
            ESetting.Sms);
    /**
     * Not final because destroy sets it to null, and every callback dereferences it.
     */
    private BadgeChangeListener mListener;

    private final Settings mSettings;
    private final IAccounts mAccounts;
    private final BuddyRequests mBuddyRequests;
    private final SsmController mSsmController;

    /**
     * Subscription returned by setupRemoteSyncObservers; destroy disposes it so sync-state changes
     * stop reaching the listener.
     */
    private Disposable syncDisposable;

    public BadgeUpdateListenerAdapter(BadgeChangeListener listener, Settings settings, IAccounts accounts, BuddyRequests buddyRequests, SsmController ssmController) {

        mListener = listener;
        mSettings = settings;
        mAccounts = accounts;
        mBuddyRequests = buddyRequests;
        mSsmController = ssmController;

        mAccounts.attachChangeObserver(this);
        mAccounts.attachStateObserver(this);
        mBuddyRequests.getBuddyRequestNumberObservable().attachWeakObserver(mBuddyRequestNumberObserver);
        mSsmController.getObservable().attachWeakObserver(this);
        mSettings.attachWeakObserver(this, mObservedSettings);
        syncDisposable = setupRemoteSyncObservers();
    }

    public void destroy() {
        mAccounts.detachStateObserver(this);
        mAccounts.detachChangeObserver(this);
        mBuddyRequests.getBuddyRequestNumberObservable().detachObserver(mBuddyRequestNumberObserver);
        mSsmController.getObservable().detachObserver(this);
        mSettings.detachObserver(this);
        syncDisposable.dispose();
        mListener = null;
    }

    @Override
    public void onAccountsChanged(AccountsChangeInfo accountsChangeInfo) {
        mListener.onBadgeInfoChanged(BadgeId.SETTINGS);

    }

    @Override
    public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId registrationChannelId, IRegistrationChannelState iRegistrationChannelState) {

    }

    @Override
    public void onStateChanged(Account account, ERegistrationState newState) {
        mListener.onBadgeInfoChanged(BadgeId.SETTINGS);

    }

    @Override
    public void onSsmUpdated() {
        mListener.onBadgeInfoChanged(BadgeId.SETTINGS);

    }

    @Override
    public void onSettingsChanged(Set<ESetting> changed) {
        // Only forwarding settings count here. A change set of {Sms} passes the filter registered
        // in the constructor but triggers nothing, while {Sms, ForwardCalls} refreshes SETTINGS.
        if(changed.contains(ESetting.ForwardCalls) || changed.contains(ESetting.ForwardToNumber))
            mListener.onBadgeInfoChanged(BadgeId.SETTINGS);

    }

    private Disposable setupRemoteSyncObservers(){
        // Merges the call-log sync state and the message sync state into one stream, so a change
        // in either refreshes SETTINGS; the emitted state value itself is ignored. A stream error
        // goes to CrashInDebug and, as with any RxJava error, ends the merged subscription.
        return Observable.merge(getCallLogSync().getState(), getMessageSync().getMergedState())
                .subscribe(
                        state -> mListener.onBadgeInfoChanged(BadgeId.SETTINGS),
                        e -> CrashInDebug.with(TAG, "Error on sync state merge stream", e));
    }

    private CallLogRemoteStorage getCallLogSync(){
        return BriaGraph.INSTANCE.getRemoteCallLogStorage();
    }
    private XmppSyncUiHelper getMessageSync(){
        return BriaGraph.INSTANCE.getXmppSyncUiHelper();
    }

    public interface BadgeChangeListener{
        void onBadgeInfoChanged(BadgeId badgeId);
    }

    /**
     * Kept in a field so the same instance is passed to attach in the constructor and to detach in
     * destroy; the total and added counts are not used.
     */
    private IBuddyRequestNumberObserver mBuddyRequestNumberObserver = new IBuddyRequestNumberObserver() {
        @Override
        public void onBuddyRequestNumberChanged(int total, int added) {
            mListener.onBadgeInfoChanged(BadgeId.CONTACTS);
        }
    };

    private void dispose(Disposable disposable){
        if(disposable != null) disposable.dispose();
    }

}
