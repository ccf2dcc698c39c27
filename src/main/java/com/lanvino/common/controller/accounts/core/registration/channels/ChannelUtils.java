/*
 * Builds SDK settings messages from one account's stored settings plus app-wide settings, and
 * turns SDK registration codes back into app states and readable labels. Three mappers each build
 * a new message, fill it and return it: the SIP account message, the conversation (media) message
 * and the XMPP account message. They read the account first and fall back to global values in
 * places, such as port ranges. The isWifi flag picks the Wi-Fi or mobile variant of each
 * network-dependent setting. The class keeps no state between calls, so the methods can be called
 * in any order.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.EIpVersionType;
import com.lanvino.common.controller.settings.branding.ESipHeaderElem;
import com.lanvino.common.controller.settings.branding.ESipTransportType;
import com.lanvino.common.controller.settings.branding.ESslTransportType;
import com.lanvino.common.controller.settings.branding.ETscfSocketTransportType;
import com.lanvino.common.controller.settings.branding.ETsmTransportType;
import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Utils;
import com.rendator.sdk.pb.Account;
import com.rendator.sdk.pb.Conversation;
import com.rendator.sdk.pb.Peerconnection;
import com.rendator.sdk.pb.Xmpp;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class ChannelUtils {
    private final static String TAG = "ChannelUtils";

    /**
     * Session length in seconds written into every SIP account message (30 minutes); no account or
     * global setting replaces it.
     */
    private final static int DEFAULT_SESSION_TIME_SECONDS = 1800;

    /**
     * Builds a new SIP account message by reading the account's settings in fixed steps and
     * writing them in. The steps cover keep-alive, identity, transport and TLS, then either the
     * tunnel block or the realm, proxy, QoS and DNS block, then ports, capabilities, IP version,
     * re-register triggers and certificate pinning. isVpn is not read here, and primaryDnsServer
     * is only tested for being empty. The password comes in as a parameter and is not read from
     * accountData.
     */
    public static Account.AccountSettings mapSipAccountSettings(Context ctx, AccountData accountData, final ISettings<ESetting> globalSettings,
            boolean isWifi, boolean isVpn, String primaryDnsServer, String password, boolean isUseServiceNotifications) {

        Account.AccountSettings sasi = new Account.AccountSettings();

        // The transport chosen here decides below which keep-alive timer is set, and its SDK value
        // is written as the SIP transport type.
        final ESipTransportType eSipTransportType = (ESipTransportType) accountData.getEnum(EAccountSetting.SipTransport, ESipTransportType.class);

        // Registration keep alive
        if (isWifi) {
            // On Wi-Fi the keep-alive value goes to the UDP timer for UDP and to the TCP timer for
            // TCP or TLS. Any other transport, including null, gets the same value on both timers.
            if (eSipTransportType == ESipTransportType.UDP) {
                sasi.setUdpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAliveWifi));
            } else if (eSipTransportType == ESipTransportType.TCP || eSipTransportType == ESipTransportType.TLS) {
                sasi.setTcpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAliveWifi));
            } else {
                sasi.setTcpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAliveWifi));
                sasi.setUdpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAliveWifi));
            }
            // The registration interval also depends on the network: RegInterval on Wi-Fi and
            // RegIntervalMobile otherwise.
            sasi.setRegistrationIntervalSeconds(accountData.getInt(EAccountSetting.RegInterval));
        } else {
            // Same keep-alive choice as the Wi-Fi branch, using the mobile value KeepAlive3G.
            if (eSipTransportType == ESipTransportType.UDP) {
                sasi.setUdpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAlive3G));
            } else if (eSipTransportType == ESipTransportType.TCP || eSipTransportType == ESipTransportType.TLS) {
                sasi.setTcpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAlive3G));
            } else {
                sasi.setTcpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAlive3G));
                sasi.setUdpKeepAliveTime(accountData.getInt(EAccountSetting.KeepAlive3G));
            }
            sasi.setRegistrationIntervalSeconds(accountData.getInt(EAccountSetting.RegIntervalMobile));
        }

        // AuthName
        if (accountData.getBool(EAccountSetting.AuthNameUseMAC)) {
            // With AuthNameUseMAC set, the MAC from the system helper is used as the auth user
            // name and any stored AuthName is ignored.
            sasi.setAuthUsername(Utils.System.getWifiMacAddressHon(ctx, 200));
        } else if (!accountData.getStr(EAccountSetting.AuthName).isEmpty()) {
            sasi.setAuthUsername(accountData.getStr(EAccountSetting.AuthName));
        }

        // UserName
        if (!accountData.getStr(EAccountSetting.UserName).isEmpty()) {
            sasi.setUsername(accountData.getStr(EAccountSetting.UserName));
        }

        // Display name
        if (!accountData.getStr(EAccountSetting.DisplayName).isEmpty()) {
            sasi.setDisplayName(accountData.getStr(EAccountSetting.DisplayName));
        }

        // Domain
        if (!accountData.getStr(EAccountSetting.Domain).isEmpty()) {
            sasi.setDomain(accountData.getStr(EAccountSetting.Domain));
        }

        // Outbound proxy
        if (!accountData.getStr(EAccountSetting.OutProxy).isEmpty()) {
            sasi.setOutboundProxy(accountData.getStr(EAccountSetting.OutProxy));
        }

        // Local group
        if (!accountData.getStr(EAccountSetting.LocalGroup).isEmpty()) {
            sasi.setLocalGroup(accountData.getStr(EAccountSetting.LocalGroup));
        }

        // Password
        if (!TextUtils.isEmpty(password)) {
            sasi.setPassword(password);
        }

        // This is a flag that distinguishes accounts that can make outgoing calls only
        sasi.setUseRegistrar(accountData.getBool(EAccountSetting.AllowIncomingCalls));

        // Session Timer
        sasi.setSessionTimeSeconds(DEFAULT_SESSION_TIME_SECONDS);

        // PassiveSessionTimer picks between the SDK's two session-timer modes. The session length
        // above is set either way.
        if (accountData.getBool(EAccountSetting.PassiveSessionTimer)) {
            sasi.setSessionTimerMode(1); // SDK's passive mode
        } else {
            sasi.setSessionTimerMode(2); // SDK's active mode
        }

        // SIP Transport Type
        sasi.setSipTransportType(eSipTransportType.mapToSdkValue());

        // VerifyTlsCert
        sasi.setIgnoreCertVerification(!accountData.getBool(EAccountSetting.VerifyTlsCert));

        // Use SSL transport for the given SSL version
        ESslTransportType sslTransportType = (ESslTransportType) accountData.getEnum(EAccountSetting.SSlTransport, ESslTransportType.class);
        // A missing SSL transport setting falls back to SslHighest before its SDK value is read,
        // so getSdkValue is never called on null.
        if (sslTransportType == null) {
            sslTransportType = ESslTransportType.SslHighest; // use highest
        }
        sasi.setSSLVersion(sslTransportType.getSdkValue());

        // Instance ID
        boolean useInstanceId = accountData.getBool(EAccountSetting.UseInstanceId);
        // Instance ID is on when the account asks for it. It is also on when push is enabled
        // app-wide and the account uses push notifications, so either path is enough.
        if (!useInstanceId) {
            useInstanceId = globalSettings.getBool(ESetting.FeaturePush) // enable if push enabled in App globally
                    && accountData.getBool(EAccountSetting.UsePushNotifications); // and by the account
        }
        sasi.setUseInstanceId(useInstanceId);

        // rinstance
        boolean useRinstance = accountData.getBool(EAccountSetting.UseRinstance);
        // The generated message is written directly here, not through a setter.
        sasi.getNano().useRinstance = useRinstance; // set directly on the generated nano message

        // rPort
        if (isWifi) {
            // rport and connection reuse (written as use-outbound) each have separate Wi-Fi and
            // mobile settings.
            sasi.setUseRport(accountData.getBool(EAccountSetting.RPortWifi));
            sasi.setUseOutbound(accountData.getBool(EAccountSetting.ConnectionReuseWifi));
        } else {
            sasi.setUseRport(accountData.getBool(EAccountSetting.RPortMobile));
            sasi.setUseOutbound(accountData.getBool(EAccountSetting.ConnectionReuseMobile));
        }

        // SIP custom header
        @SuppressWarnings("unchecked")
        List<Map<ESipHeaderElem, Variant>> sipHeaders = (List<Map<ESipHeaderElem, Variant>>) (List<?>) globalSettings.getList(ESetting.SipCustomHeaders,
                Map.class);
        // The global custom-header list is stored as untyped maps and is cast here. A null or
        // empty list adds nothing.
        if (sipHeaders != null && !sipHeaders.isEmpty()) {
            for (int i = 0; i < sipHeaders.size(); i++) {
                Map<ESipHeaderElem, Variant> map = sipHeaders.get(i);
                String name = map.get(ESipHeaderElem.Name).getString();
                String value = map.get(ESipHeaderElem.Value).getString();
                // Methods, Headers and Action are stored as strings and parsed to ints, so a
                // non-numeric value throws NumberFormatException out of this method.
                int methods = Integer.parseInt(map.get(ESipHeaderElem.Methods).getString());
                int headers = Integer.parseInt(map.get(ESipHeaderElem.Headers).getString());
                int action = Integer.parseInt(map.get(ESipHeaderElem.Action).getString());

                // use the first entry with action 3 or 0 and the lowest header and method bits set
                if ((action == 3 || action == 0)
                        && ((headers & 1) == 1)
                        && ((methods & 1) == 1))
                {
                    // add param
                    sasi.addAdditionalFromParameters(new Account.SipParameterType().setName(name).setValue(value));
                    // Only the first qualifying entry is added, as a From parameter. For example,
                    // action 0 with headers 3 and methods 5 qualifies because bit 1 is set in
                    // both, and the loop stops there. An entry with action 1 is skipped.
                    break; // already added
                }
            }
        }

        // encode hash in uri
        if (!globalSettings.getBool(ESetting.EncodeHashInUri)) {
            // When hashes are not to be encoded, '#' is passed to the SDK as a character to leave
            // unescaped in URIs.
            sasi.setOtherNonEscapedCharsInUri("#"); // do not encode this char
        }

        // SIP user agent
        String sipUserAgent = LocalString.getBrandedString(ctx, globalSettings.getStr(ESetting.SipUserAgent));
        // A non-empty prefix is joined to the branded agent with one space, so prefix "A" and
        // agent "B" give "A B".
        if (!TextUtils.isEmpty(globalSettings.getStr(ESetting.SipUserAgentPrefix))) {
            sipUserAgent = globalSettings.getStr(ESetting.SipUserAgentPrefix) + " " + sipUserAgent;
        }
        sasi.setUserAgent(sipUserAgent);

        // IMS authorization header processing
        sasi.setUseImsAuthHeader(accountData.getBool(EAccountSetting.EnableIMS));

        // The tunnel is used only when the feature is on app-wide and the account opts in. In that
        // case the realm, force-proxy, QoS and DNS settings in the else block are not written.
        if (globalSettings.getBool(ESetting.FeatureTsmTunnel) && accountData.getBool(EAccountSetting.UseTsmAcc)) {
            AccountsLog.d(TAG, "Tscf is enabled");
            String tunnelServer = accountData.getStr(EAccountSetting.TsmSrvAcc);
            ETsmTransportType tsmTransport = (ETsmTransportType) accountData.getEnum(EAccountSetting.TsmTransportAcc, ETsmTransportType.class);
            int tsmRedundancyFactor = accountData.getInt(EAccountSetting.TscfMediaRedundancyFactorAcc);
            // Redundancy factors outside 0..2 are logged and replaced by 0, so a stored 5 becomes
            // 0.
            if (tsmRedundancyFactor < 0 || tsmRedundancyFactor > 2) {
                AccountsLog.e(TAG, "Invalid value of tscfMediaRedundancyFactor " + tsmRedundancyFactor);
                tsmRedundancyFactor = 0;
            }
            ETscfSocketTransportType mediaProtocol = (ETscfSocketTransportType) accountData.getEnum(EAccountSetting.TscfMediaTransportAcc,
                    ETscfSocketTransportType.class);
            boolean mediaBalancing = accountData.getBool(EAccountSetting.TscfMediaUseBalancingAcc);
            boolean disableNagle = accountData.getBool(EAccountSetting.TscfUseNagleAcc);
            // Transport types are passed as enum ordinals, so reordering those enum constants
            // changes what the SDK receives. The Nagle flag is inverted because the setting says
            // whether to use Nagle and the SDK field says whether to disable it. Certificate
            // checking follows VerifyTlsCert, as on the main connection.
            Account.TunnelConfig tunnelConfig = new Account.TunnelConfig().setServer(tunnelServer).setUseTunnel(true).setTransportType(tsmTransport.ordinal())
                    .setTunnelType(0).setRedundancyFactor(tsmRedundancyFactor).setDisableNagleAlgorithm(!disableNagle)
                    .setDoLoadBalancing(mediaBalancing).setMediaTransportType(mediaProtocol.ordinal())
                    .setIgnoreCertVerification(!accountData.getBool(EAccountSetting.VerifyTlsCert));
            sasi.setTunnelConfig(tunnelConfig);
        } else {

            // The auth realm is written only outside the tunnel path and only when it is not
            // empty.
            if (!accountData.getStr(EAccountSetting.AuthRealm).isEmpty()) {
                sasi.setAuthRealm(accountData.getStr(EAccountSetting.AuthRealm));
            }

            // Force Outbound Proxy
            sasi.setAlwaysRouteViaOutboundProxy(accountData.getBool(EAccountSetting.ForceOutboundProxy));

            // QoS
            if (globalSettings.getBool(ESetting.Qos)) {
                // With QoS on, the global SIP DSCP value is used; otherwise 0 is written.
                sasi.setSipQosSettings(globalSettings.getInt(ESetting.QosSipDscpValue));
            } else {
                sasi.setSipQosSettings(0);
            }

            // DNS
            String dns1 = accountData.getStr(EAccountSetting.CustomDns1);
            // Up to four custom DNS servers are added in order 1 to 4, and empty entries are
            // skipped.
            String dns2 = accountData.getStr(EAccountSetting.CustomDns2);
            String dns3 = accountData.getStr(EAccountSetting.CustomDns3);
            String dns4 = accountData.getStr(EAccountSetting.CustomDns4);

            AccountsLog.d(TAG, "dns1: " + dns1 + ", dns2: " + dns2 + ", dns3: " + dns3 + ", dns4: " + dns4);
            
            if (!TextUtils.isEmpty(dns1)) {
                sasi.addNameServers(dns1);
            }
            if (!TextUtils.isEmpty(dns2)) {
                sasi.addNameServers(dns2);
            }
            if (!TextUtils.isEmpty(dns3)) {
                sasi.addNameServers(dns3);
            }
            if (!TextUtils.isEmpty(dns4)) {
                sasi.addNameServers(dns4);
            }
            // Only when no custom server was given are fixed public resolvers added, to the
            // additional-servers list rather than the main list. The IPv6 pair is added as well
            // only when the caller passed a non-empty primary DNS server.
            if (sasi.getNameServersCount() == 0) {
                sasi.addAdditionalNameServers("8.8.8.8");
                sasi.addAdditionalNameServers("8.8.4.4");
                if (!TextUtils.isEmpty(primaryDnsServer)) {
    				sasi.addAdditionalNameServers("2001:4860:4860::8888");
    				sasi.addAdditionalNameServers("2001:4860:4860::8844");
                }
            }
        }

        // SIP port range
        int spps = accountData.getInt(EAccountSetting.SIPPortStart);
        // An account range of 0..0 means unset, and both ends then come from the global settings.
        // If only one end is 0, the account values are kept, so 0..5100 stays 0..5100.
        int ppes = accountData.getInt(EAccountSetting.SIPPortEnd);
        if (spps == 0 && ppes == 0) {
            spps = globalSettings.getInt(ESetting.SIPPortStart);
            ppes = globalSettings.getInt(ESetting.SIPPortEnd);
        }
        sasi.setMinSipPort(spps);
        sasi.setMaxSipPort(ppes);

        // Add the SIP capabilities list parameters to Nano model.
        List<String[]> capabilities = accountData.getList(EAccountSetting.CapabilityList, String[].class);
        // Each stored pair becomes one capability entry, even when both parts are empty. An empty
        // or missing name or value is left unset on that entry.
        if (capabilities != null) {
            for (String[] paramPair : capabilities) {
                Account.SipParameterType capability = new Account.SipParameterType();
                if (paramPair.length > 0 && !TextUtils.isEmpty(paramPair[0])) {
                    capability.setName(paramPair[0]);
                }
                if (paramPair.length > 1 && !TextUtils.isEmpty(paramPair[1])) {
                    capability.setValue(paramPair[1]);
                }
                sasi.addCapabilities(capability);
            }
        }

        // The SDK is always told to retry when the transport disconnects; no setting controls
        // this.
        sasi.setAutoRetryOnTransportDisconnect(true);

        // IP version type
        EIpVersionType ret = (EIpVersionType) accountData.getEnum(isWifi ? EAccountSetting.IpVersionTypeWifi : EAccountSetting.IpVersionTypeMobile,
                EIpVersionType.class);
        // An unset IP version defaults to AutoPreferV6. The switch maps IPv4, IPv6, AutoPreferV4
        // and AutoPreferV6 to 0, 1, 2 and 3, and any other value also gets 3.
        if (ret == null) {
            ret = EIpVersionType.AutoPreferV6;
        }
        switch (ret) {
            case IPv4: {
                sasi.setIpVersion(0);
                break;
            }
            case IPv6: {
                sasi.setIpVersion(1);
                break;
            }
            case AutoPreferV4: {
                sasi.setIpVersion(2);
                break;
            }
            case AutoPreferV6:
            default: {
                sasi.setIpVersion(3);
                break;
            }
        }

        // NAT64 support has separate Wi-Fi and mobile flags, picked by isWifi.
        sasi.setEnableNat64Support(accountData
                .getBool(isWifi ? EAccountSetting.EnableNat64SupportWifi : EAccountSetting.EnableNat64SupportMobile));

        // Brand-specific re-registration triggers
        if (Utils.Brands.isBrand(ctx, "BofA")) {
            // clear all triggers
            sasi.clearReRegisterOnResponseTypes();

            // register
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_PROXY_AUTH));

            // These HttpURLConnection constants are the HTTP status numbers, and they are sent as
            // SIP response codes. Under the brand check, REGISTER, INVITE and REFER each get four
            // triggers and SUBSCRIBE gets three, 15 in all.
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT));

            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE));

            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT));

            // invite
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("INVITE").setResponseCode(HttpURLConnection.HTTP_PROXY_AUTH));

            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("INVITE").setResponseCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT));

            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("INVITE").setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE));

            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("INVITE").setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT));

            // subscribe
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("SUBSCRIBE").setResponseCode(HttpURLConnection.HTTP_PROXY_AUTH));
            // SUBSCRIBE leaves out the client-timeout code that the other three methods include.
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("SUBSCRIBE").setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("SUBSCRIBE").setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT));

            // refer
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REFER").setResponseCode(HttpURLConnection.HTTP_PROXY_AUTH));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REFER").setResponseCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REFER").setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REFER").setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT));
        } else {

            // Outside that brand, only REGISTER responses trigger re-registration: the same four
            // codes plus the raw codes 486 and 480, six in all.
            sasi.clearReRegisterOnResponseTypes();

            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_PROXY_AUTH));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_UNAVAILABLE));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT));
            // The SDK takes plain ints, so these two codes are written as literals.
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(486));
            sasi.addReRegisterOnResponseTypes(
                    new Account.SipResponseType().setMethod("REGISTER").setResponseCode(480));
        }

        // Enable reg_event based deregistration if configured
        sasi.setEnableRegeventDeregistration(globalSettings.getBool(ESetting.EnableRegEventDeregistration));

        // Prefer P-Asserted-Identity header
        sasi.setPreferPAssertedIdentity(accountData.getBool(EAccountSetting.PreferPAssertedIdentity));

        // Certificate pinning:
        List<String> certPublicKeysRequired = accountData.getList(EAccountSetting.CertPublicKeysRequired, String.class);

        // When service notifications are used, push pinning is on and the global push key list is
        // not empty, the push keys replace the account's required keys entirely. They are not
        // merged.
        if (isUseServiceNotifications) {
            List<String> pushCertPublicKeysRequired = globalSettings.getList(ESetting.PushSslPublicKeys, String.class);

            if (globalSettings.getBool(ESetting.PushStrictSslCertPinning) // push pinning enabled
                    && pushCertPublicKeysRequired != null && !pushCertPublicKeysRequired.isEmpty()) { // push keys are present

                // Overwrite standard settings, if used with push
                certPublicKeysRequired = pushCertPublicKeysRequired;
            }
        }

        // The list is copied into an array for the SDK setter. A null or empty list leaves the
        // field unset, so no required-key pinning is applied.
        if (certPublicKeysRequired != null && !certPublicKeysRequired.isEmpty()) {
            String[] certPublicKeysRequiredArray = new String[certPublicKeysRequired.size()];

            for (int i = 0; i < certPublicKeysRequired.size(); ++i) {
                certPublicKeysRequiredArray[i] = certPublicKeysRequired.get(i);
            }

            sasi.setRequiredCertPublicKeys(certPublicKeysRequiredArray);
        }

        // Accepted keys come only from the account, whatever the push settings say.
        List<String> certPublicKeysAccepted = accountData.getList(EAccountSetting.CertPublicKeysAccepted, String.class);
        if (certPublicKeysAccepted != null && !certPublicKeysAccepted.isEmpty()) {
            String[] certPublicKeysAcceptedArray = new String[certPublicKeysAccepted.size()];

            for (int i = 0; i < certPublicKeysAccepted.size(); ++i) {
                certPublicKeysAcceptedArray[i] = certPublicKeysAccepted.get(i);
            }

            sasi.setAcceptedCertPublicKeys(certPublicKeysAcceptedArray);
        }

        //Client certificate:
        String privateKey = accountData.getStr(EAccountSetting.MTLSClientPrivateKeyPEM);
        // Client key and certificate are each written only when non-empty. They are set
        // separately, so either one can be present without the other.
        if (!TextUtils.isEmpty(privateKey)) {
            sasi.setUserPrivateKeyPEM(privateKey);
        }

        String certificate = accountData.getStr(EAccountSetting.MTLSClientCertificatePEM);
        if (!TextUtils.isEmpty(certificate)) {
            sasi.setUserCertificatePEM(certificate);
        }

        // Any value of -1 or below leaves the SDK's timer F unchanged; 0 and above override it.
        int overrideTimerT1Timeout = accountData.getInt(EAccountSetting.OverrideMsecsTimerF);
        if (overrideTimerT1Timeout > -1) {
            sasi.setOverrideMsecsTimerF(overrideTimerT1Timeout);
        }

        boolean useMethodParamInReferTo = accountData.getBool(EAccountSetting.UseMethodParamInReferTo);
        sasi.setUseMethodParamInReferTo(useMethodParamInReferTo);

        // The caller receives a new message built entirely by this call.
        return sasi;
    }

    /**
     * Builds the conversation (media) message: the NAT traversal mode and servers, PRACK, RTP port
     * ranges and identity headers. isVpn is used only in the log line.
     */
    public static Conversation.ConversationSettings mapConversationSettings(AccountData accountData, ISettings<ESetting> globalSettings, boolean isWifi, boolean isVpn) {
        Conversation.ConversationSettings csi = new Conversation.ConversationSettings();

        // The session name is a fixed string for every account.
        csi.setSessionName("Cpc session");

        // A negative NatTraversalMode means no explicit mode is set, and the mode is derived from
        // the ICE, STUN and TURN flags below.
        int sdkNatMode = accountData.getInt(EAccountSetting.NatTraversalMode);
        int natTraversalServerType = accountData.getInt(EAccountSetting.NatTraversalServerType);

        AccountsLog.d(TAG, "NAT Settings : NatTraversalMode = " + sdkNatMode + ", NatTraversalServerType = " + natTraversalServerType);

        // No NAT traversal mode set: derive it from the ICE/STUN/TURN flags
        if (sdkNatMode < 0) {
            // Each flag has separate Wi-Fi and mobile settings, picked by isWifi.
            boolean isIce = accountData.getBool(isWifi ? EAccountSetting.UseIceWifi : EAccountSetting.UseIceMobile);
            boolean isStun = accountData.getBool(isWifi ? EAccountSetting.UseStunWifi : EAccountSetting.UseStunMobile);
            boolean isTurn = accountData.getBool(isWifi ? EAccountSetting.UseTurnWifi : EAccountSetting.UseTurnMobile);

            // ICE wins over TURN, and TURN wins over STUN. For example, TURN and STUN both on with
            // ICE off gives mode 3. No flag on gives mode 0.
            if (isIce) {
                csi.setNatTraversalMode(4);

            } else if (isTurn) {
                csi.setNatTraversalMode(3);

            } else if (isStun) {
                csi.setNatTraversalMode(2);

            } else {
                csi.setNatTraversalMode(0);
            }

            AccountsLog.d(TAG, "NAT Settings : Ice = " + (isIce ? "On" : "Off") + ", Stun = " + (isStun ? "On" : "Off") + ", Turn = " + (isTurn ? "On" : "Off")
                    + ", Wifi = " + (isWifi ? "On" : "Off") + ", Vpn = " + (isVpn ? "On" : "Off") + ", DNS SRV = "
                    + (accountData.getBool(EAccountSetting.UseDnsSrv) ? "On" : "Off"));

            // With every flag off, the server source is 0 and no server or TURN credentials are
            // written. Otherwise the source is 1 for DNS SRV or 2 for the configured server, and
            // server, user and password are all written.
            if (!isIce && !isTurn && !isStun) {
                csi.setNatTraversalServerSource(0);
            } else {
                // DNS SRV
                csi.setNatTraversalServerSource(accountData.getBool(EAccountSetting.UseDnsSrv) ? 1 : 2);
                csi.setNatTraversalServer(accountData.getStr(EAccountSetting.StunTurnSrv));
                csi.setTurnUsername(accountData.getStr(EAccountSetting.TurnSrvUsername));
                csi.setTurnPassword(accountData.getStr(EAccountSetting.TurnSrvPassword));
            }
        } else {
            // An explicit mode is passed through unchanged.
            csi.setNatTraversalMode(sdkNatMode);

            // Apply native server type field only for auto mode
            if (sdkNatMode == Peerconnection.PCNatTraversalMode.Auto.getValue()) {
                // The server type is written directly on the generated message, and only when the
                // mode equals the SDK's Auto value. Any other mode leaves it unset.
                csi.getNano().natTraversalServerType = natTraversalServerType;
            }

            // Every explicit mode except the SDK's None value gets the same server source, server
            // and TURN credentials as the derived path.
            if (sdkNatMode != Peerconnection.PCNatTraversalMode.None.getValue()) {
                // DNS SRV
                csi.setNatTraversalServerSource(accountData.getBool(EAccountSetting.UseDnsSrv) ? 1 : 2);
                csi.setNatTraversalServer(accountData.getStr(EAccountSetting.StunTurnSrv));
                csi.setTurnUsername(accountData.getStr(EAccountSetting.TurnSrvUsername));
                csi.setTurnPassword(accountData.getStr(EAccountSetting.TurnSrvPassword));
            }
        }

        // PRACK on is sent as 3 and off as 0.
        csi.setPrackMode(accountData.getBool(EAccountSetting.EnablePRACK) ? 3 : 0);

        // RTP port ranges
        int minRtpPortVideo = accountData.getInt(EAccountSetting.RTPPortVideoStart);
        int maxRtpPortVideo = accountData.getInt(EAccountSetting.RTPPortVideoEnd);
        int minRtpPortAudio = accountData.getInt(EAccountSetting.RTPPortAudioStart);
        int maxRtpPortAudio = accountData.getInt(EAccountSetting.RTPPortAudioEnd);

        // Video and audio ranges fall back to the global settings separately, and each only when
        // both of its ends are 0. An account can therefore keep its own audio range while taking
        // the global video range.
        if (minRtpPortVideo == 0 && maxRtpPortVideo == 0) {
            minRtpPortVideo = globalSettings.getInt(ESetting.RTPPortVideoStart);
            maxRtpPortVideo = globalSettings.getInt(ESetting.RTPPortVideoEnd);
        }
        if (minRtpPortAudio == 0 && maxRtpPortAudio == 0) {
            minRtpPortAudio = globalSettings.getInt(ESetting.RTPPortAudioStart);
            maxRtpPortAudio = globalSettings.getInt(ESetting.RTPPortAudioEnd);
        }

        // The audio range is written before the video range. The order does not matter because
        // each setter writes its own field.
        csi.setMinRtpPortAudio(minRtpPortAudio);
        csi.setMaxRtpPortAudio(maxRtpPortAudio);
        csi.setMinRtpPortVideo(minRtpPortVideo);
        csi.setMaxRtpPortVideo(maxRtpPortVideo);

        // P-Asserted-Identity header
        csi.setIncludePAssertedIdentity(globalSettings.getBool(ESetting.IncludePAssertedIdentity));
        csi.setIncludePPreferredIdentity(globalSettings.getBool(ESetting.IncludePPreferredIdentity));

        return csi;
    }

    /**
     * Builds a new XMPP account message from the account and read-only global settings. It covers
     * logging, keep-alive, the login identity with domain and port, proxy, TLS version,
     * certificate pinning and IP version.
     */
    public static Xmpp.XmppAccountSettings mapXmppAccountSettings(AccountData accountData, ISettingsReader<ESetting> globalSettings, boolean isWifi) {
        Xmpp.XmppAccountSettings xas = new Xmpp.XmppAccountSettings();

        // Stanza logging follows the global MaxLogging flag.
        xas.setLogXmppStanzas(globalSettings.getBool(ESetting.MaxLogging));

        xas.setKeepAliveTime(accountData.getInt(EAccountSetting.XmppKeepalive));
        xas.setUsePingKeepAlive(accountData.getBool(EAccountSetting.XmppKeepAliveUsePing));

        // UserName
        if (!accountData.getStr(EAccountSetting.UserName).isEmpty()) {
            xas.setUsername(accountData.getStr(EAccountSetting.UserName));
        }

        xas.setPriority(accountData.getInt(EAccountSetting.XmppPriority));

        // Domain
        String domain = accountData.getStr(EAccountSetting.Domain);
        // The domain is first written as stored and then replaced by its host part if a numeric
        // port can be taken from it.
        if (!domain.isEmpty()) {
            xas.setDomain(domain);

            // Domain may carry a numeric port after ':'
            if (domain.contains(":")) {
                // The text after the first ':' must be non-empty and all digits. For example,
                // "host:5222" gives port 5222 and domain "host". "host:" and "a:b:5" are kept as
                // stored with no port set. A digit string too large for an int throws from
                // parseInt.
                String port = domain.substring(domain.indexOf(":") + 1);
                if (!port.equals("") && TextUtils.isDigitsOnly(port)) {
                    xas.setPort(Integer.parseInt(port));
                    xas.setDomain(domain.substring(0, domain.indexOf(":")));
                }
            }
        }

        // Outbound proxy
        if (!accountData.getStr(EAccountSetting.OutProxy).isEmpty()) {

            // The proxy is parsed after the domain, so its port replaces any port taken from the
            // domain. A proxy without a port writes 0, and an unparseable proxy writes 0 and a
            // null host.
            ChannelUtils.HostAndPort hostPort = ChannelUtils.parseHostAndPort(accountData.getStr(EAccountSetting.OutProxy));

            xas.setPort(hostPort.port);
            xas.setProxy(hostPort.host);
        }

        // Password
        if (!accountData.getStr(EAccountSetting.Password).isEmpty()) {
            // Unlike the SIP mapper, the XMPP password is read from the account's stored Password
            // setting.
            xas.setPassword(accountData.getStr(EAccountSetting.Password));
        }

        // VerifyTlsCert
        xas.setIgnoreCertVerification(!accountData.getBool(EAccountSetting.VerifyTlsCert));

        // Use SSL transport for the given SSL version
        ESslTransportType sslTransportType = (ESslTransportType) accountData.getEnum(EAccountSetting.SSlTransport, ESslTransportType.class);
        // A missing setting becomes SslHighest. It has no case of its own, so it reaches the
        // default and is sent as 1000.
        if (sslTransportType == null) {
            sslTransportType = ESslTransportType.SslHighest; // use highest
        }
        // Each listed version gets a fixed SDK number: SslNone 0, SslV2 through TlsV1_3 1 to 6,
        // and TlsNonDeprecated 1001.
        switch (sslTransportType) {
            case SslV2: {
                xas.setXmppSSLVersion(1);
                break;
            }
            case SslV3: {
                xas.setXmppSSLVersion(2);
                break;
            }
            case SslV1_0: {
                xas.setXmppSSLVersion(3);
                break;
            }
            case TlsV1_1: {
                xas.setXmppSSLVersion(4);
                break;
            }
            case TlsV1_2: {
                xas.setXmppSSLVersion(5);
                break;
            }
            case TlsV1_3: {
                xas.setXmppSSLVersion(6);
                break;
            }
            case TlsNonDeprecated: {
                xas.setXmppSSLVersion(1001);
                break;
            }
            case SslNone: {
                xas.setXmppSSLVersion(0);
                break;
            }
            default:
                // Any constant not listed above, SslHighest among them, is sent as 1000.
                xas.setXmppSSLVersion(1000); // use highest
                break;
        }

        // The resource is written only when non-empty.
        String resource = accountData.getStr(EAccountSetting.XmppResource);
        if (!TextUtils.isEmpty(resource)) {
            xas.setResource(resource);
        }

        //Certificate pinning:
        List<String> certPublicKeysRequired = accountData.getList(EAccountSetting.CertPublicKeysRequired, String.class);

        // Required keys come only from the account here, because the XMPP mapper has no push
        // override. Null or empty lists leave pinning unset.
        if (certPublicKeysRequired != null && !certPublicKeysRequired.isEmpty()) {
            String[] certPublicKeysRequiredArray = new String[certPublicKeysRequired.size()];

            for (int i = 0; i < certPublicKeysRequired.size(); ++i) {
                certPublicKeysRequiredArray[i] = certPublicKeysRequired.get(i);
            }

            xas.setRequiredCertPublicKeys(certPublicKeysRequiredArray);
        }

        List<String> certPublicKeysAccepted = accountData.getList(EAccountSetting.CertPublicKeysAccepted, String.class);
        if (certPublicKeysAccepted != null && !certPublicKeysAccepted.isEmpty()) {
            String[] certPublicKeysAcceptedArray = new String[certPublicKeysAccepted.size()];

            for (int i = 0; i < certPublicKeysAccepted.size(); ++i) {
                certPublicKeysAcceptedArray[i] = certPublicKeysAccepted.get(i);
            }

            xas.setAcceptedCertPublicKeys(certPublicKeysAcceptedArray);
        }

        // IP version type
        EIpVersionType ret = (EIpVersionType) accountData.getEnum(isWifi ? EAccountSetting.IpVersionTypeWifi : EAccountSetting.IpVersionTypeMobile,
                EIpVersionType.class);
        // IP version uses the same default and the same 0..3 mapping as the SIP mapper, written to
        // the XMPP field.
        if (ret == null) {
            ret = EIpVersionType.AutoPreferV6;
        }
        switch (ret) {
            case IPv4: {
                xas.setXmppIpVersion(0);
                break;
            }
            case IPv6: {
                xas.setXmppIpVersion(1);
                break;
            }
            case AutoPreferV4: {
                xas.setXmppIpVersion(2);
                break;
            }
            case AutoPreferV6:
            default: {
                xas.setXmppIpVersion(3);
                break;
            }
        }

        // The local SOCKS5 proxy is always off; no setting controls it.
        xas.setEnableLocalSocks5Proxy(false);

        return xas;
    }

    /**
     * Turns an SDK registration status and error code into the app's SIP registration state. Only
     * statuses 3 and 7 look at errCode, and any status outside 1..7 gives RegistrationFailed.
     */
    public static ESipRegistrationState mapSdkStateToSipChannelState(int state, int errCode) {
        switch (state) {
            case 1: // Registered
                return ESipRegistrationState.Registered;
            case 2: // Failure
                return ESipRegistrationState.RegistrationFailed;
            case 3: // Unregistered
                // For status 3, errCode 6 gives UnregisteredByRegevent, any other non-zero code
                // gives RegistrationFailed, and 0 gives Unregistered. Codes 6 and 3 here carry the
                // labels that getSdkAccountReasonStr gives those reason numbers.
                if (errCode == 6) {
                    // Deregistered by the network
                    return ESipRegistrationState.UnregisteredByRegevent;

                } else if (errCode != 0) {
                    return ESipRegistrationState.RegistrationFailed; // Unregistered with an error
                }
                // Graceful unregistration case:
                return ESipRegistrationState.Unregistered;
            case 4: // Registering
                return ESipRegistrationState.Registering;
            case 5: // Unregistering
                return ESipRegistrationState.Unregistering;
            case 6: // WaitingToRegister
                // Status 6, waiting to register, is reported to the app as a failure rather than
                // as its own state.
                return ESipRegistrationState.RegistrationFailed;
            case 7: // Refreshing
                // For status 7, errCode 3 gives Registering and any other code gives Registered.
                if (errCode == 3) {
                    return ESipRegistrationState.Registering; // Refreshing on a new network
                }
                return ESipRegistrationState.Registered; // Usual refreshing case
            default:
                return ESipRegistrationState.RegistrationFailed;
        }
    }

    /**
     * Splits a "host[:port]" string using URI parsing. A null input, a parse failure and a missing
     * port all give the fallback values, so callers always receive an object and never null.
     */
    public static HostAndPort parseHostAndPort(String proxy) {
        if (proxy == null) {
            return new HostAndPort();
        }

        try {
            // The "//" prefix makes URI read the text as an authority. Without it, "host:5060"
            // would be read with "host" as the scheme. For example, "host:5060" gives host "host"
            // and port 5060.
            URI uri = URI.create("//" + proxy);
            HostAndPort hostn = new HostAndPort();
            hostn.host = uri.getHost();
            int port = uri.getPort();
            // URI reports a missing port as -1, which is stored as 0, so "host" gives port 0.
            hostn.port = port < 0 ? 0 : port;
            return hostn;
        } catch (Exception e) {
            // A parse failure goes to CrashInDebug and then gives an empty result with a null host
            // and port 0.
            CrashInDebug.with(TAG, e);
            return new HostAndPort();
        }
    }

    /**
     * Result of parseHostAndPort. A null host and port 0 mean the value was missing or could not
     * be parsed.
     */
    public static class HostAndPort {
        public String host;
        public int port;
    }

    /**
     * Gives a readable label for an SDK account reason code 0..10; any other code returns
     * "Unknown".
     */
    public static String getSdkAccountReasonStr(int eReason) {
        switch (eReason) {
            case 0:
                return "AccountReason_None";
            case 1:
                return "AccountReason_No_Network";
            case 2:
                return "AccountReason_Restricted_Network";
            case 3:
                return "AccountReason_New_Network";
            case 4:
                return "AccountReason_Server_Response";
            case 5:
                return "AccountReason_Local_Timeout";
            case 6:
                return "AccountReason_NetworkDeregistered";
            case 7:
                return "AccountReason_Tunnel_Failure";
            case 8:
                return "AccountReason_Dns_Failure";
            case 9:
                return "AccountReason_Transport_Protocol_Mismatch";
            case 10:
                return "AccountReason_No_Route_To_Host";
            default:
                return "Unknown";
        }
    }

    /**
     * Gives a readable label for SDK account status codes 1..7, the same codes that
     * mapSdkStateToSipChannelState handles. Codes 0 and above 7 return "Unknown".
     */
    public static String getSdkAccountStatusStr(int eStatus) {
        switch (eStatus) {
            case 1:
                return "AccountStatus_Registered";
            case 2:
                return "AccountStatus_Failure";
            case 3:
                return "AccountStatus_Unregistered";
            case 4:
                return "AccountStatus_Registering";
            case 5:
                return "AccountStatus_Unregistering";
            case 6:
                return "AccountStatus_WaitingToRegister";
            case 7:
                return "AccountStatus_Refreshing";
            default:
                return "Unknown";
        }
    }
}
