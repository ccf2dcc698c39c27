/*
 * Lists the registration channels an account can have. For each one it records the enum class
 * listing that channel's states and the state used as its default. The default is itself a
 * constant of that state class and is exposed as an IRegistrationChannelState.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import com.lanvino.common.controller.accounts.core.registration.channels.legacy_push.ELegacyPushRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.public_push.EPublicPushRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.remote_sync.ERemoteSyncRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel.EStrettoTunnelRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp.EXmppRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.EXmppProxyRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_push.EXmppPushRegistrationState;

public enum ERegistrationChannel {
    Sip(ESipRegistrationState.class, ESipRegistrationState.Unregistered),
    Xmpp(EXmppRegistrationState.class, EXmppRegistrationState.Unregistered),
    RemoteSync(ERemoteSyncRegistrationState.class, ERemoteSyncRegistrationState.Disconnected),
    PublicPush(EPublicPushRegistrationState.class, EPublicPushRegistrationState.Deleted),
    LegacyPush(ELegacyPushRegistrationState.class, ELegacyPushRegistrationState.Unregistered),
    StrettoTunnel(EStrettoTunnelRegistrationState.class, EStrettoTunnelRegistrationState.Unregistered),
    XmppProxy(EXmppProxyRegistrationState.class, EXmppProxyRegistrationState.Unregistered),
    XmppPush(EXmppPushRegistrationState.class, EXmppPushRegistrationState.Unregistered);
    
    /**
     * Enum type holding this channel's states; for example, Sip maps to ESipRegistrationState.
     */
    private Class<? extends Enum<?>> mStateClass;
    /**
     * Default state. Most channels default to Unregistered; RemoteSync defaults to Disconnected
     * and PublicPush to Deleted.
     */
    private IRegistrationChannelState mDefaultState;

    private ERegistrationChannel(Class<? extends Enum<?>> stateClass,
            IRegistrationChannelState defaultState) {
        mStateClass = stateClass;
        mDefaultState = defaultState;
    }
    
    public Class<? extends Enum<?>> getStateClass(){
        return mStateClass;
    }

    public IRegistrationChannelState getDefaultState() {
        return mDefaultState;
    }
}
