/*
 * Subscribes or unsubscribes an account with an HTTP push server by posting a JSON request.
 * registerAction and unregisterAction first set a transitional state. registerToPushServer then
 * builds the body and the Basic credentials from the account, and doRegistration sends them
 * through sendJsonCommand and turns the outcome into the final state. sendJsonCommand retries post
 * with a growing delay, blocking the calling thread while it waits. The API key, push token and
 * instance id are read once in the constructor, so an existing instance never sees later changes
 * to those settings.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.legacy_push;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.util.Base64;
import com.lanvino.common.util.http.v2.CpcHttpConnection;
import com.rendator.sdk.android.SipPhoneAndroid;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyPushRegistrationChannelImpl extends AbstractRegistrationChannel {

    private static final String TAG = "LegacyPushRegistrationChannelImpl";
    /**
     * Five attempts allow up to four waits between them.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay; sendJsonCommand adds 0 to 999 ms of random jitter once, then doubles the delay
     * after each failed attempt.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random RANDOM = new Random();
    /**
     * Captured at construction and copied into every JSON body; mPushToken must be non-empty or no
     * request is sent.
     */
    private String mApiKey;
    private String mPushToken;
    private String mInstanceId;

    /**
     * The one global setting this channel declares; the factory returns it for LegacyPush and
     * merges it into the app-wide set.
     */
    public static final Set<ESetting> GlobalSettings = EnumSet.of(
            ESetting.GcmRegistrationId);

    public LegacyPushRegistrationChannelImpl(final Context context,
                                             final SipPhoneAndroid sipSdkAccount,
                                             final AccountData account,
                                             final IRegistrationChannelObserver observer,
                                             final String transactionLogTag) {
        super(context, sipSdkAccount, account, observer, transactionLogTag);

        mApiKey = Settings.get(context).getStr(ESetting.PushGcmApiKey);
        mPushToken = Settings.get(context).getStr(ESetting.GcmRegistrationId);
        mInstanceId = sipSdkAccount.getInstanceId();
        getPersistedState();

        // It is assumed that channel is Unregistered upon instantiation
        mState = ELegacyPushRegistrationState.Unregistered;
    }

    @Override
    public ERegistrationChannel getChannel() {
        return ERegistrationChannel.LegacyPush;
    }

    @Override
    public Set<EAccountSetting> getAccountSettings() {
        return EnumSet.of(EAccountSetting.UsePushNotifications);
    }

    @Override
    public Set<ESetting> getGlobalSettings() {
        return GlobalSettings;
    }

    @Override
    protected void stateChangeAction(final RegistrationAction action) {
        // empty
    }

    @Override
    protected void stateChangeTimeout() {
        // empty
    }

    @Override
    protected void createAction(final RegistrationAction action) {
        // Creation has no server-side step, so the channel only tells the observer its current
        // state, and only if a state is set.
        if (mState != null)
            notifyStateChange(action.getRequestContext());
    }

    @Override
    protected void deleteAction(final RegistrationAction action) {
        // empty
    }

    @Override
    protected void registerAction(final RegistrationAction action) {
        // Registering is set before the blocking network call, so observers see the transition
        // before doRegistration sets the outcome.
        setState(ELegacyPushRegistrationState.Registering, null, action.getRequestContext());

        AccountData account = mAccountDataRef.get();
        registerToPushServer(account, true, action);
    }

    /**
     * Sends a request to unregister the account from the push server.
     */
    @Override
    protected void unregisterAction(final RegistrationAction action) {
        setState(ELegacyPushRegistrationState.Unregistering, null, action.getRequestContext());

        AccountData account = mAccountDataRef.get();
        registerToPushServer(account, false, action);
    }

    /**
     * The UserName setting is both the sipUser in the body and the user in the Authorization
     * header, which is Base64 of "UserName:Password" (user "a" and password "b" encode "a:b");
     * getBytes() uses the platform default charset.
     */
    private void registerToPushServer(AccountData account, boolean subscribe, RegistrationAction
            action) {
        AccountsLog.d(TAG, "RegisterToPushServer called - " + subscribe);

        String jsonStr = buildJsonRegistrationObject(account.getStr(EAccountSetting.UserName),
                subscribe);
        String base64UserPwd = Base64.encodeBytes((account.getStr(EAccountSetting.UserName) + ":" + account.getStr(EAccountSetting.Password)).getBytes());

        doRegistration(account.getStr(EAccountSetting.AccountName),
                base64UserPwd, jsonStr, subscribe, action);
    }

    /**
     * Always ends with one state: success gives Registered when subscribing or Unregistered when
     * unsubscribing, and any failure in either direction gives RegistrationFailed.
     */
    private void doRegistration(String accountName, String base64UserPwd, String jsonStr,
                                boolean subscribe, RegistrationAction action) {
        ELegacyPushRegistrationState nextState;

        boolean isSuccess = sendJsonCommand(subscribe, jsonStr, base64UserPwd);

        if (isSuccess) {
            AccountsLog.i(TAG, "Registered to push server: " + subscribe
                    + ",  account: " + accountName);

            nextState = subscribe ? ELegacyPushRegistrationState.Registered : ELegacyPushRegistrationState.Unregistered;
        } else {
            AccountsLog.e(TAG, "Registration to push server failed, account: " + accountName);

            nextState = ELegacyPushRegistrationState.RegistrationFailed;
        }

        setState(nextState, null, action.getRequestContext());
    }

    // return true if attempt is success
    private boolean sendJsonCommand(boolean subscribe, String jsonStr, String base64UserPwd) {
        // Without a push token the request is never sent and the attempt counts as failed, so the
        // channel ends in RegistrationFailed.
        if (TextUtils.isEmpty(mPushToken)) {
            AccountsLog.i(TAG, "Register to backend failed, regId is NULL.");
            return false;
        }

        AccountsLog.d(TAG, "Push " +
                (subscribe ? "registering" : "un-registering") + " device (regId = " + mPushToken + ")");
        String url = Settings.get(mContextRef.get()).getStr(ESetting.PushServerUrl);

        AccountData account = mAccountDataRef.get();
        String accountName = account.getStr(EAccountSetting.AccountName);
        int attemptNum = 1;
        // Example with jitter 500: the waits after attempts 1 to 4 are 2500, 5000, 10000 and 20000
        // ms, so the worst case adds 37.5 s of sleeping on top of the request times.
        long backoffMillis = BACKOFF_MILLI_SECONDS + RANDOM.nextInt(1000);
        while (attemptNum <= MAX_ATTEMPTS) {
            AccountsLog.d(TAG, "Attempt #" + attemptNum + " to "
                    + (subscribe ? "register" : "un-register") + " account: " + accountName);
            try {
                post(url, base64UserPwd, jsonStr, Settings.get(mContextRef.get()));
                return true;
            } catch (Exception e) {
                AccountsLog.d(TAG, "Failed to register account: "
                        + accountName + " , on attempt " + attemptNum + "/" + MAX_ATTEMPTS, e);
                // No wait follows the last attempt; its failure is returned at once.
                if (attemptNum == MAX_ATTEMPTS) {
                    return false;
                }

                // An interrupt during the wait sets the thread's interrupt flag again and ends the
                // retries as a failure.
                try {
                    Thread.sleep(backoffMillis);
                } catch (InterruptedException e1) {
                    // Interrupted while waiting - exit.
                    Thread.currentThread().interrupt();
                    return false;
                }
                backoffMillis *= 2;
            }
            attemptNum++;
        }

        // Reached only if the loop exits without returning, which the last-attempt check above
        // prevents.
        return false;
    }

    /**
     * Every failure, including a non-200 status, is rethrown wrapped in a new Exception, so
     * sendJsonCommand counts all of them as a failed attempt; the finally block disconnects the
     * connection in every case.
     */
    private void post(String endpoint, String base64UserPwd, String jsonStr, ISettings<ESetting> settings) throws Exception {
        CpcHttpConnection conn = null;

        try {
            AccountsLog.d(TAG, "Sending push request to: " + endpoint);

            URL url = new URL(endpoint);
            conn = Factories.getHttpClientFactory().newHttpConnection(url);

            // Certificate checking uses the pinned public keys from PushSslPublicKeys, and
            // PushStrictSslCertPinning controls how strict the pinning is.
            conn.setCustomCpcCertValidation(true,
                    settings.getList(ESetting.PushSslPublicKeys, String.class),
                    settings.getBool(ESetting.PushStrictSslCertPinning));
            // Redirects are not followed, so a 3xx reply fails the status check below.
            conn.setInstanceFollowRedirects(false);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "Basic " + base64UserPwd);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            if (jsonStr != null && !jsonStr.isEmpty()) {
                AccountsLog.d(TAG, "Adding body to server registration request, length: " + jsonStr.length());
                // The fixed length is the byte count rather than the char count, so it matches the
                // bytes written below even for multi-byte text; for a null body no length is set
                // and "{}" is sent instead.
                conn.setFixedLengthStreamingMode(jsonStr.getBytes().length);
            }

            OutputStream out = new BufferedOutputStream(conn.getOutputStream());

            if (jsonStr == null) {
                jsonStr = "{}";
            }
            out.write(jsonStr.getBytes());

            out.flush();
            out.close();

            // Only exactly 200 counts as success; for example, 201 or 204 also throws and is
            // retried.
            int status = conn.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK) {
                AccountsLog.i(TAG, "Registration to push server failed. Response code: "
                        + status);
                AccountsLog.i(TAG, "Registration to push server failed: " + conn.getResponseMessage());

                throw new Exception();
            }
        } catch (Exception ex) {
            throw new Exception(ex);
        } finally {
            if (conn != null) {
                AccountsLog.d(TAG, "Push request - Closing connection.");
                conn.disconnect();
            }
        }
    }

    /**
     * A JSONException is only logged, so the returned string may lack fields; on org.json a null
     * value passed to put (for example an unset API key) removes that key instead of writing null.
     */
    private String buildJsonRegistrationObject(String privateId, boolean subscribe) {
        // {
        //  "pushRequest": {
        //      "applicationId": "gcmApiKey",
        //      "sip.instance": "<urn:uuid:instance-id>",
        //      "sipUser": "user name",
        //      "token": "gcm registration ID",
        //      "type": "gcm",
        //      "subscribe": true
        //  }
        // }
        String uuid = "<urn:uuid:" + mInstanceId + ">";
        // The instance id is wrapped in URN form, so the id "abc" is sent as "<urn:uuid:abc>".
        JSONObject json = new JSONObject();
        try {
            JSONObject pushRequest = new JSONObject();
            json.put("pushRequest", pushRequest);
            pushRequest.put("type", "gcm");
            pushRequest.put("applicationId", mApiKey);
            pushRequest.put("token", mPushToken);
            pushRequest.put("sipUser", privateId);
            pushRequest.put("sip.instance", uuid);
            pushRequest.put("subscribe", subscribe);
        } catch (JSONException e) {
            AccountsLog.e(TAG, "Error parsing JSON request: " + e.getMessage());
        }

        return json.toString();
    }

}
