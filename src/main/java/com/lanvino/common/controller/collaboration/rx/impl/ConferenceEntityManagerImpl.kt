/*
 * Builds the pieces a collaboration session needs, reading the app settings and the accounts
 * controller: subscription requests, conference descriptors, collaboration accounts and a
 * temporary direct SIP account. Values from a conference link or conference object come first, and
 * provisioning settings are used when those are absent or blank. The identity helpers (display
 * name, SIP address, XMPP name) query the accounts controller again on every call, so they follow
 * account changes at once. createDirectSipAccount decodes one provisioning JSON twice, once as
 * account settings and once as conversation settings, fills an account template, registers it as a
 * temporary account and returns its id, which removeSipAccount later takes to delete it.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import android.content.Context
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.collaboration.account.SimpleVccsAccount
import com.lanvino.common.controller.collaboration.rx.api.ConferenceEntityManager
import com.lanvino.common.controller.collaboration.rx.entities.LinkInfo
import com.lanvino.common.controller.collaboration.rx.entities.SubscriptionRequest
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.AccountTemplate
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.branding.EEncryptAudio
import com.lanvino.common.controller.settings.branding.ESipTransportType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.Utils
import com.rendator.sdk.SipAccountApi
import com.rendator.sdk.SipConversationApi
import com.rendator.sdk.SipPhone
import com.rendator.sdk.pb.Conversation

/**
 * Keeps no mutable state of its own, so its methods can be called in any order.
 */
class ConferenceEntityManagerImpl(
    private val context: Context,
    private val settings: Settings,
    private val accountsCtrl: IAccounts,
    private val sipAccountApi: SipAccountApi,
    private val sipPhone: SipPhone
) : ConferenceEntityManager {

    companion object {
        const val DEFAULT_URL_PORT = 8990
    }

    override fun createSubscriptionRequest(
        accountId: Int,
        bridgeSip: String?,
        subscriptionCode: String,
        pinCode: String,
        participantType: Int,
        currentLocale: String
    ): SubscriptionRequest {
        // Capabilities, app id and SIP address are computed fresh for each request, and a null
        // bridgeSip is passed through unchanged.
        return SubscriptionRequest(
            accountId,
            "",
            getCapabilities(),
            getAppId(context),
            pinCode,
            bridgeSip,
            subscriptionCode,
            getSipAddress(),
            participantType,
            currentLocale
        )
    }

    override fun createConference(linkInfo: LinkInfo?): SimpleVccsConference {

        val vccsGroup = settings.getStr(ESetting.VccsGroup)
        val provUserName = settings.getStr(ESetting.ProvisioningUsername)
        val provPassword = settings.getStr(ESetting.ProvisioningPassword)
        val provUrl = settings.getStr(ESetting.VccsUrl)


        // With link info, connection details come from the link. The username is kept only when
        // the link's group equals the provisioned VccsGroup: a provisioned group "sales" with a
        // link group "sales" gives the provisioning username, and with "other" it gives "". The
        // password is always the provisioning password.
        return linkInfo?.let {
            SimpleVccsConference.builder()
                    .setWebSocketURL(it.webSocketUrl)
                    .setOriginalURL(it.original)
                    .setServerName(it.serverName)
                    .setPortNumber(it.portNumber)
                    .setGroupName(it.groupName)
                    .setSubscriptionCode(it.conferenceCode)
                    .setUsername(if (it.groupName == vccsGroup) provUserName else "")
                    .setPassword(provPassword)
                    .build()
        } ?: ({
            // Without link info, everything falls back to provisioning settings, and server name,
            // port, original URL and subscription code are left unset. The lambda is invoked
            // immediately so the elvis branch yields a conference.
            SimpleVccsConference.builder()
                    .setWebSocketURL(provUrl)
                    .setGroupName(vccsGroup)
                    .setUsername(provUserName)
                    .setPassword(provPassword)
                    .build()
        })()
    }

    override fun createCollabAccount(conference: SimpleVccsConference?): SimpleVccsAccount {
        val vccsGroup = settings.getStr(ESetting.VccsGroup)
        val provUserName = settings.getStr(ESetting.ProvisioningUsername)
        val provPassword = settings.getStr(ESetting.ProvisioningPassword)
        val provUrl = settings.getStr(ESetting.VccsUrl)
        val displayName = getDisplayName()
        val xmppEntityId = getXmppUserName()
        // A null conference, or null fields, become "" so that the ifBlank fallbacks below apply
        // uniformly.
        val defaultGroup = conference?.groupName?:""
        val customerName = conference?.username?:""
        val customPassword = conference?.password?:""
        val customUrl = conference?.webSocketURL?:""

        // Empty or whitespace-only values fall back to the matching provisioning setting.
        val group = defaultGroup.ifBlank {
            vccsGroup
        }
        val password = customPassword.ifBlank {
            provPassword
        }
        val url = customUrl.ifBlank {
            provUrl
        }
        val userName = customerName.ifBlank {
            provUserName
        }

        // The username survives only for the provisioned group. A blank conference group becomes
        // vccsGroup, so the username is then kept.
        return SimpleVccsAccount(
                group,
                if(group == vccsGroup) userName else "",
                password,
                displayName,
                xmppEntityId,
                url)
    }

    override fun findPrimaryAccount(): Account? {

        // Uses the primary account, or else the first SIP account. It returns null when neither
        // exists, and every identity helper then yields "".
        return accountsCtrl.primaryAccount ?: accountsCtrl.getAccounts(AccountsFilter.SIP).firstOrNull()
    }

    override fun getXmppChatAccount(): Account? {
        return accountsCtrl.getAccounts(AccountsFilter.ENABLED_XMPP)?.firstOrNull()
    }

    override fun getXmppUserName(): String {
        // Produces "user@domain" from the first enabled XMPP account, or "" when there is none.
        return getXmppChatAccount()?.run { getStr(EAccountSetting.UserName) + "@" + getStr(EAccountSetting.Domain) } ?:return ""
    }

    override fun getDisplayName(): String {

        return findPrimaryAccount()?.let{

            val displayName = it.getStr(EAccountSetting.DisplayName) ?:""
            // A whitespace-only display name counts as empty and falls back to the SIP username.
            if(displayName.trim().isEmpty()) {
                getSipUsername()

            } else {
                displayName
            }
        } ?: ""
    }

    override fun getCapabilities(): Int {

        // Video counts only when both the feature flag and the user's video setting are on.
        val videoEnabled = settings.getBool(ESetting.FeatureVideo).and(settings.getBool(ESetting.VideoEnabled))
        // Worked values: neither enabled gives 19, video alone gives 23 (19 with bit value 4
        // added), screen share alone gives 19 | 8 = 27, and both give 23 | 8 = 31.
        val screenShareEnabled = settings.getBool(ESetting.ScreenshareEnabled)

        // capability bit flags: base set, plus video and screen share bits when enabled
        return (if (videoEnabled) 23 else 19)
            .or(if (screenShareEnabled) 8 else 0)
    }

    override fun getSipAddress(): String {
        return getSipUsername() + getAtSipDomain()
    }

    override fun getSipUsername(): String {
        return findPrimaryAccount()?.getStr(EAccountSetting.UserName) ?:""

    }

    override fun getAtSipDomain(): String {
        return findPrimaryAccount()?.run{ "@" + getStr(EAccountSetting.Domain)} ?:""

    }

    override fun getAppId(context: Context): String {
        // The app id is the device id hashed by Utils, not the raw id.
        return Utils.System.getHashedDeviceId(context)
    }

    override fun createDirectSipAccount(directSipProvisioningJson: String): Int? {

        val sdkAccounts: MutableList<com.rendator.sdk.pb.Account.AccountSettings> = mutableListOf()
        // The decoder fills the list in place. Only the first entry is used, and an empty list
        // makes the method return null.
        sipAccountApi.decodeProvisioningResponse(directSipProvisioningJson, sdkAccounts)
        val sdkAccount = if (sdkAccounts.isNotEmpty()) sdkAccounts[0] else null
        sdkAccount?.let {account ->

            val templateCtrl = AccountTemplate(
                    "Direct VCCS Template",
                    settings.getAccountTemplatesProvider().getGenericTemplate(EAccountType.Sip)
                )

            // The mapped transport is stored in the template and also decides the audio encryption
            // setting below.
            val transport = ESipTransportType.mapFromSdkValue(account.sipTransportType)
            // These fixed settings block incoming calls on this account and force the outbound
            // proxy.
            templateCtrl[EAccountSetting.AccountName] = "Collab SIP"
            templateCtrl[EAccountSetting.AllowIncomingCalls] = false
            templateCtrl[EAccountSetting.UserName] = account.getUsername()
            templateCtrl[EAccountSetting.Domain] = account.getDomain()
            templateCtrl[EAccountSetting.Password] = account.getPassword()
            templateCtrl[EAccountSetting.SipTransport] = transport
            templateCtrl[EAccountSetting.OutProxy] = account.getOutboundProxy()
            templateCtrl[EAccountSetting.ForceOutboundProxy] = true
            // Certificate public keys are written only when the decoded list exists and is
            // non-empty.
            account.requiredCertPublicKeys?.let {
                if (it.isNotEmpty()) {
                    templateCtrl[EAccountSetting.CertPublicKeysRequired] = it.toList()
                }
            }
            // TLS transport forces audio encryption to Always. Other transports keep the generic
            // template's value.
            if (transport == ESipTransportType.TLS) {
                templateCtrl[EAccountSetting.EncryptAudio] = EEncryptAudio.Always
            }
            templateCtrl.set(EAccountSetting.UsePushNotifications, false)
            templateCtrl.set(EAccountSetting.AutoSpeakerOn, true)

            // The SDK account must exist first, because the conversation API is obtained from it.
            val sdkAcc = SipAccountApi.get(sipPhone).newAccount(account)
            val api = SipConversationApi.get(sdkAcc)

            val convSet: MutableList<Conversation.ConversationSettings> = mutableListOf()
            // The same JSON is decoded a second time, as conversation settings. If none decode,
            // the NAT and TURN fields keep their template defaults.
            api.decodeProvisioningResponse(directSipProvisioningJson, convSet)
            val item = convSet.firstOrNull()
            item?.let { convSetItem ->

                // NAT traversal mode: 2 = STUN, 3 = TURN, 4 = ICE
                val natTraversalMode = convSetItem.natTraversalMode
                // Any mode other than 2, 3 or 4 leaves every STUN, TURN and ICE flag untouched.
                when(natTraversalMode) {
                2 -> {
                    templateCtrl[EAccountSetting.UseStunWifi] = true
                    templateCtrl[EAccountSetting.UseStunMobile] = true
                }
                3 -> {
                    templateCtrl[EAccountSetting.UseTurnWifi] = true
                    templateCtrl[EAccountSetting.UseTurnMobile] = true
                }
                4 -> {
                    templateCtrl[EAccountSetting.UseIceWifi] = true
                    templateCtrl[EAccountSetting.UseIceMobile] = true
                }
                    else -> {}
                }

                // Only a server source of 1 enables DNS SRV. Any other value explicitly writes
                // false.
                val useDns = convSetItem.natTraversalServerSource == 1
                templateCtrl[EAccountSetting.UseDnsSrv] = useDns
                // The server address and TURN credentials are copied whatever the traversal mode
                // is.
                templateCtrl[EAccountSetting.StunTurnSrv] = convSetItem.natTraversalServer
                templateCtrl[EAccountSetting.TurnSrvUsername] = convSetItem.turnUsername
                templateCtrl[EAccountSetting.TurnSrvPassword] = convSetItem.turnPassword
            }
            // The template is registered as a temporary account, and its id is returned only when
            // no error is reported. On failure the method falls through to null.
            val resp = accountsCtrl.createTemporaryAccount(templateCtrl)
            if (resp.error == null) {
                return resp.account.id
            }
        }

        return null
    }

    override fun removeSipAccount(accId: Int) {
        // An id with no matching account is ignored silently.
        accountsCtrl.getAccount(accId)?.let {
            accountsCtrl.deleteAccount(it)
        }

    }
}
