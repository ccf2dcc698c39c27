/*
 * Chooses the registration manager class from the account's type: Sip gets SipRegistrationManager,
 * Xmpp gets XmppRegistrationManager with settings and proxy accounts from BriaGraph, and SmsApi
 * gets RemoteSyncRegistrationManager with the shared network state receiver.
 */
package com.lanvino.common.controller.accounts.core.registration;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.modules.BriaGraph;
import com.rendator.sdk.android.SipPhoneAndroid;

public class RegistrationManagerFactory {

    private static final String TAG = "RegistrationManagerFactory";

    /**
     * Nothing is cached; each call builds a new manager.
     */
    public static AbstractRegistrationManager createInstance(
            Context context, SipPhoneAndroid sipPhoneAndroid, IRegistrationManagerObserver observer, AccountData data, boolean isAppInBackground) {

        EAccountType type = data.getType();

        switch (type) {
            case Sip: return new SipRegistrationManager(context, sipPhoneAndroid, observer, data, isAppInBackground);
            case Xmpp: return new XmppRegistrationManager(context, sipPhoneAndroid, observer, data, isAppInBackground,
                    BriaGraph.INSTANCE.getSettings(),BriaGraph.INSTANCE.getXmppProxyAccounts());
            case SmsApi: return new RemoteSyncRegistrationManager(context, sipPhoneAndroid, observer, data, isAppInBackground, BriaGraph.INSTANCE.getNetworkStateReceiver());
        }

        // Reached only for types with no case above; the caller receives null and must handle it.
        AccountsLog.e(TAG, "createInstance - unknown account type: " + type);

        return null;
    }

}
