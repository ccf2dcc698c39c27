/*
 * Keeps one process-wide subscription to presence watcher information for a registered SIP account
 * and turns incoming watcher lists into buddy requests. Registration changes arrive through
 * onChannelStateChanged, which starts the subscription on registration and ends it on
 * unregistration, but only when both the presence-watcher and the address-book settings are on.
 * Each notification is matched to an account by domain and then compared with mActiveWatcherMap. A
 * full list replaces the map, while a partial list edits it per watcher event, and the resulting
 * new, removed and changed watchers add or drop pending requests. acceptSubscription and
 * rejectSubscription send answers back through the same subscription.
 */
package com.lanvino.common.sdkwrapper;

import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.contacts.buddy.BuddyRequest;
import com.lanvino.common.controller.contacts.buddy.BuddyRequests;
import com.lanvino.common.controller.im.SplittedAddress;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.genband.FriendUtils;
import com.rendator.sdk.SipWatcherInfo;
import com.rendator.sdk.SipWatcherInfoApi;
import com.rendator.sdk.handler.SipWatcherInfoSubscriptionHandler;
import com.rendator.sdk.pb.nano.Watcherinfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class to handle subscription for watcher information
 * 
 */
public class PresenceWatcherSubsClient implements SipWatcherInfoSubscriptionHandler, IAccountsStateObserver
{
    private static final String LOG_TAG = "PresenceWatcherSubsClient";

    public static final String WATCHER_INFO_STATE_ACTIVE = "active";
    public static final String WATCHER_INFO_STATE_PENDING = "pending";
    public static final String WATCHER_INFO_STATE_TERMINATED = "terminated";
    public static final String WATCHER_INFO_EVENT_APPROVED = "approved";
    public static final String WATCHER_INFO_EVENT_REJECTED = "rejected";
    public static final String WATCHER_INFO_EVENT_DEACTIVATED = "deactivated";
    public static final String WATCHER_INFO_EVENT_PROBATION = "probation";
    public static final String WATCHER_INFO_EVENT_SUBSCRIBE = "subscribe";
    public static final String WATCHER_INFO_EVENT_TIMEOUT = "timeout";
    public static final String WATCHER_INFO_EVENT_GIVEUP = "giveup";

    /**
     * Set by the latest start, and accept, reject and stop all act on it, so starting for a second
     * account replaces the first subscription.
     */
    private SipWatcherInfo mSipWatcherInfo;
    private SipWatcherInfoApi sipWatcherInfoApi;
    private final BuddyRequests mBuddyRequests;
    /**
     * Held weakly; once the stack manager is collected, start returns false.
     */
    private WeakReference<SipStackManager> mStackManagerRef;

    Watcherinfo.WatcherList mActiveWatcherList = null;
    /**
     * Watchers known from earlier notifications, keyed by URI. It is reset to empty on each start,
     * replaced as a whole by a full list and edited in place by a partial one.
     */
    Map<String, Watcherinfo.Watcher> mActiveWatcherMap = new ConcurrentHashMap<String, Watcherinfo.Watcher>();

    /**
     * Created by the first three-argument getInstance call, which means later arguments are
     * ignored. The no-argument overload returns null until then.
     */
    private static PresenceWatcherSubsClient mInstance;

    private PresenceWatcherSubsClient(SipStackManager aStackManager, 
            final IAccounts aAccounts,
            final BuddyRequests aBuddyRequests) {
        mStackManagerRef = new WeakReference<SipStackManager>(aStackManager);
        mBuddyRequests = aBuddyRequests;
        // Registering in the constructor lets channel state changes reach this object as soon as
        // it exists.
        aAccounts.attachStateObserver(this);
    }
    
    public static PresenceWatcherSubsClient getInstance(SipStackManager aStackManager, 
            final IAccounts aAccounts,
            final BuddyRequests aBuddyRequests) {
        if (mInstance == null)
            mInstance = new PresenceWatcherSubsClient(aStackManager, aAccounts, aBuddyRequests);
        return mInstance;
    }

    private SipStackManager getStackManager() {
        return null == mStackManagerRef ? null : mStackManagerRef.get();
    }

    public static PresenceWatcherSubsClient getInstance() {
        return mInstance;
    }


    public boolean startPresenceWatcherSubscription(Account aAccount)
    {
        // Returns false only when the stack manager is gone or no watcher-info API exists. An
        // unregistered or non-SIP account still returns true without subscribing.
        if (getStackManager() == null) return false;
        Log.d(LOG_TAG, "startPresenceWatcherSubscription");

        if(aAccount.getState() == ERegistrationState.Registered)
        {
            if (aAccount.getType() == EAccountType.Sip) {

                sipWatcherInfoApi = SipWatcherInfoApi.get(aAccount.getSdkSipAccount());

                if(sipWatcherInfoApi == null) return false;

                // The handler is added before the subscription starts, so the first notification
                // reaches onIncomingWatcherInfo.
                sipWatcherInfoApi.addHandler(this);

                int index = sipWatcherInfoApi.createSubscription();

                mSipWatcherInfo = sipWatcherInfoApi.getWatcherInfo(index);

                Watcherinfo.WatcherInfoEventSubscriptionSettings settings = new Watcherinfo.WatcherInfoEventSubscriptionSettings();

                settings.eow = true;
                // Requests a subscription lifetime of 3600 seconds, that is one hour.
                settings.expiresSeconds = 3600;

                mSipWatcherInfo.applySubscriptionSettings(settings);

                String username = aAccount.getStr(EAccountSetting.UserName);
                String domain = aAccount.getStr(EAccountSetting.Domain);
                // The watched resource is the account's own username@domain URI, which gets a sip
                // prefix below.
                String uri = username + "@" + domain;

                uri = FriendUtils.addPrefixSipToUri(uri);

                Log.d(LOG_TAG, "startPresenceWatcherSubscription, Subscribing PWA for account " + aAccount.getIdentifier() + " user : " + uri);

                mSipWatcherInfo.addParticipant(uri);
                mSipWatcherInfo.start();

                // Clearing the known watchers makes the first full list after subscribing report
                // every pending watcher as new.
                mActiveWatcherList = new Watcherinfo.WatcherList();
                mActiveWatcherMap = new ConcurrentHashMap<String, Watcherinfo.Watcher>();
            }
        }
        return true;
    }

    public boolean stopPresenceWatcherSubscription() {
        Log.d(LOG_TAG, "stopPresenceWatcherSubscription");

        // Does nothing if start never created a subscription.
        if(mSipWatcherInfo != null && sipWatcherInfoApi != null) {
            Log.d(LOG_TAG, "Unsubscribe PWA");
            mSipWatcherInfo.end();
            sipWatcherInfoApi.removeHandler(this);
        }

        return true;
    }

    @Override
    public void onNewSubscription(SipWatcherInfo arg0, com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEvents.NewSubscriptionEvent arg1) {
        Log.d(LOG_TAG, "onNewSubscription");
    }

    @Override
    public void onSubscriptionEnded(SipWatcherInfo arg0, com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEvents.SubscriptionEndedEvent arg1) {
        Log.d(LOG_TAG, "onSubscriptionEnded");
    }

    @Override
    public void onIncomingWatcherInfo(SipWatcherInfo arg0,
            com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEvents.IncomingWatcherInfoEvent arg1) {
        Log.d(LOG_TAG, "onIncomingWatcherInfo");

        // These defaults leave account null, so any missing piece of the event ends the method at
        // the account check.
        Watcherinfo.WatcherList watcherList = null;
        String stateValue = "";
        Account account = null;

        ArrayList<Watcherinfo.Watcher> newBuddyList = new ArrayList<Watcherinfo.Watcher>();
        ArrayList<Watcherinfo.Watcher> removedBuddyList = new ArrayList<Watcherinfo.Watcher>();
        ArrayList<Watcherinfo.Watcher> changedBuddyList = new ArrayList<Watcherinfo.Watcher>();

        Map<String, Watcherinfo.Watcher> newWatcherMap = new ConcurrentHashMap<String, Watcherinfo.Watcher>();

        HashSet<String> mergedMapKeySet = new HashSet<String>();

        try {
            // Only the first watcher list is read. An empty array or a missing field throws into
            // the catch.
            watcherList = arg1.watcherInfoEventState.watcherInformation.watcherLists[0];
            stateValue = arg1.watcherInfoEventState.watcherInformation.state;

            if(watcherList != null && watcherList.resource != null)
                account = getAccountFromUri(watcherList.resource);

        } catch (Exception e) {
            Log.e(LOG_TAG, "WatcherList not found!");
        }

        // Covers both a malformed event and a resource whose domain matches no account.
        if(account == null) 
        {
            Log.d(LOG_TAG, "Unexpected case account not found");
            return;
        }

        // watcherList is non-null here, because account can only have been found through it.
        if(watcherList.watchers.length != 0)
        {
            for(Watcherinfo.Watcher watcher : watcherList.watchers)
            {
                // When a URI appears twice, the last watcher with that URI is kept.
                newWatcherMap.put(watcher.watcherURI, watcher);              
            }
        }

        // A full list replaces the known set. New URIs become requests only when pending; URIs
        // that vanished are removed; URIs whose status changed are queued by their new entry.
        if(stateValue.equals("full"))
        {
            Log.d(LOG_TAG, "Full Watcher List Arrived!");

            // The union of old and new keys lets one pass find additions, removals and status
            // changes. For example, known {a: pending} and new {a: active, b: pending} make b new
            // and a changed, with nothing removed.
            mergedMapKeySet.addAll(newWatcherMap.keySet());
            mergedMapKeySet.addAll(mActiveWatcherMap.keySet());

            for(String uri : mergedMapKeySet)
            {
                if(newWatcherMap.containsKey(uri) && !mActiveWatcherMap.containsKey(uri))
                {
                    Watcherinfo.Watcher watcher = newWatcherMap.get(uri);
                    // A new watcher that is not pending still enters the map but creates no
                    // request.
                    if(watcher.status.equals("pending"))
                        newBuddyList.add(watcher);
                    Log.d(LOG_TAG, "New Buddy Request: " + uri);
                }
                else if (!newWatcherMap.containsKey(uri) && mActiveWatcherMap.containsKey(uri))
                {
                    Log.d(LOG_TAG, "Removed Buddy Request: " + uri);
                    removedBuddyList.add(mActiveWatcherMap.get(uri));
                }
                else if (newWatcherMap.containsKey(uri) && mActiveWatcherMap.containsKey(uri))
                {
                    Watcherinfo.Watcher newWatcher = newWatcherMap.get(uri);
                    Watcherinfo.Watcher currentWatcher = mActiveWatcherMap.get(uri);

                    if (!newWatcher.status.equals(currentWatcher.status))
                        changedBuddyList.add(newWatcher);
                }
            }

            // The map is swapped only after the loop, because the loop compares against the old
            // contents.
            mActiveWatcherMap = newWatcherMap;
        }
        else if (stateValue.equals("partial"))
        {
            Log.d(LOG_TAG, "Partial Watcher List Arrived!");

            // A partial list carries a per-watcher event rather than a full state, so the map is
            // edited in place and no changed list is built.
            for(Watcherinfo.Watcher watcher : newWatcherMap.values())
            {
                Log.d(LOG_TAG, "Watcher: " + watcher.watcherURI + " Event: " + watcher.event);

                // Any event not listed in the cases leaves both the map and the requests
                // unchanged.
                switch (watcher.event) {

          case WATCHER_INFO_EVENT_REJECTED:
          case WATCHER_INFO_EVENT_DEACTIVATED:
          case WATCHER_INFO_EVENT_PROBATION:
          case WATCHER_INFO_EVENT_TIMEOUT:
          case WATCHER_INFO_EVENT_GIVEUP:
          case WATCHER_INFO_EVENT_APPROVED:
                    // Every one of these events, approval included, drops the watcher from the map
                    // and queues its request for removal.
                    if(mActiveWatcherMap.containsKey(watcher.watcherURI))
                    {
                        removedBuddyList.add(mActiveWatcherMap.get(watcher.watcherURI));
                        mActiveWatcherMap.remove(watcher.watcherURI);
                    }
                    break;
          case WATCHER_INFO_EVENT_SUBSCRIBE:
                    // A subscribe for a URI that is already known is ignored, so the status stored
                    // for it is not updated.
                    if(!mActiveWatcherMap.containsKey(watcher.watcherURI))
                    {
                        mActiveWatcherMap.put(watcher.watcherURI, watcher);

                        if(watcher.status.equals(WATCHER_INFO_STATE_PENDING))
                            newBuddyList.add(watcher);
                    }
                    break;
                }
            }
        }

        // The count drops only when a request is actually added. For example, three new watchers
        // without existing requests pass false, false, true.
        int notifyCount = newBuddyList.size();
        if(notifyCount > 0)
        {
            for(Watcherinfo.Watcher currentNewWatcher : newBuddyList)
            {
                if(!buddyRequestExists(currentNewWatcher.watcherURI))
                {
                    String uri = currentNewWatcher.watcherURI;
                    String displayName = currentNewWatcher.displayName;
                    // Without a display name, the user part of the URI is shown.
                    if (TextUtils.isEmpty(displayName))
                    {
                        displayName = FriendUtils.getUserNameFromFullAddress(uri);
                        Log.i(LOG_TAG, "onIncomingWatcher display name:" + displayName);
                    }
                    BuddyRequest.EBuddyRequestType type = BuddyRequest.EBuddyRequestType.Genband;
                    BuddyRequest newRequest = new BuddyRequest(uri, displayName, account, type, true);

                    if(--notifyCount > 0)
                        mBuddyRequests.addNewBuddyRequest(newRequest, false);
                    else
                        mBuddyRequests.addNewBuddyRequest(newRequest, true);
                }
            }
        }

        if(removedBuddyList.size() > 0)
        {
            for(Watcherinfo.Watcher removed : removedBuddyList)
            {
                // The existence check and the lookup scan the same request list, so the null check
                // only matters if that list changes between the two scans.
                if(buddyRequestExists(removed.watcherURI)) 
                {   
                    BuddyRequest request = getBuddyRequestByUri(removed.watcherURI);
                    if (request != null)
                        mBuddyRequests.removeRequestFromList(request);
                }
            }          
        }

        // A changed watcher's request is removed only when the new status is no longer pending.
        if(changedBuddyList.size() > 0) {
            for(Watcherinfo.Watcher changed : changedBuddyList) {
                if(buddyRequestExists(changed.watcherURI) && (changed.status.equals(WATCHER_INFO_STATE_PENDING) == false)) {
                    BuddyRequest request = getBuddyRequestByUri(changed.watcherURI);
                    if (request != null)
                        mBuddyRequests.removeRequestFromList(request);
                }
            }
        }
    }

    public boolean isBuddyPendingAuthorization(String uri) {
        // An unknown URI returns false.
        return mActiveWatcherMap.containsKey(uri) && mActiveWatcherMap.get(uri).status.equals(WATCHER_INFO_STATE_PENDING);
    }

    public void acceptSubscription(String addedUri, String uri)
    {
        Watcherinfo.Watcher watcher = null;
        // Nothing is sent for a URI that is not in the map, such as one never received or one
        // already removed by a partial list.
        if(mActiveWatcherMap.containsKey(uri))
            watcher = mActiveWatcherMap.get(uri);

        if(watcher != null) {
            // The stored watcher object itself is changed, so isBuddyPendingAuthorization returns
            // false for it afterwards.
            watcher.status = "active";
            com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEventState state = new com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEventState();

            state.eventPackage = "presence.winfo";
            state.expiresTimeMs = 3600;
            state.mimeType = "application";
            state.mimeSubType = "watcherinfo+xml";

            Watcherinfo.WatcherList list = new Watcherinfo.WatcherList();
            list.watchers = new Watcherinfo.Watcher[1];
            watcher.event = WATCHER_INFO_EVENT_APPROVED;
            list.watchers[0] = watcher;
            // The list resource is addedUri with a sip prefix, not the watcher's own URI.
            list.resource = FriendUtils.addPrefixSipToUri(addedUri);
            list.package_ = "presence";

            state.watcherInformation = new Watcherinfo.WatcherInformation();
            state.watcherInformation.state = WATCHER_INFO_STATE_ACTIVE;
            state.watcherInformation.eow = true;
            state.watcherInformation.watcherLists = new Watcherinfo.WatcherList[1];
            state.watcherInformation.watcherLists[0] = list;

            // Sent through the subscription created by the latest start.
            mSipWatcherInfo.accept(state);
        }
    }

    public void rejectSubscription(String uri)
    {
        Watcherinfo.Watcher watcher = null;
        if(mActiveWatcherMap.containsKey(uri))
            watcher = mActiveWatcherMap.get(uri);

        if(watcher != null) {
            // Unlike accept, this sets no event package, expiry, MIME type, resource or top-level
            // state on the answer.
            watcher.status = WATCHER_INFO_STATE_TERMINATED;
            com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEventState state = new com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEventState();
            Watcherinfo.WatcherList list = new Watcherinfo.WatcherList();
            list.watchers = new Watcherinfo.Watcher[1];
            watcher.event = WATCHER_INFO_EVENT_REJECTED;
            list.watchers[0] = watcher;
            state.watcherInformation = new Watcherinfo.WatcherInformation();
            state.watcherInformation.watcherLists = new Watcherinfo.WatcherList[1];
            state.watcherInformation.watcherLists[0] = list;

            mSipWatcherInfo.accept(state);
        }
    }

    private boolean buddyRequestExists(String uri){
        // Compares the full URI string exactly, including any sip prefix.
        for(BuddyRequest request : mBuddyRequests.getBuddyRequestsList(BuddyRequest.EBuddyRequestType.Genband))
            if(request.getUri().equals(uri)) return true;
        return false;
    }

    private BuddyRequest getBuddyRequestByUri(String uri) {
        for(BuddyRequest request : mBuddyRequests.getBuddyRequestsList(BuddyRequest.EBuddyRequestType.Genband)) {
            if(request.getUri().equals(uri)) return request;
        }
        return null;
    }

    private Account getAccountFromUri(String uri) {
        SplittedAddress parsedDomain = new SplittedAddress(uri);
        // The account is chosen by domain alone: the first account whose Domain setting equals the
        // URI's domain wins, whether or not it is the subscribed one.
        if (parsedDomain.hasDomain()) {
            String domain = parsedDomain.Domain;
            for (Account account : BriaGraph.INSTANCE.getAccounts().getAccounts()) {
                if (TextUtils.equals(account.getStr(EAccountSetting.Domain), domain)) {
                    return account;
                }
            }
        }
        return null;
    }

    @Override
    public void onSubscriptionStateChanged(
            SipWatcherInfo arg0,
            com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEvents.SubscriptionStateChangedEvent arg1) {
        Log.d(LOG_TAG, "onSubscriptionStateChanged");
    }

    @Override
    public void onNotifyWatcherInfoSuccess(
            SipWatcherInfo arg0,
            com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEvents.NotifyWatcherInfoSuccessEvent arg1) {
        Log.d(LOG_TAG, "onNotifyWatcherInfoSuccess");
    }

    @Override
    public void onNotifyWatcherInfoFailure(
            SipWatcherInfo arg0,
            com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEvents.NotifyWatcherInfoFailureEvent arg1) {
        Log.d(LOG_TAG, "onNotifyWatcherInfoFailure");
    }

    @Override
    public void onError(
            SipWatcherInfo arg0,
            com.rendator.sdk.pb.nano.Watcherinfo.WatcherInfoEvents.ErrorEvent arg1) {
        Log.d(LOG_TAG, "onError");
    }


    @Override
    public void onChannelStateChanged(Account aAccount, AbstractRegistrationManager.RegistrationChannelId aChannelId,
            IRegistrationChannelState aState) 
    {

        // All four conditions must hold. Other accounts and channels are ignored, including when
        // they unregister.
        if(aAccount.getType() == EAccountType.Sip && 
                aChannelId.getChannel() == ERegistrationChannel.Sip &&
                aAccount.getBool(EAccountSetting.GenbandAccEnablePresenceWatcher) &&
                aAccount.getBool(EAccountSetting.GenbandAccEnablePersonalAddressBook)) {

            // Any state other than registered or unregistered leaves the subscription as it is.
            if(aAccount.getState() == ERegistrationState.Registered)
            {
                startPresenceWatcherSubscription(aAccount);
            }
            else if(aAccount.getState() == ERegistrationState.Unregistered)
            {
                stopPresenceWatcherSubscription();
            }
        }
    }

    @Override
    public void onStateChanged(Account aAccount, ERegistrationState aNewState) {}


}
