/*
 * Base for one registration channel of an account. The public create, register, unregister, delete
 * and destroy calls each wrap the request in an action and queue it on a dedicated worker thread.
 * That thread calls the abstract hooks, which subclasses implement, through an inner handler. The
 * thread starts in the constructor, reads this channel's state to decide how it waits, and stops
 * once destroy's action is processed. setState records the error and notifies the observer only
 * when the state object changes. Context, phone and account data are held through weak references.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import android.content.Context;
import android.os.Bundle;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext;
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext.EOrigin;
import com.lanvino.common.controller.accounts.core.registration.actions.ERegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.actions.IRegistrationActionHandler;
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationActionThread;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.rendator.sdk.android.SipPhoneAndroid;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * Generic class to be extended for channel-specific code.
 */
public abstract class AbstractRegistrationChannel {

    // *********************************
    // ********** Class Constants **********
    // *********************************

    private static final String TAG = "AbstractRegistrationChannel";

    // *********************************
    // ********** Member Data **********
    // *********************************

    protected WeakReference<Context> mContextRef;
    /**
     * Weak references do not keep these objects alive; get() returns null once the object has been
     * collected.
     */
    protected WeakReference<SipPhoneAndroid> mSipPhoneAndroidRef;
    protected WeakReference<AccountData> mAccountDataRef;
    private String mId;
    private IRegistrationChannelObserver mObserver;
    /**
     * Current state. While it is null the worker thread keeps polling and processes nothing.
     */
    protected IRegistrationChannelState mState;
    protected IRegistrationChannelError mError;
    /**
     * Started in the constructor and named after the account identifier; every queued action runs
     * on it.
     */
    protected RegistrationActionThread mRegistrationThread;
    /**
     * Adapter handed to the worker thread so it can reach the protected hooks. Only getState and
     * stateChangeTimeout add logic beyond forwarding.
     */
    private IRegistrationActionHandler mRegistrationActionHandler = new IRegistrationActionHandler() {
        @Override
        public ERegistrationState getState() {
            // A missing channel state maps to null, which the thread treats as not yet
            // initialised.
            return AbstractRegistrationChannel.this.getState() == null ? null
                    : AbstractRegistrationChannel.this.getState().getState();
        }

        @Override
        public void createAction(RegistrationAction action) {
            AbstractRegistrationChannel.this.createAction(action);
        }

        @Override
        public void deleteAction(RegistrationAction action) {
            AbstractRegistrationChannel.this.deleteAction(action);
        }

        @Override
        public void registerAction(RegistrationAction action) {
            AbstractRegistrationChannel.this.registerAction(action);
        }

        @Override
        public void unregisterAction(RegistrationAction action) {
            AbstractRegistrationChannel.this.unregisterAction(action);
        }

        @Override
        public void destroyAction(RegistrationAction action) {
            AbstractRegistrationChannel.this.destroyAction(action);
        }

        @Override
        public void stateChangeAction(RegistrationAction action) {
            AbstractRegistrationChannel.this.stateChangeAction(action);
        }

        @Override
        public void stateChangeTimeout() {
            // The old state is captured before the subclass recovers, so the warning can show both
            // states.
            IRegistrationChannelState oldState = AbstractRegistrationChannel.this.getState();
            AbstractRegistrationChannel.this.stateChangeTimeout();
            AccountsLog.w(TAG, "stateChangeTimeout - "+ getChannel()+" channel: state '"+oldState.getName()
                    + "' recovered to state '" + AbstractRegistrationChannel.this.getState().getName() + "'");
        }
    };

    protected abstract void createAction(RegistrationAction action);

    protected abstract void registerAction(RegistrationAction action);

    protected abstract void unregisterAction(RegistrationAction action);

    protected abstract void deleteAction(RegistrationAction action);

    /**
     * Runs on the worker thread when Destroy is handled. By default it tells the observer this
     * channel is destroyed, passing the request context.
     */
    protected void destroyAction(RegistrationAction action) {
        mObserver.onDestroyed(this, action.getRequestContext());
    }

    protected abstract void stateChangeAction(RegistrationAction action);

    /**
     * Called on the worker thread when Registering or Unregistering saw no StateChange for six
     * seconds while other actions were queued.
     */
    protected abstract void stateChangeTimeout();

    public void handleExternalEvent(RegistrationRequestContext context, Bundle extras) {
        // default nothing
    }

    protected void putOnThread(RegistrationAction action) {
        // Queues only while the thread is alive and not interrupted; after Destroy the action is
        // logged and dropped.
        if (mRegistrationThread.isAlive() && !mRegistrationThread.isInterrupted()) {
            mRegistrationThread.put(action);
        } else {
            AccountsLog.w(TAG, "Trying to put " + action + " on channel " + getChannel().name() + "but channel is destroyed already.");
        }
    }

    public abstract Set<EAccountSetting> getAccountSettings();

    public abstract Set<ESetting> getGlobalSettings();

    /**
     * @return id this channel was created with.
     */
    public String getId() {
        return mId;
    }

    public abstract ERegistrationChannel getChannel();

    public IRegistrationChannelState getState() {
        return mState;
    }

    public IRegistrationChannelError getError() {
        return mError;
    }

    /**
     * Note: this method also calls notifyStateChange() if new state differs from previous.
     */
    protected void setState(IRegistrationChannelState newState, IRegistrationChannelError error,
            RegistrationRequestContext context) {
        mError = error;
        // Compared by reference. Setting the same state with a new error stores the error but does
        // not notify the observer.
        if (mState != newState) {
            mState = newState;
            notifyStateChange(context);
        }
    }

    protected void notifyStateChange(RegistrationRequestContext context) {
        mObserver.onStateChanged(this, context);
    }

    /**
     * Reads this channel's entry from the account's stored registration states.
     */
    protected IRegistrationChannelState getPersistedState() {
        return mAccountDataRef.get().getRegistrationState().get(getChannel());
    }

    public AbstractRegistrationChannel(Context context, SipPhoneAndroid sipPhoneAndroid,
            AccountData accountData, IRegistrationChannelObserver observer, String id) {
        mContextRef = new WeakReference<Context>(context);
        mSipPhoneAndroidRef = new WeakReference<SipPhoneAndroid>(sipPhoneAndroid);
        mAccountDataRef = new WeakReference<AccountData>(accountData);
        mObserver = observer;
        mId = id;
        // The inner adapter is the handler, so the thread calls back into this instance.
        // accountData must be non-null here, because getIdentifier is called on it.
        mRegistrationThread = new RegistrationActionThread(mRegistrationActionHandler, accountData.getIdentifier());
        mRegistrationThread.start();
    }

    // ****************************************
    // ********** Registration API ************
    // ****************************************

    public void create(RegistrationRequestContext context) {
        AccountsLog.d(TAG, "create() - " + getChannel().name() + " - " + context.getOrigin().getName());
        // A thread that has exited or been interrupted means Destroy was already processed, so the
        // request is dropped with a warning.
        if (!mRegistrationThread.isAlive() || mRegistrationThread.isInterrupted()) {
            AccountsLog.w(TAG, "create() - " + getChannel().name() + " channel is destroyed already");
            return;
        }
        mRegistrationThread.put(new RegistrationAction(ERegistrationAction.Create, context));
    }

    @Deprecated
    public void create() {
        // Deprecated variants like this one tag the request with an Undefined origin.
        create(new RegistrationRequestContext(EOrigin.Undefined));
    }

    public void register(RegistrationRequestContext context) {
        AccountsLog.d(TAG, "register() - " + getChannel().name() + " - " + context.getOrigin().getName());
        if (!mRegistrationThread.isAlive() || mRegistrationThread.isInterrupted()) {
            AccountsLog.w(TAG, "register() - " + getChannel().name() + " channel is destroyed already");
            return;
        }
        mRegistrationThread.put(new RegistrationAction(ERegistrationAction.Register, context));
    }

    @Deprecated
    public void register() {
        register(new RegistrationRequestContext(EOrigin.Undefined));
    }

    public void unregister(RegistrationRequestContext context) {
        AccountsLog.d(TAG, "unregister() - " + getChannel().name() + " - " + context.getOrigin().getName());
        if (!mRegistrationThread.isAlive() || mRegistrationThread.isInterrupted()) {
            AccountsLog.w(TAG, "unregister() - " + getChannel().name() + " channel is destroyed already");
            return;
        }
        mRegistrationThread.put(new RegistrationAction(ERegistrationAction.Unregister, context));
    }

    @Deprecated
    public void unregister() {
        unregister(new RegistrationRequestContext(EOrigin.Undefined));
    }

    public void delete(RegistrationRequestContext context) {
        AccountsLog.d(TAG, "delete() - " + getChannel().name() + " - " + context.getOrigin().getName());
        if (!mRegistrationThread.isAlive() || mRegistrationThread.isInterrupted()) {
            AccountsLog.w(TAG, "delete() - " + getChannel().name() + " channel is destroyed already");
            return;
        }
        mRegistrationThread.put(new RegistrationAction(ERegistrationAction.Delete, context));
    }

    @Deprecated
    public void delete() {
        delete(new RegistrationRequestContext(EOrigin.Undefined));
    }

    public void destroy(RegistrationRequestContext context) {
        AccountsLog.d(TAG, "destroy() - " + getChannel().name() + " - " + context.getOrigin().getName());
        if (!mRegistrationThread.isAlive() || mRegistrationThread.isInterrupted()) {
            AccountsLog.w(TAG, "destroy() - " + getChannel().name() + " channel is destroyed already");
            return;
        }
        // Destroy queues behind pending actions, although queued StateChange actions still run
        // before it.
        mRegistrationThread.put(new RegistrationAction(ERegistrationAction.Destroy, context));
        try {
            AccountData accountData = mAccountDataRef.get();
            String accountDataID = accountData == null ? "null" : accountData.getIdentifier();
            AccountsLog.d(TAG, "Waiting on join " + this.getClass().getSimpleName() + " " + accountDataID);
            // Waits at most 2000 ms for the thread to work through the queue and exit. If it is
            // still running then, destroy returns anyway.
            mRegistrationThread.join(2000);
            AccountsLog.d(TAG, "Joined " + this.getClass().getSimpleName() + " " + accountDataID);
        } catch (final InterruptedException ite) {
            // An interrupt ends the wait early and is only logged.
            AccountsLog.d(TAG, "Interrupted " + this.getClass().getSimpleName() + " ");
        }
    }

    @Deprecated
    public void destroy() {
        destroy(new RegistrationRequestContext(EOrigin.Undefined));
    }

    /**
     * Channel data; empty by default, subclasses may override.
     */
    public Map<ERegistrationChannelData, Object> getData() {
        // Returns a new empty EnumMap on each call, so callers can change it without affecting the
        // channel.
        return new EnumMap<ERegistrationChannelData, Object>(ERegistrationChannelData.class);
    }

}
