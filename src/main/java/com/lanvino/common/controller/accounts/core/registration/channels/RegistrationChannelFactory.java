/*
 * Builds the registration channel object for an account and reports which app-wide settings each
 * kind of channel depends on. createInstance maps each ERegistrationChannel value to its
 * implementation and passes it the shared context, SIP phone, account, observer and log tag.
 * Several channels also receive collaborators taken from the BriaGraph singleton and from the
 * Settings store. getGlobalSettings(channel) returns the set that each implementation declares,
 * and the overload with no arguments merges those sets across every enum value.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.channels.legacy_push.LegacyPushRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.public_push.PublicPushRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.remote_sync.RemoteSyncRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.SipRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel.StrettoTunnelRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp.XmppRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.XmppProxyRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_push.XmppPushRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.android.SipPhoneAndroid;

import java.util.EnumSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class RegistrationChannelFactory {

    private static final String TAG = "RegistrationChannelFactory";

    public static AbstractRegistrationChannel createInstance(ERegistrationChannel channel,
                                                             final Context context,
                                                             final SipPhoneAndroid sipPhone,
                                                             final AccountData account,
                                                             final IRegistrationChannelObserver observer,
                                                             final String logTag) {
        // Every branch passes the context, and several call Settings.get(context), so a null
        // context is rejected before the switch; callers must handle a null return.
        if (context == null) {
            AccountsLog.w(TAG, "Application context is null");
            return null;
        }
        switch (channel) {

            case Sip:
                return new SipRegistrationChannelImpl(context, sipPhone, account, observer, logTag);

            case PublicPush:
                return new PublicPushRegistrationChannelImpl(context, sipPhone, account, observer, logTag);

            case LegacyPush:
                return new LegacyPushRegistrationChannelImpl(context, sipPhone, account, observer, logTag);

            // Beyond the common arguments, the Xmpp channel gets a callback taking an account id
            // and an XMPP SDK account, which it forwards to BriaGraph; returning Unit.INSTANCE
            // satisfies the Kotlin Function2 signature.
            case Xmpp:
                return new XmppRegistrationChannelImpl(
                        context,
                        sipPhone,
                        account,
                        observer,
                        logTag,
                        Settings.get(context),
                        BriaGraph.INSTANCE.getNetworkStateReceiver(),
                        BriaGraph.INSTANCE.getBrandedStrings(),
                        new Function2<String, XmppAccount, Unit>() {
                            @Override
                            public Unit invoke(String accountId, XmppAccount xmppSdkAccount) {
                                BriaGraph.INSTANCE.xmppSdkAccountHasBeenCreated(accountId, xmppSdkAccount);
                                return Unit.INSTANCE;
                            }
                        },
                        BriaGraph.INSTANCE.getXmppRosterEventAggregator(),
                        BriaGraph.INSTANCE.getXmppVCardEventAggregator());

            case XmppProxy:
                return new XmppProxyRegistrationChannelImpl(context, sipPhone, account, observer, logTag,
                        Settings.get(context), BriaGraph.INSTANCE.getNetworkStateReceiver(),
                        BriaGraph.INSTANCE.getCloudServicesManager(), BriaGraph.INSTANCE.getBrandedStrings(),
                        BriaGraph.INSTANCE.getXmppRosterEventAggregator(), BriaGraph.INSTANCE.getXmppVCardEventAggregator());

            case XmppPush:
                return new XmppPushRegistrationChannelImpl(context, sipPhone, account, observer, logTag,
                        Settings.get(context), BriaGraph.INSTANCE.getCloudServicesManager());

            case StrettoTunnel:
                return new StrettoTunnelRegistrationChannelImpl(context, sipPhone, account, observer, logTag);

            // RemoteSync takes its settings from BriaGraph.getSettings(), while the Xmpp branches
            // use Settings.get(context).
            case RemoteSync:
                return new RemoteSyncRegistrationChannelImpl(context, sipPhone, account, observer, logTag,
                        BriaGraph.INSTANCE.getSettings(), BriaGraph.INSTANCE.getNetworkStateReceiver(),
                        BriaGraph.INSTANCE.getImData());
            // Reached only for an enum value not listed above; it logs and returns null, the same
            // result as a null context.
            default:
                AccountsLog.e(TAG, "Unknown registration channel: " + channel);
                return null;
        }
    }

    /**
     * Java channel classes expose their set as a static GlobalSettings field, while the Kotlin
     * ones expose it through a Companion getter, so each case reads it in the way its class
     * provides.
     */
    public static Set<ESetting> getGlobalSettings(ERegistrationChannel channel) {
        switch (channel) {

            case Sip:
                return SipRegistrationChannelImpl.GlobalSettings;
            case PublicPush:
                return PublicPushRegistrationChannelImpl.GlobalSettings;
            case LegacyPush:
                return LegacyPushRegistrationChannelImpl.GlobalSettings;
            case Xmpp:
                return XmppRegistrationChannelImpl.Companion.getGlobalSettings();
            case XmppProxy:
                return XmppProxyRegistrationChannelImpl.Companion.getGlobalSettingsSet();
            case XmppPush:
                return XmppPushRegistrationChannelImpl.Companion.getGlobalSettingsSet();
            case StrettoTunnel:
                return StrettoTunnelRegistrationChannelImpl.GlobalSettings;
            case RemoteSync:
                return RemoteSyncRegistrationChannelImpl.Companion.getGlobalSettings();
            // An unknown channel yields an empty EnumSet rather than null, so the aggregate
            // overload below can addAll without a null check.
            default:
                AccountsLog.e(TAG, "Unknown registration channel: " + channel);
                return EnumSet.noneOf(ESetting.class);
        }
    }

    /**
     * Unions the sets of all ERegistrationChannel values into a new EnumSet, so the per-channel
     * sets are only read, never added to; for example, LegacyPush contributes GcmRegistrationId. A
     * setting named by several channels appears once.
     */
    public static Set<ESetting> getGlobalSettings() {
        Set<ESetting> set = EnumSet.noneOf(ESetting.class);

        for (ERegistrationChannel chnl : ERegistrationChannel.values()) {
            set.addAll(getGlobalSettings(chnl));
        }

        return set;
    }
}
