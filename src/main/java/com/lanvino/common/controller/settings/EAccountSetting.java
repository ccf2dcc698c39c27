/*
 * Defines the fixed catalogue of per-account setting keys, each tied to a value-type descriptor
 * and to the set of account kinds it applies to. Every constant passes a SettingType and an
 * EnumSet<EAccountType> to the constructor, which stores them for getType() and getAccountTypes().
 * After all constants exist, the static initializer copies each one into the public sValues map
 * under its declared name. getValue() resolves a string key through that map, so it works on exact
 * constant names and returns null for anything else. Deprecated constants stay in values() and in
 * sValues, so their keys keep resolving.
 */
package com.lanvino.common.controller.settings;

import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.settings.branding.DialPlan;
import com.lanvino.common.controller.settings.branding.EAccTemplateType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.branding.EAutoAcceptRequestType;
import com.lanvino.common.controller.settings.branding.ECallDispositionMode;
import com.lanvino.common.controller.settings.branding.EDtmfType;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.branding.EIpVersionType;
import com.lanvino.common.controller.settings.branding.ENatTravStrategy;
import com.lanvino.common.controller.settings.branding.ENetworkInterfaceType;
import com.lanvino.common.controller.settings.branding.EPrackMode;
import com.lanvino.common.controller.settings.branding.EPublicPushType;
import com.lanvino.common.controller.settings.branding.ESipTransportType;
import com.lanvino.common.controller.settings.branding.ESslTransportType;
import com.lanvino.common.controller.settings.branding.ETscfSocketTransportType;
import com.lanvino.common.controller.settings.branding.ETsmTransportType;
import com.lanvino.common.controller.settings.core.types.SettingType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/* Per-account setting keys. Each key carries its value type and the set of
//  account types it applies to, so that lookups by key can be type checked. */
public enum EAccountSetting {
    
    //  --- general ---    

    Id(                                     SettingType.Integer(),          EnumSet.allOf(EAccountType.class)),

    /**
     * Nickname is deprecated but is still a full constant: it is included in values(), gets its
     * own entry in sValues, and getValue("Nickname") still returns it.
     */
    @Deprecated
    Nickname(                               SettingType.String(),           EnumSet.allOf(EAccountType.class)),

    /**
     * AccountName, like the other keys in this general block, uses EnumSet.allOf, so
     * getAccountTypes().contains(...) is true for every EAccountType value.
     */
    AccountName(                            SettingType.String(),           EnumSet.allOf(EAccountType.class)),
    /**
     * A Boolean key for all account types; whether false disables anything is decided by the code
     * that reads the key, not here.
     */
    Enabled(                                SettingType.Boolean(),          EnumSet.allOf(EAccountType.class)),

    /**
     * Unlike the allOf keys above it, this deprecated flag is limited to Sip and Xmpp, so a check
     * against an SmsApi account finds it does not apply.
     */
    @Deprecated EnabledBefore(              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    
    //  --- Type and Templates
    Type(                                   SettingType.Enum(EAccountType.class), EnumSet.allOf(EAccountType.class)),
    /**
     * TemplateId is a plain string, while TemplateType at the next key is an enum type bound to
     * EAccTemplateType, so the two can hold unrelated values unless callers keep them aligned.
     */
    TemplateId(                             SettingType.String(),           EnumSet.allOf(EAccountType.class)),
    /**
     * SettingType.Enum takes the enum class itself, so the allowed values of this key are exactly
     * the constants of EAccTemplateType.
     */
    TemplateType(                           SettingType.Enum(EAccTemplateType.class),        EnumSet.allOf(EAccountType.class)),
    /**
     * A String key for all account types, stored separately from TemplateId and TemplateType.
     */
    TemplateName(                           SettingType.String(),           EnumSet.allOf(EAccountType.class)),
    
    //  --- Status
    RegistrationState(                      SettingType.EnumMap(ERegistrationChannel.class, 
                                                SettingType.String()),      EnumSet.allOf(EAccountType.class)),
    /**
     * Deprecated, and unlike RegistrationState above it, limited to Sip and Xmpp accounts.
     */
    @Deprecated IsRegevent(                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    /**
     * Deprecated and Sip only, so it does not apply to Xmpp or SmsApi accounts.
     */
    @Deprecated SeenRegistered(             SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    
    //  --- Basic SIP info:
    DisplayName(                            SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * UserName is one of the few keys that also list SmsApi, so it applies to all three account
     * kinds named in this enum.
     */
    UserName(                               SettingType.String(),           EnumSet.of(EAccountType.Sip, EAccountType.Xmpp, EAccountType.SmsApi)),
    /**
     * Declared as SettingType.EncryptedString rather than String; the same descriptor is used for
     * the mutual-TLS key and certificate, the prefixed message key and BwPassword further down.
     */
    Password(                               SettingType.EncryptedString(),  EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    ShowPassword(                           SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    /**
     * Like UserName, Domain applies to Sip, Xmpp and SmsApi accounts.
     */
    Domain(                                 SettingType.String(),           EnumSet.of(EAccountType.Sip, EAccountType.Xmpp, EAccountType.SmsApi)),
    /**
     * Applies to Sip and Xmpp, unlike ForceOutboundProxy below, which is Sip only.
     */
    OutProxy(                               SettingType.String(),           EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    AuthName(                               SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * A Boolean stored separately from the AuthName string above it.
     */
    AuthNameUseMAC(                         SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    AuthRealm(                              SettingType.String(),           EnumSet.of(EAccountType.Sip)), 
    
    /**
     * From here to the end of this block most keys are Sip only; VerifyTlsCert and
     * Disable3gCallAcc also list Xmpp.
     */
    ForceOutboundProxy(                     SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    Disable3gCallAcc(                       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    DisableVoipCallsAcc(                    SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    HandleAutoAnswer(                       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    UseMethodParamInReferTo(                SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    AcceptServerSideAutoAnswer(             SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * A String key, Sip only.
     */
    VMNumber(                               SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * GlobalIP and GlobalIP3G are deprecated, while the MediaPrivateIP pair below keeps the same
     * Wi-Fi and mobile split without the marker.
     */
    @Deprecated GlobalIP(                   SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    @Deprecated GlobalIP3G(                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    MediaPrivateIP(                         SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    MediaPrivateIP3G(                       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    AudioFixUIPresentedWifi(                SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    AudioFixUIPresentedCell(                SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    /**
     * The allowed values of this key are exactly the constants of ESipTransportType.
     */
    SipTransport(                           SettingType.Enum(ESipTransportType.class),      EnumSet.of(EAccountType.Sip)),
    EncryptAudio(                           SettingType.Enum(EEncryptAudio.class),          EnumSet.of(EAccountType.Sip)),
    /**
     * Applies to both Sip and Xmpp, while SSlTransport and the mutual-TLS keys next to it are Sip
     * only.
     */
    VerifyTlsCert(                          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    SSlTransport(                           SettingType.Enum(ESslTransportType.class),       EnumSet.of(EAccountType.Sip)),
    /**
     * The client private key and certificate are two separate keys, both declared with
     * SettingType.EncryptedString.
     */
    MTLSClientPrivateKeyPEM(                SettingType.EncryptedString(),          EnumSet.of(EAccountType.Sip)),
    MTLSClientCertificatePEM(               SettingType.EncryptedString(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Sip only, like the other keys in this block.
     */
    AllowIncomingCalls(                     SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    
    //  --- Registration and timing: 
    @Deprecated SingleReg(                  SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * UseInstanceId and UseRinstance are separate Booleans, so both can be set at the same time.
     */
    UseInstanceId(                          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    UseRinstance(                           SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * RegInterval and RegIntervalMobile are independent Integer keys; choosing between them by
     * network is left to the code that reads them.
     */
    RegInterval(                            SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    RegIntervalMobile(                      SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * The refresh delay has the same Wi-Fi and mobile split as the interval, with the mobile
     * variant on the next key.
     */
    RegDelayBeforeRefresh(                  SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    RegDelayBeforeRefreshMobile(            SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    PassiveSessionTimer(                    SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    EnableIMS(                              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * EnablePRACK is a Boolean and PrackMode on the next key is an enum type bound to EPrackMode;
     * both are stored independently.
     */
    EnablePRACK(                            SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    PrackMode(                              SettingType.Enum(EPrackMode.class),             EnumSet.of(EAccountType.Sip)),
    LocalGroup(                             SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * Sip-only Boolean, like most keys in this block.
     */
    PreferPAssertedIdentity(                SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * A nested type: an array whose elements are key-value pairs, each with a String key and a
     * String value.
     */
    CapabilityList(                         SettingType.Array(          SettingType.KeyValuePair(
                                                SettingType.String(),       SettingType.String())),EnumSet.of(EAccountType.Sip)),
    /**
     * TelUri and StripForeignDomain are separate Sip-only Booleans.
     */
    TelUri(                                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    StripForeignDomain(                     SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    
    //  --- DTMF, native and rtp:
    KeepAliveWifi(                          SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Pairs with KeepAliveWifi just above it; both are Integer and Sip only.
     */
    KeepAlive3G(                            SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * The allowed values of this key are exactly the constants of EDtmfType.
     */
    DtmfType(                               SettingType.Enum(EDtmfType.class),              EnumSet.of(EAccountType.Sip)),
    AlsoSendInband(                         SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * The IP version has separate Wi-Fi and mobile keys, both bound to EIpVersionType, and unlike
     * the NAT64 pair below they also apply to Xmpp.
     */
    IpVersionTypeWifi(                      SettingType.Enum(EIpVersionType.class),         EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    IpVersionTypeMobile(                    SettingType.Enum(EIpVersionType.class),         EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    /**
     * The NAT64 flags have the same Wi-Fi and mobile split but apply to Sip only.
     */
    EnableNat64SupportWifi(                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    EnableNat64SupportMobile(               SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),

    // --- Video
    VideoEnabled(                           SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * VideoEnabled and the keys after it are separate Sip-only Booleans, so each can be set
     * independently.
     */
    AlwaysOfferVideo(                       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    AutoSendVideo(                          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    AutoSpeakerOn(                          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    InitVideoStreamWhenCameraIsReady(       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),

    //    --- capabilities:
    IsIMPresence(                           SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * IsSMS applies to Sip and SmsApi accounts but not to Xmpp.
     */
    IsSMS(                                  SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.SmsApi)),
    IsPresenceAgent(                        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    PresencePublish(                        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * PublishRefresh and SubscribeRefresh are Integer keys, Sip only.
     */
    PublishRefresh(                         SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    SubscribeRefresh(                       SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    SplitSMS(                               SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Applies to Sip and Xmpp accounts.
     */
    AccountIMAPSyncEnabled(                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    
    // --- History Sync 
    RemoteSyncSupported(                    SettingType.Boolean(),          EnumSet.of(EAccountType.Xmpp, EAccountType.SmsApi)),
    /**
     * The RemoteSync keys apply to Xmpp and SmsApi but not to Sip.
     */
    RemoteSyncEnabled(                      SettingType.Boolean(),          EnumSet.of(EAccountType.Xmpp, EAccountType.SmsApi)),
    RemoteSyncServer(                       SettingType.String(),           EnumSet.of(EAccountType.Xmpp, EAccountType.SmsApi)),
    /**
     * A plain String key for Xmpp and SmsApi accounts.
     */
    RemoteSyncPassword(                     SettingType.String(),           EnumSet.of(EAccountType.Xmpp, EAccountType.SmsApi)),
    /**
     * Sip only, unlike the RemoteSync keys just above.
     */
    StrettoSyncAccountID(                   SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    
    //    --- Push and activation
    UsePushNotifications(                   SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp, EAccountType.SmsApi)),

    /**
     * IsPushActive and PushUsesSingleInstance are deprecated but still resolve through getValue.
     */
    @Deprecated IsPushActive(               SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    @Deprecated PushUsesSingleInstance(     SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),

    /**
     * The allowed values of this key are exactly the constants of EPublicPushType.
     */
    PublicPushMode(                         SettingType.Enum(EPublicPushType.class),        EnumSet.of(EAccountType.Sip)),
    NatEmulation(                           SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    PublicPushInsertRInstance(              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    PublicPushDisableHashToken(             SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    PublicPushAutoSend180(                  SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    PublicPushDisableOverrideDomain(        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    /**
     * An Integer key that, like the other PublicPush keys, is Sip only.
     */
    PublicPushRegistrationRefresh(          SettingType.Integer(),          EnumSet.of(EAccountType.Sip)), 
    SipProxy(                               SettingType.String(),           EnumSet.of(EAccountType.Sip)), 
    /**
     * Applies to Sip and Xmpp accounts.
     */
    BriaPushServiceAccepted(                SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)), 
    /**
     * The only key in the push block limited to Xmpp accounts; its value is an Integer.
     */
    XmppPushAccountHandle(                  SettingType.Integer(),          EnumSet.of(EAccountType.Xmpp)), 
    PushAccountCreated(                     SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    /**
     * A String key, Sip only, kept next to the PushAccountCreated flag.
     */
    PushAccountUUID(                        SettingType.String(),           EnumSet.of(EAccountType.Sip)), 
    IsPushRegistrationFailure(              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    /**
     * A String key, Sip only.
     */
    ServingClusterUrl(                      SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    
    // GENERAL SIP SETTINGS
    PullCallEnabled(                        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * HandOffNumber and HandOffMethod are both plain Strings, so this enum does not restrict the
     * method to a fixed set of values.
     */
    HandOffNumber(                          SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    HandOffMethod(                          SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * The allowed values of this key are exactly the constants of ECallDispositionMode.
     */
    CallDisposition(                        SettingType.Enum(ECallDispositionMode.class),   EnumSet.of(EAccountType.Sip)),
    /**
     * A String key, Sip only.
     */
    ChairpersonPIN(                         SettingType.String(),           EnumSet.of(EAccountType.Sip)),

    /**
     * Every key from here down to the XMPP block applies only to Sip accounts.
     */
    GenbandMobileDn(                        SettingType.String(),           EnumSet.of(EAccountType.Sip)), 
    GenbandMobileDnProvisioned(             SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Several modes in this group are Integers rather than enums, so any range of valid values is
     * checked by the readers of these keys, not here.
     */
    GenbandMobileDataCallingMode(           SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    GenbandPresenceMode(                    SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    GenbandPresenceListUri(                 SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    GenbandIMMessageMode(                   SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Declared with SettingType.EncryptedString, like Password and BwPassword.
     */
    GenbandImMessageKey(                    SettingType.EncryptedString(),  EnumSet.of(EAccountType.Sip)), 
    CallNumberDisplayBlocking(              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccSopiServer(                   SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    GenbandAccEnablePersonalAddressBook(    SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableGlobalDirectorySearch(  SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableMeetMeConference(       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableCallGrabber(            SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableClickToCall(            SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableCallBlocking(           SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnablePushToCell(             SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),    
    GenbandAccMeetMeConferenceSipUri(       SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    GenbandAccMeetMeAccessCode(             SettingType.String(),           EnumSet.of(EAccountType.Sip)),    
    GenbandAccGrabberCSNumber(              SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    GenbandAccClidRestrictCode(             SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * An Integer key; this enum does not bound its value.
     */
    GenbandAccMaxSubscribers(               SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableSingleStageDialing(     SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccImrnRealm(                    SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    GenbandAccWamUrl(                       SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    GenbandAccCCCDEnable(                   SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    
    // Wifi Calling
    GenbandAccEnableWifiCM(                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * The call-mode choices here are separate Booleans, and GenbandAccWifiCallingMode below is an
     * Integer, so this enum allows several flags and the Integer mode to be set at once.
     */
    GenbandAccEnableCMNone(                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableCMCS(                   SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableCMVoIP(                 SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccEnableCMPromptMe(             SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccPresentAllInCalls(            SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Stored independently of the Boolean flags above.
     */
    GenbandAccWifiCallingMode(              SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Two Booleans, one for each server named in the keys above.
     */
    GenbandAccIgnoreSopiCertVerify(         SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccIgnoreWamCertVerify(          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    
    /**
     * A Boolean key, Sip only.
     */
    GenbandAccDisableCallTransfer(          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccGrabCallEnabled(              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * A String stored separately from the Boolean on the previous key.
     */
    GenbandAccGrabCallSipUri(               SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    GenbandAccEnablePresenceWatcher(        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    GenbandAccDisableChangeMyStatus(        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    
    //  --- USER CONFIG for XMPP
    XmppKeepalive(                          SettingType.Integer(),          EnumSet.of(EAccountType.Xmpp)), 
    /**
     * XmppPriority and XmppKeepalive are Integers, and every key in this block applies only to
     * Xmpp.
     */
    XmppPriority(                           SettingType.Integer(),          EnumSet.of(EAccountType.Xmpp)), 
    /**
     * A String key, Xmpp only.
     */
    XmppResource(                           SettingType.String(),           EnumSet.of(EAccountType.Xmpp)),
    /**
     * A Boolean stored separately from the XmppKeepalive Integer.
     */
    XmppKeepAliveUsePing(                   SettingType.Boolean(),          EnumSet.of(EAccountType.Xmpp)), 
    /**
     * The allowed values of this key are exactly the constants of EAutoAcceptRequestType.
     */
    AutoAcceptSubscriptionRequests(         SettingType.Enum(EAutoAcceptRequestType.class), EnumSet.of(EAccountType.Xmpp)), 

    // --- Enterprise extensions
    BwEnterpriseCall(                       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * BwXsp, BwUserName and BwPassword are separate keys; only BwPassword is declared with
     * SettingType.EncryptedString.
     */
    BwXsp(                                  SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    BwUserName(                             SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    BwPassword(                             SettingType.EncryptedString(),  EnumSet.of(EAccountType.Sip)),
    /**
     * A single String key, while DialPlans on the next key holds an array of structured entries.
     */
    ProvisioningDialPlan(                   SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * An array whose elements are described by SettingType.AnnotatedClass(DialPlan.class); it
     * applies to Sip and SmsApi but not to Xmpp.
     */
    DialPlans(                              SettingType.Array(
                                                SettingType.AnnotatedClass(DialPlan.class)), EnumSet.of(EAccountType.Sip, EAccountType.SmsApi)),
                                                
    // --- Central Dir
    CdEnabled(                              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * A String key, Sip only.
     */
    CdServiceUrl(                           SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * This is the only key declared with SettingType.Long(); the other numeric keys use Integer.
     */
    CdRefreshTime(                          SettingType.Long(),             EnumSet.of(EAccountType.Sip)),
    /**
     * An Integer key; this enum does not bound its value.
     */
    CdPageSize(                             SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    
    //  --- "Hidden" settings like points, device IDs, etc.
    Points(                                 SettingType.String(),           EnumSet.of(EAccountType.Sip)), 
    /**
     * A String key, Sip only.
     */
    IMEISecurityCode(                       SettingType.String(),           EnumSet.of(EAccountType.Sip)), 
    
    //  --- "Hidden" settings like Mwi, etc.
    MwiSubscription(                        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    /**
     * NewVMCount and SavedVMCount are separate Integer keys, stored beside the MwiWaitingMsg
     * string.
     */
    NewVMCount(                             SettingType.Integer(),          EnumSet.of(EAccountType.Sip)), 
    SavedVMCount(                           SettingType.Integer(),          EnumSet.of(EAccountType.Sip)), 
    /**
     * A String key, Sip only.
     */
    MwiWaitingMsg(                          SettingType.String(),           EnumSet.of(EAccountType.Sip)), 

    // ------- Advanced config -------- 
    PreferredNetworkInterfaceType(          SettingType.Enum(ENetworkInterfaceType.class),  EnumSet.of(EAccountType.Sip)),
    /**
     * The required and accepted lists are each an array of Strings and apply to Sip and Xmpp.
     */
    CertPublicKeysRequired(                 SettingType.Array(SettingType.String()), EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)), 
    CertPublicKeysAccepted(                 SettingType.Array(SettingType.String()), EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)), 
    
    /**
     * Applies to Sip and Xmpp accounts.
     */
    Hardwired(                              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip, EAccountType.Xmpp)),
    /**
     * An Integer key, Sip only.
     */
    OverrideMsecsTimerF(                    SettingType.Integer(),          EnumSet.of(EAccountType.Sip)), 

    // trav strategy
    NatTraversalStrategy(                   SettingType.Enum(ENatTravStrategy.class), EnumSet.of(EAccountType.Sip)),
    // rport
    RPortWifi(                              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Pairs with RPortWifi above it; the two are independent Booleans.
     */
    RPortMobile(                            SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    // connection reuse
    ConnectionReuseWifi(                    SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Pairs with ConnectionReuseWifi above it.
     */
    ConnectionReuseMobile(                  SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    // use STUN
    UseStunSipWifi(                         SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * This Wi-Fi and mobile pair is a different pair of keys from UseStunWifi and UseStunMobile
     * further down; setting one pair does not change the other.
     */
    UseStunSipMobile(                       SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)), 
    /**
     * Has no Wi-Fi and mobile split, unlike the keys around it.
     */
    UseDnsSrv(                              SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),

    // STUN/TURN servers
    StunTurnSrv(                            SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * TurnSrvUsername and TurnSrvPassword are both declared as plain String, stored beside the
     * StunTurnSrv address.
     */
    TurnSrvUsername(                        SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    TurnSrvPassword(                        SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    
    /**
     * UseStun, UseIce and UseTurn each come as a Wi-Fi and mobile pair of Booleans, six keys in
     * all.
     */
    UseStunWifi(                            SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    UseStunMobile(                          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    UseIceWifi(                             SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    UseIceMobile(                           SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    UseTurnWifi(                            SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    UseTurnMobile(                          SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),

    /**
     * NatTraversalMode and NatTraversalServerType are Integers, and NatTraversalStrategy above is
     * an enum key; all three are stored independently.
     */
    NatTraversalMode(                       SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    NatTraversalServerType(                 SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    
    // TSCF settings
    UseTsmAcc(                              SettingType.Boolean(),              EnumSet.of(EAccountType.Sip)),
    /**
     * A String key, stored separately from the UseTsmAcc flag above.
     */
    TsmSrvAcc(                              SettingType.String(),               EnumSet.of(EAccountType.Sip)),
    /**
     * The transport keys on this and the next line are bound to two different enum classes,
     * ETsmTransportType and ETscfSocketTransportType.
     */
    TsmTransportAcc(                        SettingType.Enum(ETsmTransportType.class),EnumSet.of(EAccountType.Sip)),
    TscfMediaTransportAcc(                  SettingType.Enum(ETscfSocketTransportType.class), EnumSet.of(EAccountType.Sip)),
    /**
     * An Integer key; this enum does not bound its value.
     */
    TscfMediaRedundancyFactorAcc(           SettingType.Integer(),              EnumSet.of(EAccountType.Sip)),
    TscfMediaUseBalancingAcc(               SettingType.Boolean(),              EnumSet.of(EAccountType.Sip)),
    TscfUseNagleAcc(                        SettingType.Boolean(),              EnumSet.of(EAccountType.Sip)),
    /**
     * The four custom DNS entries are separate String keys rather than one array, so each is read
     * and written by its own name.
     */
    CustomDns1(                             SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    CustomDns2(                             SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    CustomDns3(                             SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    CustomDns4(                             SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * A Boolean stored beside the AccountBalanceUrl string.
     */
    FeatureAccountBalanceAcc(               SettingType.Boolean(),              EnumSet.of(EAccountType.Sip)),
    AccountBalanceUrl(                      SettingType.String(),               EnumSet.of(EAccountType.Sip)),
        
    // Forwarding settings
    ForwardCallAlways(                      SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Each forwarding condition pairs a Boolean switch with a String number: Always, Busy and
     * NoAnswer, six keys in all.
     */
    ForwardNumberAlways(                    SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    ForwardCallBusy(                        SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    ForwardNumberBusy(                      SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    ForwardCallNoAnswer(                    SettingType.Boolean(),          EnumSet.of(EAccountType.Sip)),
    ForwardNumberNoAnswer(                  SettingType.String(),           EnumSet.of(EAccountType.Sip)),
    /**
     * A single Integer shared by the forwarding conditions above.
     */
    ForwardDelay(                           SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    // Fixed RTP & SIP ports properties
    RTPPortVideoStart(                      SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Start and end ports are separate Integer keys; the enum enforces no relation between them,
     * so start not above end must be checked where they are used.
     */
    RTPPortVideoEnd(                        SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * Audio ports have the same start and end layout as the video ports above.
     */
    RTPPortAudioStart(                      SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    RTPPortAudioEnd(                        SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    SIPPortStart(                           SettingType.Integer(),          EnumSet.of(EAccountType.Sip)),
    /**
     * The semicolon here ends the constant list; a new key has to go before it. Declaration order
     * also sets ordinal(), so inserting a key in the middle changes the ordinal of every key after
     * it.
     */
    SIPPortEnd(                             SettingType.Integer(),          EnumSet.of(EAccountType.Sip));
    
    private final static String TAG = "EAccountSetting";
    /**
     * Set once by the constructor and not reassigned anywhere in this enum.
     */
    private SettingType mType;
    /**
     * Also set only by the constructor; each allOf call above builds a new set, so no two
     * constants share the same set instance.
     */
    private EnumSet<EAccountType> mAccountTypes;
    
    public SettingType getType(){ return mType; }
    /**
     * Returns name(), the identifier as declared, for example "RegInterval"; this is the same
     * string that keys the entry in sValues.
     */
    public String getName(){ return name(); }
    /**
     * Returns the set given to the constructor; for Password it holds Sip and Xmpp, so
     * contains(EAccountType.SmsApi) is false.
     */
    public EnumSet<EAccountType> getAccountTypes(){ return mAccountTypes; }

    /**
     * Enum constructors run once for each constant during class initialization, before the static
     * block below, which is why values() there already holds every key.
     */
    EAccountSetting(SettingType type, EnumSet<EAccountType> types)      { mType=type; mAccountTypes=types; }

    //--- lookup by setting name
    public static final Map<String,EAccountSetting> sValues;
    static {
        // values() returns a new array on each call; it is called once here to fill the map.
        EAccountSetting []allValues = EAccountSetting.values();
        // The capacity is the number of constants, so the map is created already sized for every
        // key.
        sValues = new HashMap<String, EAccountSetting>(allValues.length);
        for(EAccountSetting v : allValues){
            // Constant names are unique, so no put overwrites another; deprecated keys are added
            // like all the others.
            sValues.put(v.name(), v);
        }
    }
    /**
     * Looks up by exact, case-sensitive name: getValue("RegInterval") returns RegInterval, while
     * "reginterval", an unknown name or null returns null, so callers must handle a null result.
     */
    public static EAccountSetting getValue(String str){
        return sValues.get(str);
    }
    
}
