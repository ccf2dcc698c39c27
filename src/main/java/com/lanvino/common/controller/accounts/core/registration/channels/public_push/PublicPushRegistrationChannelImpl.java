/*
 * Manages one SIP account's record on a remote push server: creating it, subscribing it
 * (register), unsubscribing it and deleting it, each sent as a JSON POST through postJsonRequest.
 * The base class runs the action methods on its registration thread. External events are wrapped
 * by handleExternalEvent into StateChangeRegistrationAction items and later handled by
 * stateChangeAction. A server response may name a serving cluster URL that differs from the stored
 * one; handleServingUrlChange then stores it and recreates the account there, and
 * handlePostFailure reads the error bodies. The shared state is mState plus the account settings
 * ServingClusterUrl and PushAccountUUID, and isCreated depends on both. The setState override
 * arranges a retry after CreationFailed or RegistrationFailed.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.public_push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext;
import com.lanvino.common.controller.accounts.core.registration.actions.ERegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.actions.StateChangeRegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelError;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EIpVersionType;
import com.lanvino.common.controller.settings.branding.EPublicPushType;
import com.lanvino.common.controller.settings.branding.ESipTransportType;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.util.Base64;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Validator;
import com.rendator.sdk.android.SipPhoneAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PublicPushRegistrationChannelImpl extends AbstractRegistrationChannel {

    private static final String TAG = "PublicPushRegistrationChannelImpl";
    /**
     * Bundle key and values for external events. handleExternalEvent reads the event name under
     * this key and copies it into the map that stateChangeAction reads later on the registration
     * thread.
     */
    public static final String PUSH_EVENT_KEY = "event";
    public static final String PUSH_SERVICE_ERROR = "serviceError";
    public static final String PUSH_SUBSCRIPTION_STATUS = "subscriptionStatus";
    public static final String PUSH_FORCE_SUBSCRIBE = "forceSubscribe";

    /**
     * Keys of a serviceError event. handleExternalEvent copies each one and uses an empty string
     * when the key is absent.
     */
    public static final String PUSH_SERVICE_ERROR_CODE_KEY = "errorCode";
    public static final String PUSH_SERVICE_ERROR_TEXT_KEY = "errorText";
    public static final String PUSH_SERVICE_ERROR_CONTEXT_KEY = "errorContext";

    /**
     * Keys of a subscriptionStatus event. stateChangeAction parses the code and builds its log and
     * error text as "text [code]".
     */
    public static final String PUSH_SUBSCRIPTION_STATUS_CODE_KEY = "statusCode";
    public static final String PUSH_SUBSCRIPTION_STATUS_TEXT_KEY = "statusText";

    /**
     * Delay of the single-shot timer that retries a failed subscription when a network is present
     * at the time of failure.
     */
    private static final int SUBSCRIBE_RETRY_DELAY_MS = 300000; //5 minutes
    /**
     * Upper bound on POST attempts in postJsonRequest. Only an exception while a CREATE or
     * SUBSCRIBE response is being parsed leads to a second attempt; other failures return at once.
     */
    private static final int MAX_ATTEMPTS = 2;
    /**
     * Base backoff. postJsonRequest adds 0 to 999 ms of jitter and doubles the value after each
     * sleep. For example, a jitter of 437 gives a 2437 ms sleep before attempt 2.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * One Random is shared by all instances and is used only for the backoff jitter.
     */
    private static final Random RANDOM = new Random();

    /**
     * Global settings this channel reports through getGlobalSettings. The same shared EnumSet
     * instance is returned on every call.
     */
    public static final Set<ESetting> GlobalSettings = EnumSet.of(ESetting.GcmRegistrationId,
            ESetting.PushServerKey,
            ESetting.PushServerSecret,
            ESetting.PushServerUrl,
            ESetting.EnableTcpTlsTransport,
            ESetting.ProvisioningAutoLogin,
            ESetting.CallBlockingUnknownEnabled,
            ESetting.CallBlockingFeature,
            ESetting.CallBlockingList);

    /**
     * Push token taken from the GcmRegistrationId setting. It is read in the constructor and again
     * at the start of every createAction. While it is empty, every postJsonRequest returns 400
     * without contacting the server.
     */
    private String mPushToken;
    /**
     * Instance id from the SIP phone, sent in every subscribe request.
     */
    private String mInstanceId;
    private String mApplicationId;
    /**
     * Value passed as authorization to every PublicPushUtils.post call. It is computed only in the
     * constructor, so later changes to the push server key or secret are not reflected.
     */
    private String mAuthorization;
    /**
     * Pending subscribe retry timer. It is null when no retry is scheduled.
     */
    private Timer mSubscribeRetryTimer;
    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * Subscription to network events, created by setState when a failure happens with no active
     * network. It is disposed and replaced each time that happens again.
     */
    private Disposable networkDisposable;
    /**
     * Set while registerAction runs its nested retry after code 1005. This limits the retry to one
     * level, so a second 1005 does not recurse again.
     */
    private boolean mRegisterRetryInProgress;


    /**
     * Selects which JSON object postJsonRequest and handlePostFailure read from the response. It
     * also decides whether the stored serving cluster URL or the configured push server URL is
     * targeted.
     */
    private enum EPostJsonOperations {SUBSCRIBE, UNSUBSCRIBE, CREATE, DELETE, TEST}

    public PublicPushRegistrationChannelImpl(
            Context context,
            SipPhoneAndroid phone,
            AccountData accountData,
            IRegistrationChannelObserver observer,
            String locName) {
        super(context, phone, accountData, observer, locName);

        // Empty if no token has been stored yet. createAction reads it again before each create.
        mPushToken = Settings.get(context).getStr(ESetting.GcmRegistrationId);
        mInstanceId = phone.getInstanceId();
        mApplicationId = context.getPackageName();
        // The push server key and secret, joined by ":" and Base64-encoded from their bytes.
        mAuthorization = Base64.encodeBytes((Settings.get(mContextRef.get()).getStr(ESetting.PushServerKey)
                + ":"
                + Settings.get(mContextRef.get()).getStr(ESetting.PushServerSecret)).getBytes());

        IRegistrationChannelState persistedState = getPersistedState();
        // Default for an account with no persisted state, so the first register performs a create.
        mState = EPublicPushRegistrationState.Deleted;

        if (persistedState != null) {
            AccountsLog.d(TAG, "Persisted state = " + persistedState.getName());
            // Transitional or failed states are mapped back to a stable state: CreationFailed
            // becomes Deleted, Registering becomes Created and Unregistering becomes Registered.
            // Any other persisted state is used as is.
            if (persistedState == EPublicPushRegistrationState.CreationFailed) {
                mState = EPublicPushRegistrationState.Deleted;
            } else if (persistedState == EPublicPushRegistrationState.Registering) {
                mState = EPublicPushRegistrationState.Created;
            } else if (persistedState == EPublicPushRegistrationState.Unregistering) {
                mState = EPublicPushRegistrationState.Registered;
            } else {
                mState = persistedState;
            }
        }
        // setState uses this receiver to decide between waiting for a network and starting the
        // retry timer.
        mNetworkStateReceiver = BriaGraph.INSTANCE.getNetworkStateReceiver();
    }

    @Override
    public ERegistrationChannel getChannel() {
        return ERegistrationChannel.PublicPush;
    }

    // ////////////////////////////////////////////////////////////////////////
    // AbstractRegistrationChannel ///////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public Set<EAccountSetting> getAccountSettings() {
        // Account settings this channel depends on, returned as a new EnumSet on each call.
        return EnumSet.of(EAccountSetting.UserName,
                EAccountSetting.Domain,
                EAccountSetting.Password,
                EAccountSetting.VerifyTlsCert,
                EAccountSetting.OutProxy,
                EAccountSetting.PushUsesSingleInstance,
                EAccountSetting.PublicPushAutoSend180,
                EAccountSetting.PublicPushDisableHashToken,
                EAccountSetting.PublicPushDisableOverrideDomain,
                EAccountSetting.PublicPushInsertRInstance,
                EAccountSetting.NatEmulation,
                EAccountSetting.SipProxy,
                EAccountSetting.IpVersionTypeWifi,
                EAccountSetting.IpVersionTypeMobile,
                EAccountSetting.SipTransport,
                EAccountSetting.AllowIncomingCalls
        );
    }

    @Override
    public Set<ESetting> getGlobalSettings() {
        return GlobalSettings;
    }

    /**
     * Runs on the caller's thread and only queues work. The Bundle values are copied into a plain
     * map, so the queued StateChangeRegistrationAction no longer needs the Bundle. An unknown or
     * missing event name is only logged.
     */
    @Override
    public void handleExternalEvent(RegistrationRequestContext requestContext, Bundle data) {
        String event = data.getString(PUSH_EVENT_KEY);
        if (PUSH_SERVICE_ERROR.equals(event)) {
            Map<String, Object> newData = new HashMap<>();
            newData.put(PUSH_EVENT_KEY, PUSH_SERVICE_ERROR);
            newData.put(PUSH_SERVICE_ERROR_CODE_KEY, data.getString(PUSH_SERVICE_ERROR_CODE_KEY, ""));
            newData.put(PUSH_SERVICE_ERROR_TEXT_KEY, data.getString(PUSH_SERVICE_ERROR_TEXT_KEY, ""));
            newData.put(PUSH_SERVICE_ERROR_CONTEXT_KEY, data.getString(PUSH_SERVICE_ERROR_CONTEXT_KEY, ""));
            // Queued rather than handled inline, so state changes happen in order with the other
            // registration actions.
            mRegistrationThread.put(new StateChangeRegistrationAction(newData, requestContext));
        } else if (PUSH_SUBSCRIPTION_STATUS.equals(event)) {
            Map<String, Object> newData = new HashMap<>();
            newData.put(PUSH_EVENT_KEY, PUSH_SUBSCRIPTION_STATUS);
            newData.put(PUSH_SUBSCRIPTION_STATUS_CODE_KEY, data.getString(PUSH_SUBSCRIPTION_STATUS_CODE_KEY, ""));
            newData.put(PUSH_SUBSCRIPTION_STATUS_TEXT_KEY, data.getString(PUSH_SUBSCRIPTION_STATUS_TEXT_KEY, ""));
            mRegistrationThread.put(new StateChangeRegistrationAction(newData, requestContext));
        } else if (PUSH_FORCE_SUBSCRIBE.equals(event)) {
            Map<String, Object> newData = new HashMap<>();
            newData.put(PUSH_EVENT_KEY, PUSH_FORCE_SUBSCRIBE);
            mRegistrationThread.put(new StateChangeRegistrationAction(newData, requestContext));
        } else {
            AccountsLog.w(TAG, "handleExternalEvent - unhandled event: " + data.toString());
        }
    }

    @Override
    protected void createAction(RegistrationAction action) {
        AccountsLog.d(TAG, "createAction - state: " + mState.getName());
        // The token is refreshed here so that a token stored after construction is used by this
        // create and by later subscribes.
        mPushToken = Settings.get(mContextRef.get()).getStr(ESetting.GcmRegistrationId);
        if (!isCreated()) {
            // validate PUSH specific settings
            int validationErrorId = validatePushSettings();
            if (validationErrorId == -1) {
                AccountsLog.d(TAG, "createAction - creating push account on the server (CREATE)");
                // PushAccountUUID is stored in the account before the create request is built from
                // that account.
                mAccountDataRef.get().set(EAccountSetting.PushAccountUUID, PublicPushUtils.getAccountUUID(mAccountDataRef.get()));
                int postJsonRes = postJsonRequest(PublicPushUtils.buildJsonCreateRequest(mAccountDataRef.get(), mApplicationId, Settings.get(mContextRef.get()), mContextRef.get()),
                        mAccountDataRef.get(),
                        EPostJsonOperations.CREATE,
                        action.getRequestContext());
                // Only exactly 200 counts as success. On success, postJsonRequest may already have
                // stored a serving cluster URL, and isCreated needs that URL.
                if (postJsonRes == 200) {
                    AccountsLog.d(TAG, "createAction - success");
                    setState(EPublicPushRegistrationState.Created, null, action.getRequestContext());// success
                } else {
                    AccountsLog.d(TAG, "createAction - failure, code: " + postJsonRes);
                    // Clearing the serving cluster URL keeps isCreated false, so the next create
                    // or register starts from scratch.
                    mAccountDataRef.get().set(EAccountSetting.ServingClusterUrl, "");
                    setState(EPublicPushRegistrationState.CreationFailed,
                            new RegistrationChannelError(getChannel(), postJsonRes, PublicPushUtils.getErrorString(postJsonRes)),
                            action.getRequestContext());
                }
            } else {
                // A validation failure never contacts the server. The error carries code -1 and
                // the localized message.
                final String errorStr = LocalString.getExtStr(mContextRef.get(), validationErrorId);
                AccountsLog.d(TAG, "createAction - validation failure: " + errorStr);
                mAccountDataRef.get().set(EAccountSetting.ServingClusterUrl, "");
                setState(EPublicPushRegistrationState.CreationFailed,
                        new RegistrationChannelError(getChannel(), -1, errorStr),
                        action.getRequestContext());
            }
        } else {
            // No request is sent. Observers are notified of the current state again.
            AccountsLog.d(TAG, "createAction - push account is already created on the server");
            notifyStateChange(action.getRequestContext());
        }
    }

    @Override
    protected void deleteAction(RegistrationAction action) {
        AccountsLog.d(TAG, "deleteAction - state: " + mState.getName());
        // The second argument is true when the account does not use a single push instance.
        String jsonStr = PublicPushUtils.buildJsonDeleteRequest(mAccountDataRef.get(),
                !mAccountDataRef.get().getBool(EAccountSetting.PushUsesSingleInstance));
        AccountsLog.d(TAG, "deleteAction - deleting push account from the server (DELETE)");
        // For DELETE, postJsonRequest targets the stored serving cluster URL when it parses as a
        // URL, otherwise the configured push server URL.
        int postJsonRes = postJsonRequest(jsonStr, mAccountDataRef.get(), EPostJsonOperations.DELETE, action.getRequestContext());
        // don't care about result here, in case of server failure the state is set to Deleted anyway
        setState(EPublicPushRegistrationState.Deleted, null, action.getRequestContext());
        // The serving cluster URL and the UUID are cleared whatever the result. A later create or
        // register therefore computes the UUID again through getAccountUUID.
        mAccountDataRef.get().set(EAccountSetting.ServingClusterUrl, "");
        mAccountDataRef.get().set(EAccountSetting.PushAccountUUID, "");
        if (postJsonRes == 200) {
            AccountsLog.d(TAG, "deleteAction - success");
        } else {
            AccountsLog.d(TAG, "deleteAction - failure, code: " + postJsonRes);
        }
    }

    @Override
    protected void registerAction(RegistrationAction action) {
        AccountsLog.d(TAG, "registerAction - state: " + mState.getName());
        // The create runs inline, not queued, so the second isCreated check below sees its outcome
        // within this same call.
        if (!isCreated()) {
            // not yet created, then create first
            createAction(new RegistrationAction(ERegistrationAction.Create, action.getRequestContext()));
        }
        if (isCreated()) {
            AccountsLog.d(TAG, "registerAction - registering push account (SUBSCRIBE)");
            // now subscribe
            if (TextUtils.isEmpty(mAccountDataRef.get().getStr(EAccountSetting.PushAccountUUID))) {
                mAccountDataRef.get().set(EAccountSetting.PushAccountUUID, PublicPushUtils.getAccountUUID(mAccountDataRef.get()));
            }
            // Registering is set before the blocking POST, so observers see that a subscribe is in
            // progress.
            setState(EPublicPushRegistrationState.Registering, null, action.getRequestContext());
            final int postJsonRes = postJsonRequest(
                    PublicPushUtils.buildJsonSubscribeRequest(
                            mAccountDataRef.get(),
                            mInstanceId,
                            mApplicationId,
                            mPushToken,
                            Settings.get(mContextRef.get()).getBool(ESetting.EnableTcpTlsTransport),
                            getTransportType(mAccountDataRef.get()),
                            !mAccountDataRef.get().getBool(EAccountSetting.VerifyTlsCert)),
                    mAccountDataRef.get(),
                    EPostJsonOperations.SUBSCRIBE,
                    action.getRequestContext());
            boolean success = postJsonRes == 200;
            if (success) {
                AccountsLog.d(TAG, "registerAction - success");
                setState(EPublicPushRegistrationState.Registered, null, action.getRequestContext()); // success
            } else {
                AccountsLog.d(TAG, "registerAction - failure, code: " + postJsonRes);
                // Setting RegistrationFailed also makes setState schedule a retry: either a
                // network observer or the 5-minute timer.
                setState(EPublicPushRegistrationState.RegistrationFailed,
                        new RegistrationChannelError(getChannel(), postJsonRes, PublicPushUtils.getErrorString(postJsonRes)),
                        action.getRequestContext()); // error
                // For code 1005 the cluster URL is cleared, which makes isCreated false, so
                // createAction really recreates the account. registerAction then runs once more.
                // If the nested call also gets 1005, the flag stops a third attempt and the state
                // stays RegistrationFailed. The finally block resets the flag even if the nested
                // call throws.
                if (postJsonRes == 1005 && !mRegisterRetryInProgress) {
                    // Clear the serving cluster, re-create the account and retry the registration
                    mAccountDataRef.get().set(EAccountSetting.ServingClusterUrl, "");
                    AccountsLog.d(TAG, "registerAction - retrying account creation");
                    createAction(new RegistrationAction(ERegistrationAction.Create, action.getRequestContext()));
                    AccountsLog.d(TAG, "registerAction - retrying registration");
                    mRegisterRetryInProgress = true;
                    try {
                        registerAction(new RegistrationAction(ERegistrationAction.Register, action.getRequestContext()));
                    } finally {
                        mRegisterRetryInProgress = false;
                    }
                }
            }
        }
    }

    @Override
    protected void unregisterAction(RegistrationAction action) {
        AccountsLog.d(TAG, "unregisterAction - state: " + mState.getName());
        // Only acts when the generic state is Registered or the channel is in RegistrationFailed
        // or RegisteredServerError. In any other state the call does nothing.
        if (getState().getState() == ERegistrationState.Registered || getState() == EPublicPushRegistrationState.RegistrationFailed || getState() == EPublicPushRegistrationState.RegisteredServerError) {
            // Kept so that a failed unsubscribe can put the channel back into the state it had
            // before Unregistering.
            EPublicPushRegistrationState tmpRegState = (EPublicPushRegistrationState) getState(); // remember state, restore if failure
            setState(EPublicPushRegistrationState.Unregistering, null, action.getRequestContext());
            AccountsLog.d(TAG, "unregisterAction - unregistering push account (UNSUBSCRIBE)");
            // In SingleTakeover push mode a network-deregistered request is sent instead of an
            // unsubscribe. Both go through the UNSUBSCRIBE operation, so both target the stored
            // serving cluster URL.
            final int postJsonRes = postJsonRequest(
                    mAccountDataRef.get().getEnum(EAccountSetting.PublicPushMode, EPublicPushType.class) == EPublicPushType.SingleTakeover ?
                            PublicPushUtils.buildJsonNetworkDeregisteredRequest(mAccountDataRef.get()) :
                            PublicPushUtils.buildJsonUnsubscribeRequest(mAccountDataRef.get()),
                    mAccountDataRef.get(), EPostJsonOperations.UNSUBSCRIBE, action.getRequestContext());
            boolean success = postJsonRes == 200;
            setState(EPublicPushRegistrationState.Unregistered,
                    success ? null : new RegistrationChannelError(getChannel(), postJsonRes, PublicPushUtils.getErrorString(postJsonRes)), action.getRequestContext());
            if (success) {
                AccountsLog.d(TAG, "unregisterAction - success");
                setState(EPublicPushRegistrationState.Unregistered, null, action.getRequestContext()); // success
            } else {
                AccountsLog.d(TAG, "unregisterAction - failure, code: " + postJsonRes);
                // On failure the remembered state is restored together with the error, so a later
                // unregister can try again.
                setState(tmpRegState,
                        new RegistrationChannelError(getChannel(), postJsonRes, PublicPushUtils.getErrorString(postJsonRes)),
                        action.getRequestContext()); // error
                // After code 1005 only the account is recreated. The unsubscribe itself is not
                // repeated.
                if (postJsonRes == 1005) {
                    // Clear the serving cluster and re-create the account
                    mAccountDataRef.get().set(EAccountSetting.ServingClusterUrl, "");
                    AccountsLog.d(TAG, "unregisterAction - retrying account creation");
                    createAction(new RegistrationAction(ERegistrationAction.Create, action.getRequestContext()));
                }
            }
        }
    }

    @Override
    protected void stateChangeAction(RegistrationAction action) {
        // Every action routed here is expected to be a StateChangeRegistrationAction built by
        // handleExternalEvent.
        Map<String, Object> data = ((StateChangeRegistrationAction) action).getData();
        String event = (String) data.get(PUSH_EVENT_KEY);
        if (PUSH_SUBSCRIPTION_STATUS.equals(event)) {
            String statusCode = (String) data.get(PUSH_SUBSCRIPTION_STATUS_CODE_KEY);
            String statusText = (String) data.get(PUSH_SUBSCRIPTION_STATUS_TEXT_KEY);

            String logText = statusText + " [" + statusCode + "]";

            AccountsLog.d(TAG, "stateChangeAction - " + event + ": " + logText);
            // A missing or non-numeric code becomes -1. For example, a statusCode of "abc" gives
            // -1, and the state then becomes RegisteredServerError with code -1.
            int statusCodeInt = -1;
            if (statusCode != null) {
                try {
                    statusCodeInt = Integer.parseInt(statusCode);
                } catch (NumberFormatException e) {
                    //no op
                }
            }
            // Only a parsed 200 marks the channel Registered. Any other value records
            // RegisteredServerError along with the server's text.
            if(statusCodeInt == 200) {
                setState(EPublicPushRegistrationState.Registered, null, action.getRequestContext());    // success
            } else {
                setState(EPublicPushRegistrationState.RegisteredServerError, new RegistrationChannelError(getChannel(), statusCodeInt, logText), action.getRequestContext());    // error
            }
        } else if (PUSH_SERVICE_ERROR.equals(event)) {
            String errorCode = (String) data.get(PUSH_SERVICE_ERROR_CODE_KEY);
            String errorText = (String) data.get(PUSH_SERVICE_ERROR_TEXT_KEY);
            String errorContext = (String) data.get(PUSH_SERVICE_ERROR_CONTEXT_KEY);
            String logText = errorText + " [" + errorCode + "] " + errorContext;

            AccountsLog.d(TAG, "stateChangeAction - " + event + ": " + logText);
            int errorCodeInt = -1;
            if (errorCode != null) {
                try {
                    errorCodeInt = Integer.parseInt(errorCode);
                } catch (NumberFormatException e) {
                    //no op
                }
            }
            // Only error code 3001 changes state. RegistrationFailedServerError makes isCreated
            // false, so the next register recreates the account first. All other codes are only
            // logged.
            if (errorCodeInt == 3001) {
                setState(EPublicPushRegistrationState.RegistrationFailedServerError, new RegistrationChannelError(getChannel(), errorCodeInt, logText), action.getRequestContext());
            } else {
                AccountsLog.w(TAG, "stateChangeAction - ignored event! " + event + ": " + logText);
            }
        } else if (PUSH_FORCE_SUBSCRIBE.equals(event)) {
            AccountsLog.d(TAG, "stateChangeAction - executing force subscribe");
            // Runs registerAction directly on the registration thread, including its create-first
            // step and the 1005 retry.
            registerAction(new RegistrationAction(ERegistrationAction.Register, action.getRequestContext()));
        }
    }

    // /////////////////////////////////////////////////////////////////////
    // Helpers //////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////
    private boolean isCreated() {
        // Both a suitable state and a stored serving cluster URL are required. For example, a
        // Registered channel whose cluster URL has been cleared counts as not created, so
        // registerAction creates again.
        return getState() != EPublicPushRegistrationState.Deleted && getState() != EPublicPushRegistrationState.CreationFailed && getState() != EPublicPushRegistrationState.RegistrationFailedServerError
                && !TextUtils.isEmpty(mAccountDataRef.get().getStr(EAccountSetting.ServingClusterUrl));
    }

    /**
     * Returns the generated test id when the server accepts the test request, otherwise null. The
     * request always goes to the configured push server URL. After code 1005 the account is
     * recreated, and the same JSON with the same test id is posted once more.
     */
    public String initiatePushTest(AccountData accountData, RegistrationRequestContext context) {
        String pushTestId = PublicPushUtils.getTestPushID();
        String jsonRequest = PublicPushUtils.buildJsonTestObject(accountData, mApplicationId, mPushToken, pushTestId);

        int testPushResponse = postJsonRequest(jsonRequest, accountData, EPostJsonOperations.TEST, context);
        if (testPushResponse == 200) {
            AccountsLog.d(TAG, "initiatePushTest - success");
            return pushTestId; // success
        } else {
            AccountsLog.d(TAG, "initiatePushTest - failure, code: " + testPushResponse);
            if (testPushResponse == 1005) {
                // Clear the serving cluster, re-create the account and retry the test
                accountData.set(EAccountSetting.ServingClusterUrl, "");
                AccountsLog.d(TAG, "initiatePushTest - retrying account creation");
                createAction(new RegistrationAction(ERegistrationAction.Create, context));
                AccountsLog.d(TAG, "initiatePushTest - retrying test");
                int retestPushResponse = postJsonRequest(jsonRequest, accountData, EPostJsonOperations.TEST, context);
                if (retestPushResponse == 200) {
                    return pushTestId; // success
                }
            }
        }
        return null; // failure
    }

    /**
     * Posts JSON request to the server.
     *
     * @param jsonRequest    - JSON object to be posted to the server
     * @param accountData    - account data object specifying the push account
     * @param postRequestEnum - request type
     * @return int - response error code, 200 means OK
     */
    private int postJsonRequest(String jsonRequest, AccountData accountData, EPostJsonOperations postRequestEnum, RegistrationRequestContext requestContext) {
        // The default result is 400. The early returns below give 400 without any network call.
        boolean success = true;
        int errCode = 400;
        // Without a push token nothing is sent, whatever the operation.
        if (TextUtils.isEmpty(mPushToken)) {
            AccountsLog.e(TAG, "postJsonRequest - push token is null or empty");
            return errCode;
        }

        // The configured push server URL is required even for operations that then use the stored
        // serving cluster URL.
        String brandPushServerUrl = Settings.get(mContextRef.get()).getStr(ESetting.PushServerUrl);
        if (TextUtils.isEmpty(brandPushServerUrl)) {
            AccountsLog.e(TAG, "postJsonRequest - push server url not configured");
            return errCode;
        }

        String serverUrl = brandPushServerUrl;
        // DELETE and UNSUBSCRIBE go to the stored serving cluster URL if it parses as a URL.
        // Otherwise they go to the configured server URL, which is then stored as the cluster URL.
        // CREATE, SUBSCRIBE and TEST always go to the configured server URL.
        if (postRequestEnum == EPostJsonOperations.DELETE || postRequestEnum == EPostJsonOperations.UNSUBSCRIBE) {
            String servingClusterUrl = accountData.getStr(EAccountSetting.ServingClusterUrl);
            try {
                new URL(servingClusterUrl);
            } catch (MalformedURLException e) {
                servingClusterUrl = "";
            }
            if(TextUtils.isEmpty(servingClusterUrl)) {
                accountData.set(EAccountSetting.ServingClusterUrl, serverUrl);
            } else {
                serverUrl = servingClusterUrl;
            }
            AccountsLog.d(TAG, "Using current serving URL = " + serverUrl);
        }

        // The jitter is chosen once per call. Only the doubling changes the delay between
        // attempts.
        long backoffMilliSec = BACKOFF_MILLI_SECONDS + RANDOM.nextInt(1000);
        // The loop has no exit condition of its own. It ends through the break statements once
        // success is reached, a failure is not retryable, MAX_ATTEMPTS is reached, or the sleep is
        // interrupted.
        for (int attempt = 1; ; ++attempt) {
            AccountsLog.d(TAG, "postJsonRequest - attempt #" + attempt + " to " + postRequestEnum.name() + " account: " + accountData.getStr(EAccountSetting.AccountName));
            PublicPushUtils.PostResponse res = PublicPushUtils.post(serverUrl, mAuthorization, jsonRequest, Settings.get(mContextRef.get()));
            AccountsLog.d(TAG, "postJsonRequest - result = " + res.responseCode + ": " + res.response);
            boolean tryBackoff = false;
            // Any HTTP code other than 200 is final for this call. The result is the server error
            // code that handlePostFailure extracts, or 400.
            if (res.responseCode != 200) {
                success = false;
                errCode = handlePostFailure(res.response, postRequestEnum, accountData, requestContext);
            } else if (postRequestEnum == EPostJsonOperations.CREATE || postRequestEnum == EPostJsonOperations.SUBSCRIBE) {
                try {
                    JSONObject jsonResponse = new JSONObject(res.response);
                    JSONObject accountRequest;
                    if (postRequestEnum == EPostJsonOperations.CREATE) {
                        accountRequest = jsonResponse.optJSONObject("accountRequest");
                    } else {
                        accountRequest = jsonResponse.optJSONObject("publicPushRequest");
                    }
                    // A 200 body without the expected object is handled like an HTTP failure.
                    if (accountRequest == null) {
                        success = false;
                        errCode = handlePostFailure(res.response, postRequestEnum, accountData, requestContext);
                    } else {
                        boolean servingUrlHasChanged = false;
                        // A non-zero errorCode inside a 200 body is a failure. The flag set here
                        // only marks that the failure path was taken, so the serving URL check
                        // below is skipped.
                        if (accountRequest.has("errorCode")) {
                            int errorCode = Integer.parseInt(accountRequest.getString("errorCode"));
                            if (errorCode != 0) {
                                AccountsLog.d(TAG, "postJsonRequest - errorCode != 0 in serer response");
                                success = false;
                                errCode = handlePostFailure(res.response, postRequestEnum, accountData, requestContext);
                                servingUrlHasChanged = true;
                            }
                        }
                        // A non-empty serving URL in the response that differs from the stored one
                        // triggers handleServingUrlChange, and its result becomes the return
                        // value. For example, with no stored URL the new URL is stored,
                        // handleServingUrlChange returns 200, and the call reports 200.
                        if (!servingUrlHasChanged && accountRequest.has("servingClusterURL")) {
                            String servingClusterUrl = accountRequest.getString("servingClusterURL");
                            String currentServingUrl = accountData.getStr(EAccountSetting.ServingClusterUrl);

                            AccountsLog.d(TAG, "postJsonRequest - serving URL in response = " + servingClusterUrl + ", currentServingUrl = " + currentServingUrl);

                            if (!TextUtils.isEmpty(servingClusterUrl) && !servingClusterUrl.equals(currentServingUrl)) {
                                success = false;
                                errCode = handleServingUrlChange(currentServingUrl, servingClusterUrl, postRequestEnum, accountData, requestContext);
                            } else {
                                success = true;
                                errCode = 200;
                                AccountsLog.d(TAG, "postJsonRequest - success");
                            }
                        } else if (!servingUrlHasChanged) {
                            success = true;
                            errCode = 200;
                            AccountsLog.d(TAG, "postJsonRequest - success");
                        }
                    }
                } catch (Exception e) {
                    success = false;
                    tryBackoff = true;
                    errCode = 400;
                    AccountsLog.e(TAG, "postJsonRequest - exception while handling response: " + e.toString());
                }
            } else {
                success = true;
                errCode = 200;
                AccountsLog.d(TAG, "postJsonRequest - success");
            }

            // A failure without tryBackoff ends the loop at once and returns the code computed
            // above.
            if (success || !tryBackoff) {
                break;
            } else {
                AccountsLog.e(TAG, "postJsonRequest - failed to " + postRequestEnum.name()
                        + " account: " + accountData.getStr(EAccountSetting.AccountName)
                        + " , on attempt " + attempt + "/" + MAX_ATTEMPTS);
                // With MAX_ATTEMPTS at 2, at most one sleep happens and the doubling only affects
                // a later attempt that never comes.
                if (attempt == MAX_ATTEMPTS) {
                    AccountsLog.e(TAG, "postJsonRequest - failure");
                    break;
                } else {
                    try {
                        Thread.sleep(backoffMilliSec);
                        backoffMilliSec *= 2;
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored so the caller can still see it. The last
                        // computed code, 400, is returned.
                        Thread.currentThread().interrupt();
                        AccountsLog.e(TAG, "postJsonRequest - interrupted");
                        AccountsLog.e(TAG, "postJsonRequest - failure");
                        break;
                    }
                }
            }
        }
        return errCode;
    }

    /**
     * Turns a failed response body into a numeric error code and, for CREATE or SUBSCRIBE, repairs
     * the serving cluster state. An empty body, unparsable JSON, or any missing errorCode,
     * errorText or errorContext field gives 400.
     */
    private int handlePostFailure(String response, EPostJsonOperations postRequest, AccountData accountData, RegistrationRequestContext requestContext) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONObject jsonErrorResponse = null;
                // The error object is looked up under the name used by each operation. TEST has no
                // specific name and relies only on the PushRequestError fallback.
                if (postRequest == EPostJsonOperations.CREATE) {
                    AccountsLog.d(TAG, "updateAccount failure");
                    jsonErrorResponse = jsonResponse.optJSONObject("accountRequest");
                } else if (postRequest == EPostJsonOperations.DELETE) {
                    AccountsLog.d(TAG, "deleteAccount failure");
                    jsonErrorResponse = jsonResponse.optJSONObject("accountRequest");
                } else if (postRequest == EPostJsonOperations.SUBSCRIBE) {
                    AccountsLog.d(TAG, "subscribe failure");
                    jsonErrorResponse = jsonResponse.optJSONObject("publicPushRequest");
                } else if (postRequest == EPostJsonOperations.UNSUBSCRIBE) {
                    AccountsLog.d(TAG, "unsubscribe failure");
                    jsonErrorResponse = jsonResponse.optJSONObject("publicPushRequest");
                }

                // Fallback error object, used when the operation-specific one is absent.
                if (jsonErrorResponse == null) {
                    jsonErrorResponse = jsonResponse.optJSONObject("PushRequestError");
                }

                if (jsonErrorResponse != null) {
                    // getString throws when a field is missing. The catch below then turns that
                    // into 400.
                    String errorCode = jsonErrorResponse.getString("errorCode");
                    AccountsLog.d(TAG, "handlePostFailure - error code = " + errorCode + " msg = " + jsonErrorResponse.getString("errorText") + " error context = " + jsonErrorResponse.getString("errorContext"));
                    int errCode = Integer.parseInt(errorCode);
                    String currentServingUrl = accountData.getStr(EAccountSetting.ServingClusterUrl);

                    // Only CREATE and SUBSCRIBE failures change the serving cluster. DELETE and
                    // UNSUBSCRIBE failures just return the parsed code.
                    if (postRequest == EPostJsonOperations.CREATE || postRequest == EPostJsonOperations.SUBSCRIBE) {
                        if (jsonErrorResponse.has("servingClusterURL")) {
                            String servingClusterUrl = jsonErrorResponse.getString("servingClusterURL");

                            AccountsLog.d(TAG, "Serving URL in response = " + servingClusterUrl);

                            // An empty serving URL in the error makes deleteAction run inline.
                            // That sends its own DELETE through postJsonRequest and ends in
                            // Deleted with the cluster URL and UUID cleared.
                            if (TextUtils.isEmpty(servingClusterUrl)) {
                                // serving URL is empty, delete the account
                                final RegistrationAction deleteRegAction = new RegistrationAction(ERegistrationAction.Delete, requestContext);
                                deleteAction(deleteRegAction);
                            } else if (!TextUtils.isEmpty(servingClusterUrl) && !servingClusterUrl.equals(currentServingUrl)) {
                                // A different serving URL hands over to handleServingUrlChange,
                                // and its result replaces the parsed error code.
                                errCode = handleServingUrlChange(currentServingUrl, servingClusterUrl, postRequest, accountData, requestContext);
                            }
                        } else if (!TextUtils.isEmpty(currentServingUrl)) {
                            final RegistrationAction deleteRegAction = new RegistrationAction(ERegistrationAction.Delete, requestContext);
                            deleteAction(deleteRegAction);
                        }
                    }
                    return errCode;
                }
            } catch (Exception e) {
                AccountsLog.e(TAG, "handlePostFailure - exception: " + e.toString());
            }
        }
        return 400;
    }

    /**
     * Stores the new serving cluster URL first. If none was stored before, it returns 200 at once,
     * since that simply records the first assignment. Otherwise it moves the account: a delete on
     * the old cluster when isCreated holds, then a create on the new one and, for SUBSCRIBE, a
     * subscribe. Each is a single direct post with no retry loop.
     */
    private int handleServingUrlChange(String currentServingUrl, String newServingUrl, EPostJsonOperations postRequest, AccountData accountData, RegistrationRequestContext requestContext) {
        AccountsLog.d(TAG, "handleServingUrlChange");
        accountData.set(EAccountSetting.ServingClusterUrl, newServingUrl);

        if (TextUtils.isEmpty(currentServingUrl)) {
            AccountsLog.d(TAG, "handleServingUrlChange - current serving URL is empty, no action needed");
        } else {
            AccountsLog.d(TAG, "handleServingUrlChange - current serving URL is different from response");

            final boolean pushSingleInstance = accountData.getBool(EAccountSetting.PushUsesSingleInstance);

            if (isCreated()) {
                AccountsLog.d(TAG, "handleServingUrlChange - deleting account form current serving cluster");
                String jsonRequest = PublicPushUtils.buildJsonDeleteRequest(accountData, !pushSingleInstance);

                // The delete result is only logged when the code is -1. The move continues in
                // every case.
                PublicPushUtils.PostResponse res = PublicPushUtils.post(currentServingUrl, mAuthorization, jsonRequest, Settings.get(mContextRef.get()));
                if (res.responseCode == -1) {
                    AccountsLog.w(TAG, "handleServingUrlChange - could not delete account form old serving cluster, code: " + res.responseCode);
                }
            }

            AccountsLog.d(TAG, "handleServingUrlChange - creating account on new serving cluster");

            String jsonRequest = PublicPushUtils.buildJsonCreateRequest(accountData, mApplicationId, Settings.get(mContextRef.get()), mContextRef.get());
            PublicPushUtils.PostResponse res = PublicPushUtils.post(newServingUrl, mAuthorization, jsonRequest, Settings.get(mContextRef.get()));
            // A failed create on the new cluster clears the stored URL. The current state is set
            // again with the error attached, and 400 is returned.
            if (res.responseCode != 200) {
                accountData.set(EAccountSetting.ServingClusterUrl, "");
                setState(getState(), new RegistrationChannelError(getChannel(), res.responseCode, PublicPushUtils.getErrorString(res.responseCode)), requestContext);
                return 400;
            }
            // For CREATE the move ends after the create. A SUBSCRIBE is repeated on the new
            // cluster, and any non-200 code from it is returned as is.
            if (postRequest == EPostJsonOperations.SUBSCRIBE) {
                AccountsLog.d(TAG, "handleServingUrlChange - subscribing to new serving cluster");
                jsonRequest = PublicPushUtils.buildJsonSubscribeRequest(mAccountDataRef.get(),
                        mInstanceId,
                        mApplicationId,
                        mPushToken,
                        Settings.get(mContextRef.get()).getBool(ESetting.EnableTcpTlsTransport),
                        getTransportType(accountData),
                        !accountData.getBool(EAccountSetting.VerifyTlsCert));
                res = PublicPushUtils.post(newServingUrl, mAuthorization, jsonRequest, Settings.get(mContextRef.get()));
                if (res.responseCode != 200) {
                    return res.responseCode;
                }
            }
        }
        return 200;
    }

    /**
     * Maps the account's SIP transport to the integer sent in subscribe requests: TCP gives 3, TLS
     * gives 4, and UDP or any other value gives 2. A null account gives -1.
     */
    private int getTransportType(AccountData accountData) {
        if (accountData != null) {
            ESipTransportType transportType = (ESipTransportType) accountData.getEnum(EAccountSetting.SipTransport, ESipTransportType.class);
            switch (transportType) {
                case TCP:
                    return 3;
                case TLS:
                    return 4;
                case UDP:
                default:
                    return 2;
            }
        } else {
            return -1;
        }
    }

    /**
     * Checks the account and global settings before a create. It returns -1 when all checks pass,
     * otherwise a string resource id. For example, IPv6 on Wi-Fi together with incoming calls
     * disabled returns the incoming-calls message.
     */
    private int validatePushSettings() {
        int errorMessageID = -1;
        /*
         * Push requirements; a later failed check overrides an earlier one:
         * 1. Unless the push server is in the LAN, the SIP proxy (or the outbound proxy) or, when neither is set,
         *    the domain must not be a private IPv4 address.
         * 2. IPv6 must not be selected for Wi-Fi or mobile data.
         * 3. Without TCP/TLS transport support the SIP transport must be UDP or AUTO.
         * 4. Incoming calls must be allowed.
         * 5. With provisioning enabled, provisioning auto login must be on.
         */

        if (!Settings.get(mContextRef.get()).getBool(ESetting.PushServerInLAN)) {
            final String domain = mAccountDataRef.get().getStr(EAccountSetting.Domain);
            final String outboundProxy = mAccountDataRef.get().getStr(EAccountSetting.SipProxy);
            // The address checked is SipProxy, falling back to OutProxy when SipProxy is empty.
            String theAddress = outboundProxy;
            if (TextUtils.isEmpty(theAddress)) {
                theAddress = mAccountDataRef.get().getStr(EAccountSetting.OutProxy);
            }

            if (!TextUtils.isEmpty(theAddress)) {
                if (Validator.isPrivateIpv4(theAddress)) {
                    errorMessageID = R.string.tPrivateIPv4AddressNotSupportForPushDomain;
                }
            } else {
                if (Validator.isPrivateIpv4(domain)) {
                    errorMessageID = R.string.tPrivateIPv4AddressNotSupportForPushDomain;
                }
            }
        }

        EIpVersionType eWifiIpVersionType = (EIpVersionType) mAccountDataRef.get().getEnum(EAccountSetting.IpVersionTypeWifi, EIpVersionType.class);
        EIpVersionType eMobileIpVersionType = (EIpVersionType) mAccountDataRef.get().getEnum(EAccountSetting.IpVersionTypeMobile, EIpVersionType.class);
        if (eWifiIpVersionType == EIpVersionType.IPv6 || eMobileIpVersionType == EIpVersionType.IPv6) {
            errorMessageID = R.string.tBriaPushServiceCurrentlyDoesNotSupportIPv6SIPServers;
        }

        ESipTransportType sipTransportType = (ESipTransportType) mAccountDataRef.get().getEnum(EAccountSetting.SipTransport, ESipTransportType.class);
        boolean isTcpTlsEnabled = Settings.get(mContextRef.get()).getBool(ESetting.EnableTcpTlsTransport);
        if (!isTcpTlsEnabled && sipTransportType != ESipTransportType.UDP && sipTransportType != ESipTransportType.AUTO) {
            // TCP or TLS transport selected while TCP/TLS transport is not enabled
            errorMessageID = R.string.tBriaPushServiceCurrentlySupportsUDPTransportOnly;
        }

        boolean allowIncomingCalls = mAccountDataRef.get().getBool(EAccountSetting.AllowIncomingCalls);
        if (!allowIncomingCalls) {
            errorMessageID = R.string.tIncomingCallsDisabledNotSupportededForPush;
        }

        boolean isProvEnabled = Settings.get(mContextRef.get()).getBool(ESetting.FeatureProvisioning);
        boolean isAutoProv = Settings.get(mContextRef.get()).getBool(ESetting.ProvisioningAutoLogin);
        if (isProvEnabled && !isAutoProv) {
            errorMessageID = R.string.tPushServiceRequireAutoLogin;
        }
        return errorMessageID;
    }

    /**
     * Any pending timer is cancelled first, so at most one retry is scheduled. The Timer is a
     * daemon timer and fires once after SUBSCRIBE_RETRY_DELAY_MS.
     */
    private void startSubscribeRetryTimer() {
        cancelSubscribeRetryTimer();
        mSubscribeRetryTimer = new Timer(true);
        mSubscribeRetryTimer.schedule(new SubscribeRetryTimerTask(), SUBSCRIBE_RETRY_DELAY_MS);
        AccountsLog.i(TAG, "123qwe startSubscribeRetryTimer - delay: " + SUBSCRIBE_RETRY_DELAY_MS);
    }

    /**
     * Safe to call when nothing is scheduled. The field is reset to null so the next start creates
     * a fresh Timer.
     */
    private void cancelSubscribeRetryTimer() {
        if (mSubscribeRetryTimer != null) {
            mSubscribeRetryTimer.cancel();
            mSubscribeRetryTimer = null;
            AccountsLog.i(TAG, "123qwe cancelSubscribeRetryTimer");
        }
    }

    /**
     * Runs on the Timer's own thread. It retries only when the channel is still
     * RegistrationFailed; a CreationFailed state at that time is left unchanged.
     */
    private class SubscribeRetryTimerTask extends TimerTask {
        @Override
        public void run() {
            if (getState() == EPublicPushRegistrationState.RegistrationFailed) {
                // The request context carries an origin named SubscribeRetryTimer, which tells
                // this retry apart from requests made elsewhere.
                RegistrationRequestContext context = new RegistrationRequestContext(new RegistrationRequestContext.Origin("SubscribeRetryTimer"));
                register(context);
            }
        }
    }

    /**
     * Every state change goes through the base class first. Any state other than
     * RegistrationFailed or CreationFailed cancels the retry timer. For those two failures, the
     * retry waits for a network event when there is no active network; otherwise the 5-minute
     * timer is started. A call from handleServingUrlChange that sets the same failure state again
     * reschedules the retry.
     */
    @Override
    protected void setState(IRegistrationChannelState state, IRegistrationChannelError error, RegistrationRequestContext requestContext) {
        super.setState(state, error, requestContext);
        if (state != EPublicPushRegistrationState.RegistrationFailed && state != EPublicPushRegistrationState.CreationFailed) {
            cancelSubscribeRetryTimer();
        } else {
            // When network is already available don't subscribe to NetworkObserver
            if (mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.NONE) {
                // Register for a network only when network is not available
                if (networkDisposable != null) {
                    // The previous network subscription is disposed before a new one is made, so
                    // only one network observer is active.
                    networkDisposable.dispose();
                }
                networkDisposable = mNetworkStateReceiver.getNetworkEventFlowable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(_event -> {
                            /**
                             * When network is available, Try create/registration again
                             */
                            if (_event.getHasNetwork()) {
                                // The callback runs on the main thread. It calls register when the
                                // channel is RegistrationFailed and create when it is
                                // CreationFailed. By the time a network appears the state may have
                                // changed, and then nothing is done.
                                if (getState() == EPublicPushRegistrationState.RegistrationFailed) {
                                    RegistrationRequestContext context = new RegistrationRequestContext(new RegistrationRequestContext.Origin("NetworkObserverCallback"));
                                    register(context);
                                } else if (getState() == EPublicPushRegistrationState.CreationFailed) {
                                    RegistrationRequestContext context = new RegistrationRequestContext(new RegistrationRequestContext.Origin("NetworkObserverCallback"));
                                    create(context);
                                }
                            }
                        });
            } else {
                // Retry subscription after 5min
                startSubscribeRetryTimer();
            }
        }
    }

    /**
     * State-change timeouts cause no action for this channel.
     */
    @Override
    protected void stateChangeTimeout() {
    }
}
