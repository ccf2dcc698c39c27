package com.lanvino.common.controller.settings.gui;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.lanvino.common.controller.settings.gui.EGuiElementType.AccountSetting;
import static com.lanvino.common.controller.settings.gui.EGuiElementType.AccountSettingGroup;
import static com.lanvino.common.controller.settings.gui.EGuiElementType.GenericElement;
import static com.lanvino.common.controller.settings.gui.EGuiElementType.GlobalSetting;
import static com.lanvino.common.controller.settings.gui.EGuiElementType.GlobalSettingGroup;

/**
 * Each constant is one node of a settings screen tree, holding its element type, an optional
 * parent and an optional bound setting. The constructor adds every constant to its parent's child
 * list, so the tree is complete once the enum class is initialised. A parent must be declared
 * above its children, because Java forbids an enum constant from naming a later one in its
 * arguments.
 */
public enum EGuiElement implements IGuiElement
{
    // GENERIC
    Accounts(GenericElement),

    PremiumFeatures(GenericElement),
    Help(GenericElement),

    AddAccountButton(GenericElement),
    AccountInfo(GenericElement),

    // ACCOUNT SETTINGS
    RootAccountPrefScreen(AccountSettingGroup),                 // Root preference screen for Account Settings
    ReachabilityCateg(AccountSettingGroup, RootAccountPrefScreen),// Reach-ability category
    PushAdvancedSettings(AccountSettingGroup, ReachabilityCateg),
    UserDetails(AccountSettingGroup, RootAccountPrefScreen),    // User details category
    VoiceMailCateg(AccountSettingGroup, RootAccountPrefScreen), // Voicemail category
    AccountExtras(AccountSettingGroup, RootAccountPrefScreen),  // Account Extras
    AccountAdvanced(AccountSettingGroup, AccountExtras),        // Account Advanced group
    
    AccountAdditional(AccountSettingGroup, AccountAdvanced),    // Additional category
    IpVersionTypeCateg(AccountSettingGroup, AccountAdvanced),   // IP version Type settings category
    DtmfTypeCateg(AccountSettingGroup, AccountAdvanced),        // DTMF Type category
    TravStrategy(AccountSettingGroup, AccountAdvanced),         // Traversal strategy category
    MediaTravStrategy(AccountSettingGroup, AccountAdvanced),    // Media traversal strategy category
    TransportSecurity(AccountSettingGroup, AccountAdvanced),    // Transport and security settings category
    SipRegistration(AccountSettingGroup, AccountAdvanced),      // Sip registration category
    UriFormat(AccountSettingGroup, AccountAdvanced),            // URI format category
    UdpKeepAlive(AccountSettingGroup, AccountAdvanced),         // Udp keepalive category
    XmppKeepAlive(AccountSettingGroup, AccountAdvanced),        // Xmpp keepalive category
    TLSCertCategAcc(AccountSettingGroup, AccountAdvanced),      // Verify Https server's certificate for account settings
    
    AccountSpecificFeaturesScreen(AccountSettingGroup, AccountExtras),      // 'Features' category
    VideoCallsCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),                 // Video Calls category
    ImAndPresenceCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),              // Im and Presence category
    ClientCallControlCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),
    MeetMeConf(AccountSettingGroup, AccountSpecificFeaturesScreen),         // Meet Me Conference category
    SmsMessagingCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),  // Sms messages category
    AccountIMAPSyncCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),            // Account IMAP Synch in Features
    RemoteSyncCateg(AccountSettingGroup, RootAccountPrefScreen),                         // Remote call log synch
    PstNumberScreen(AccountSettingGroup, AccountExtras),
    MobileDataNetworkCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),          // Account settings for mobile data network
    WifiDataNetworkCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),            // Account settings for WiFi
    SipMiscellaneousAccCateg(AccountSettingGroup, AccountAdvanced),         // Misc Sip settings
    CallNumberDispBlockingCateg(AccountSettingGroup, AccountSpecificFeaturesScreen),     // Call numb display blocking account settings
    NatTravStrategyCateg(AccountSettingGroup, AccountAdvanced),             // Nat traversal strategy settings
    NatTravStrategyScreen(AccountSettingGroup, NatTravStrategyCateg),
    SipNetworkTravCateg(AccountSettingGroup, NatTravStrategyScreen),                     // Sip network traversal category
    StunTurnCateg(AccountSettingGroup, NatTravStrategyScreen),                           // Stun Turn Category
    MediaNetworkTravCateg(AccountSettingGroup, NatTravStrategyScreen),                   // Media network traversal category
    DnsCategory(AccountSettingGroup, AccountAdvanced),                      // Dns category
    DnsScreen(AccountSettingGroup, DnsCategory),
    DnsCategoryDesc(AccountSettingGroup, DnsScreen),                        // Dns categories and their descriptions
    TsmCategAcc(AccountSettingGroup, NatTravStrategyScreen),                             // TSM account settings
    MediaOptionsAccCateg(AccountSettingGroup, AccountAdvanced),             // Account setting for media options category
    AccountCallForwardingScreen(AccountSettingGroup, AccountExtras),
    
    // Native Account Settings
    Nickname(AccountSetting, RootAccountPrefScreen, EAccountSetting.AccountName),// Account nickname
    DisplayName(AccountSetting, UserDetails, EAccountSetting.DisplayName),        // Account caller name
    UserName(AccountSetting, UserDetails, EAccountSetting.UserName),              // Account user name
    Password(AccountSetting, UserDetails, EAccountSetting.Password),              // Password
    ShowPassword(AccountSetting, UserDetails, EAccountSetting.ShowPassword),      // View password
    Domain(AccountSetting, UserDetails, EAccountSetting.Domain),                  // Domain
    VMNumber(AccountSetting, VoiceMailCateg, EAccountSetting.VMNumber),         // Voice mail number
    
    OutProxy(AccountSetting, AccountAdditional, EAccountSetting.OutProxy),      // Out proxy setting
    AuthName(AccountSetting, AccountAdditional, EAccountSetting.AuthName),      // Authorization user name
    GlobalIP(AccountSetting, TravStrategy, EAccountSetting.GlobalIP),           // External IP for MGM or STUN
    GlobalIP3G(AccountSetting, TravStrategy, EAccountSetting.GlobalIP3G),       // External IP for MGM or STUN
    MediaPrivateIP(AccountSetting, MediaTravStrategy, EAccountSetting.MediaPrivateIP),     // Media private IP
    MediaPrivateIP3G(AccountSetting, MediaTravStrategy, EAccountSetting.MediaPrivateIP3G), // Media private IP
    SipTransport(AccountSetting, TransportSecurity, EAccountSetting.SipTransport),         // Sip transport
    EncryptAudio(AccountSetting, TransportSecurity, EAccountSetting.EncryptAudio),         // Encrypt audio
    VerifyTLSCertAcc(AccountSetting, TLSCertCategAcc, EAccountSetting.VerifyTlsCert),      // Verify Https server's certificate
    AllowIncomingCalls(AccountSetting, SipRegistration, EAccountSetting.AllowIncomingCalls),// Allow incoming calls
    SingleReg(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.SingleReg),        // Single Registration account setting
    EnableIMS(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.EnableIMS),        // Enable IP Multimedia Subsystem
    PassiveSessionTimer(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.PassiveSessionTimer),// Passive Session Timer
    EnablePRACK(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.EnablePRACK),    // Enable PRACK
    HandleAutoAnswer(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.HandleAutoAnswer),// Handle Autoanswer request
    AcceptServerSideAutoAnswer(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.AcceptServerSideAutoAnswer),// SIP Accept Auto Answer
    EnableNat64SupportWifi(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.EnableNat64SupportWifi),// Automatically detect IPv6 to IPv4 NAT64 conversion
    EnableNat64SupportMobile(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.EnableNat64SupportMobile),// Automatically detect IPv6 to IPv4 NAT64 conversion
    ForceOutboundProxy(AccountSetting, SipMiscellaneousAccCateg, EAccountSetting.ForceOutboundProxy),// BW: Use Outbound proxy no matter what
    RegInterval(AccountSetting, SipRegistration, EAccountSetting.RegInterval),             // Registration Refresh Interval
    RegIntervalMobile(AccountSetting, SipRegistration, EAccountSetting.RegIntervalMobile), // Registration Refresh Interval in mobile
    TelUri(AccountSetting, UriFormat, EAccountSetting.TelUri),              // SIP URI with telephony number instead of IP address
    StripForeignDomain(AccountSetting, UriFormat, EAccountSetting.StripForeignDomain),
    Dtmf(AccountSetting, DtmfTypeCateg, EAccountSetting.DtmfType),  // DTMF Type
    IpVersionTypeWifi(AccountSetting, IpVersionTypeCateg, EAccountSetting.IpVersionTypeWifi),   // IPv4/IPv6 support over Wifi
    IpVersionTypeMobile(AccountSetting, IpVersionTypeCateg, EAccountSetting.IpVersionTypeMobile),  // IPv4/IPv6 support within mobile data network
    UdpKeepaliveWifi(AccountSetting, UdpKeepAlive, EAccountSetting.KeepAliveWifi),         // Keep alive
    UdpKeepalive3G(AccountSetting, UdpKeepAlive, EAccountSetting.KeepAlive3G),             // Keep alive
    
    AccVideoEnabled(AccountSetting, VideoCallsCateg, EAccountSetting.VideoEnabled),        // Enable video for calls handled through this account
    AlwaysOfferVideo(AccountSetting, VideoCallsCateg, EAccountSetting.AlwaysOfferVideo),    // Dont wait for remote party to offer video
    AutoSendVideo(AccountSetting, VideoCallsCateg, EAccountSetting.AutoSendVideo),         // Send video automatically
    AutoSpeakerOn(AccountSetting, VideoCallsCateg, EAccountSetting.AutoSpeakerOn),         // Turn speaker on automatically when offering/accepting video
    
    AccountIMPres(AccountSetting, ImAndPresenceCateg, EAccountSetting.IsIMPresence),       // Enable this account to handle IM/Pres
    PresAgent(AccountSetting, ImAndPresenceCateg, EAccountSetting.IsPresenceAgent),        // Enable this account to serve as presence agent
    PublishRefresh(AccountSetting, ImAndPresenceCateg, EAccountSetting.PublishRefresh),    // Publish expires
    SubscribeRefresh(AccountSetting, ImAndPresenceCateg, EAccountSetting.SubscribeRefresh),// Subscribe expires
    PresenceMode(AccountSetting, ImAndPresenceCateg, EAccountSetting.GenbandPresenceMode), // Genband presence mode
    
    AccountSMS(AccountSetting, SmsMessagingCateg, EAccountSetting.IsSMS),
    SplitSMS(AccountSetting, SmsMessagingCateg, EAccountSetting.SplitSMS),

    AccountIMAPSyncEnabled(AccountSetting, AccountIMAPSyncCateg, EAccountSetting.AccountIMAPSyncEnabled),
    
    CallDisposition(AccountSetting, ClientCallControlCateg, EAccountSetting.CallDisposition),
    
    ChairmanPin(AccountSetting, MeetMeConf, EAccountSetting.ChairpersonPIN),        // Meet Me Conference chairperson's pin
    
    XmppResource(AccountSetting, XmppKeepAlive, EAccountSetting.XmppResource),             // XMPP jid resource for keepalive
    XmppPriority(AccountSetting, XmppKeepAlive, EAccountSetting.XmppPriority),             // XMPP priority resource for keepalive
    XmppKeepalive(AccountSetting, XmppKeepAlive, EAccountSetting.XmppKeepalive),           // XMPP keep alive interval
    XmppKeepAliveUsePing(AccountSetting, XmppKeepAlive, EAccountSetting.XmppKeepAliveUsePing), // Xmpp keep alive using ping
    
    RemoteSyncEnabled(AccountSetting, RemoteSyncCateg, EAccountSetting.RemoteSyncEnabled),
    RemoteSyncServer(AccountSetting, RemoteSyncCateg, EAccountSetting.RemoteSyncServer),
    RemoteSyncPassword(AccountSetting, RemoteSyncCateg, EAccountSetting.RemoteSyncPassword),
    
    /**
     * This is a group that still carries a setting, so callers cannot assume that groups have a
     * null setting.
     */
    DialPlanRules(AccountSettingGroup, PstNumberScreen, EAccountSetting.DialPlans),// PST number / DialPlan rules
    
    Disable3gCallsAcc(AccountSetting, MobileDataNetworkCateg, EAccountSetting.Disable3gCallAcc),
    DisableVoipCallsAcc(AccountSetting, MobileDataNetworkCateg, EAccountSetting.DisableVoipCallsAcc),
    MobileDN(AccountSetting, MobileDataNetworkCateg, EAccountSetting.GenbandMobileDn),              // client mobile DN
    MobileDataCallingMode(AccountSetting, MobileDataNetworkCateg, EAccountSetting.GenbandMobileDataCallingMode),
    
    WifiCallingMode(AccountSetting, WifiDataNetworkCateg, EAccountSetting.GenbandAccWifiCallingMode),
    
    CallBlockingEnable(AccountSetting, CallNumberDispBlockingCateg, EAccountSetting.CallNumberDisplayBlocking),   // enables call number display blocking
    
    UsePushNotifications(AccountSetting, ReachabilityCateg, EAccountSetting.UsePushNotifications),
    PushUsesSingleInstance(AccountSetting, ReachabilityCateg, EAccountSetting.PushUsesSingleInstance),
    SelectPublicPushMode(AccountSetting, ReachabilityCateg, EAccountSetting.PublicPushMode),
    NatEmulation(AccountSetting, ReachabilityCateg, EAccountSetting.NatEmulation),
    PublicPushInsertRInstance(AccountSetting, PushAdvancedSettings, EAccountSetting.PublicPushInsertRInstance),
    PublicPushDisableHashToken(AccountSetting, PushAdvancedSettings, EAccountSetting.PublicPushDisableHashToken),
    PublicPushAutoSend180(AccountSetting, PushAdvancedSettings, EAccountSetting.PublicPushAutoSend180),
    PublicPushDisableOverrideDomain(AccountSetting, PushAdvancedSettings, EAccountSetting.PublicPushDisableOverrideDomain),
    PublicPushRegistrationRefresh(AccountSetting, PushAdvancedSettings, EAccountSetting.PublicPushRegistrationRefresh),
    /**
     * No setting is bound, so getSetting() returns null for this entry.
     */
    PublicPushTest(AccountSetting, ReachabilityCateg),// No setting
    SipProxy(AccountSetting, ReachabilityCateg, EAccountSetting.SipProxy),                         // sipProxy

    // Traversal Strategy
    PreferredNetworkInterface(AccountSetting, NatTravStrategyCateg, EAccountSetting.PreferredNetworkInterfaceType), // Preferred network interface type
    NatTravStrategy(AccountSetting, NatTravStrategyScreen, EAccountSetting.NatTraversalStrategy),          // nat traversal strategy
    RPortWifi(AccountSetting, SipNetworkTravCateg, EAccountSetting.RPortWifi),                            // R-Port when on Wifi
    RPortMobile(AccountSetting, SipNetworkTravCateg, EAccountSetting.RPortMobile),                            // R-Port when on 3g/carrier data network
    ConnReuseWifi(AccountSetting, SipNetworkTravCateg, EAccountSetting.ConnectionReuseWifi),                  // Connection reuse when on Wifi
    ConnReuseMobile(AccountSetting, SipNetworkTravCateg, EAccountSetting.ConnectionReuseMobile),                  // Connection reuse when on 3g/carrier data network
    UseStunSipWifi(AccountSetting, SipNetworkTravCateg, EAccountSetting.UseStunSipWifi),                         // Use STUN server for SIP
    UseStunSipMobile(AccountSetting, SipNetworkTravCateg, EAccountSetting.UseStunSipMobile),                        // Use STUN server for SIP
    
    StunTurnServ(AccountSetting, StunTurnCateg, EAccountSetting.StunTurnSrv),                            // Stun Turn server
    StunTurnUsername(AccountSetting, StunTurnCateg, EAccountSetting.TurnSrvUsername),                      // Stun turn username 
    StunTurnPassword(AccountSetting, StunTurnCateg, EAccountSetting.TurnSrvPassword),                       // Stun Turn password
    UseDns(AccountSetting, StunTurnCateg, EAccountSetting.UseDnsSrv),                          // Enable dns srv records as well? 
    
    UseStunWifi(AccountSetting, MediaNetworkTravCateg, EAccountSetting.UseStunWifi),                            // Use STUN server for Media when on WiFi
    UseStunMobile(AccountSetting, MediaNetworkTravCateg, EAccountSetting.UseStunMobile),                           // Use STUN server for Media when on cellular data network
    UseIceWifi(AccountSetting, MediaNetworkTravCateg, EAccountSetting.UseIceWifi),                            // Use ICE for WiFi
    UseIceMobile(AccountSetting, MediaNetworkTravCateg, EAccountSetting.UseIceMobile),                           // Use ICE for Mobile
    UseTurnWifi(AccountSetting, MediaNetworkTravCateg, EAccountSetting.UseTurnWifi),                            // Use TURN when on WiFi
    UseTurnMobile(AccountSetting, MediaNetworkTravCateg, EAccountSetting.UseTurnMobile),                           // Use TURN when on Mobile

    Dns1(AccountSetting, DnsCategoryDesc, EAccountSetting.CustomDns1),                 // Custom Dns server 1
    Dns2(AccountSetting, DnsCategoryDesc, EAccountSetting.CustomDns2),                 // Custom Dns server 2
    Dns3(AccountSetting, DnsCategoryDesc, EAccountSetting.CustomDns3),                 // Custom Dns server 3
    Dns4(AccountSetting, DnsCategoryDesc, EAccountSetting.CustomDns4),                 // Custom Dns server 4
    
    TsmSrvAcc(AccountSetting, TsmCategAcc, EAccountSetting.TsmSrvAcc),         // Account setting for Tsm servers
    TsmTransportAcc(AccountSetting, TsmCategAcc, EAccountSetting.TsmTransportAcc),         // Account setting for Tsm transport options
    TscfMedTranAcc(AccountSetting, TsmCategAcc, EAccountSetting.TscfMediaTransportAcc),         // Account setting for media transport options
    TscfMedRedunFactAcc(AccountSetting, TsmCategAcc, EAccountSetting.TscfMediaRedundancyFactorAcc),// Account setting for media transport options
    TscfMedUseLdBalanAcc(AccountSetting, TsmCategAcc, EAccountSetting.TscfMediaUseBalancingAcc),  // Account setting for media transport options  
    TscfUseNagleAcc(AccountSetting, TsmCategAcc, EAccountSetting.TscfUseNagleAcc),  // Account setting for media transport options

    SIPPortStartAcc(AccountSetting, MediaOptionsAccCateg, EAccountSetting.SIPPortStart),// Account standard SIP functions - SIP port start
    SIPPortEndAcc(AccountSetting, MediaOptionsAccCateg, EAccountSetting.SIPPortEnd),    // Account standard SIP functions - SIP port end
    RTPPortAudioStartAcc(AccountSetting, MediaOptionsAccCateg, EAccountSetting.RTPPortAudioStart),  // Audio rtp start port
    RTPPortAudioEndAcc(AccountSetting, MediaOptionsAccCateg, EAccountSetting.RTPPortAudioEnd),    // Audio rtp end port
    RTPPortVideoStartAcc(AccountSetting, MediaOptionsAccCateg, EAccountSetting.RTPPortVideoStart),  // Video rtp start port
    RTPPortVideoEndAcc(AccountSetting, MediaOptionsAccCateg, EAccountSetting.RTPPortVideoEnd),    // Video rtp end port

    // Account call forwarding
    ForwardCallAlwaysAcc(AccountSetting, AccountCallForwardingScreen, EAccountSetting.ForwardCallAlways),
    ForwardNumberAlwaysAcc(AccountSetting, AccountCallForwardingScreen, EAccountSetting.ForwardNumberAlways),
    ForwardCallBusyAcc(AccountSetting, AccountCallForwardingScreen, EAccountSetting.ForwardCallBusy),
    ForwardNumberBusyAcc(AccountSetting, AccountCallForwardingScreen, EAccountSetting.ForwardNumberBusy),
    ForwardCallNoAnswerAcc(AccountSetting, AccountCallForwardingScreen, EAccountSetting.ForwardCallNoAnswer),
    ForwardNumberNoAnswerAcc(AccountSetting, AccountCallForwardingScreen, EAccountSetting.ForwardNumberNoAnswer),
    ForwardDelayAcc(AccountSetting, AccountCallForwardingScreen, EAccountSetting.ForwardDelay),

    PhytterPoints(AccountSetting, RootAccountPrefScreen, EAccountSetting.Points),            // Phytter points account setting

    // Special not handled by account settings controller
    SignUpForNewAccount(AccountSetting, RootAccountPrefScreen),       //'Sign Up for a New Account' button
    PhytterSettings(AccountSetting, RootAccountPrefScreen),                 // Settings (a phytter section)
    PurchasePhytterPoints(AccountSetting, RootAccountPrefScreen),        //'Purchase Phytter Points...' button

    //END ACCOUNT
    
    
    // GLOBAL (NON-IMSDK) SETTINGS
    GlobalRootScreen(GlobalSettingGroup),
    UserPrefsScreen(GlobalSettingGroup, GlobalRootScreen),
    SecurityScreen(GlobalSettingGroup, GlobalRootScreen),
    /**
     * BriaApiSecurityCateg and VoipOverCellCateg share this line. VoipOverCellCateg hangs under
     * UserPrefsScreen, not SecurityScreen.
     */
    BriaApiSecurityCateg(GlobalSettingGroup, SecurityScreen),    VoipOverCellCateg(GlobalSettingGroup, UserPrefsScreen),        // VoIP over carrier data network
    TelecomCateg(GlobalSettingGroup, UserPrefsScreen),        // telecom framework integration
    PttCategory(GlobalSettingGroup, UserPrefsScreen),         // Push-to-talk category
    IncomingCallCateg(GlobalSettingGroup, UserPrefsScreen),   // 'Incoming calls' category
    DeclineOptions(GlobalSettingGroup, UserPrefsScreen),  // Quick responses setting
    CallReminder(GlobalSettingGroup, DeclineOptions),  // Call reminder
    MessagingCateg(GlobalSettingGroup, UserPrefsScreen),      // 'Messaging' category
    AdditionalGlobalCateg(GlobalSettingGroup, UserPrefsScreen), // Additional category
    OsSupportCateg(GlobalSettingGroup, UserPrefsScreen),    // OS support category
    CustomColorsCateg(GlobalSettingGroup, UserPrefsScreen),    // Custom colors
    PhoneNumberCateg(GlobalSettingGroup, UserPrefsScreen),     // Phone number text
    CallForwardingCateg(GlobalSettingGroup, UserPrefsScreen), // Call forwarding
    CustomPrefixCallingCateg(GlobalSettingGroup, UserPrefsScreen),
    CallRecordingCateg(GlobalSettingGroup, UserPrefsScreen),
    ChromecastCateg(GlobalSettingGroup, UserPrefsScreen),
    AutoLoginCateg(GlobalSettingGroup, UserPrefsScreen),
    VideoSettingsCateg(GlobalSettingGroup, UserPrefsScreen),
    GeneralCateg(GlobalSettingGroup, UserPrefsScreen),    // 'General' category

    NotificationSettingsCateg(GlobalSettingGroup, UserPrefsScreen),    // 'Notification Settings' category
    LdapSettingsCateg(GlobalSettingGroup, UserPrefsScreen),            // 'Ldap Settings' category
    LdapSettingsScreen(GlobalSettingGroup, LdapSettingsCateg),        // 'Ldap Settings' screen
    LdapSettingsAccountInfoCateg(GlobalSettingGroup, LdapSettingsScreen),// 'Ldap Settings' category
    LdapSettingsSearchCateg(GlobalSettingGroup, LdapSettingsScreen),    // 'Ldap Search Settings' category
    LdapFilters(GlobalSettingGroup, LdapSettingsSearchCateg),    // 'Ldap Search Filter' category
    NabSyncCateg(GlobalSettingGroup, UserPrefsScreen),

    // In-call controls
    CallInProgressCateg(GlobalSettingGroup, UserPrefsScreen),  // 'In-call controls' category
    OutgoingCallCateg(GlobalSettingGroup, UserPrefsScreen),  // 'Outgoing calls' category
    ThirdPartyCallControlCateg(GlobalSettingGroup, UserPrefsScreen),  // 'in-call third-party controls' category
    
    // Advanced settings
    AdvancedSettingsGlobalScreen(GlobalSettingGroup, GlobalRootScreen),      // 'Advanced settings' screen
    ReachMeRulesGlobalScreen(GlobalSettingGroup, GlobalRootScreen),
    NetworkTraversalStrategyCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),// Network traversal strategy category
    StunServerCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),             // Stun server
    MediaOptionsCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),           // General media options
    AdvancedMediaOptionsCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),   // Additional media options connected to audio engine
    CodecOptionsCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),           // Codecs screen
    CellCodecsScreen(GlobalSettingGroup, CodecOptionsCateg),                      // Cell codecs
    WiFiCodecsScreen(GlobalSettingGroup, CodecOptionsCateg),                      // WiFi codecs   
    VideoCodecOptionsCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),      // Video codecs screen
    VideoCodecsScreen(GlobalSettingGroup, VideoCodecOptionsCateg),                // Video codecs   
    DeviceHardwareCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),         // Device hardware 
    AcntRegIssueCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),  //'Account Registration Issues' category
    PushDevelopmentCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),// Push server url for development
    SipMiscellaneousCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),      // Miscellaneous Sip settings
    ApplicationLogginCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),      // Logging category
    CallStatisticsCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),               // call statistics
    TLSCertCateg(GlobalSettingGroup, AdvancedSettingsGlobalScreen),                    // Verify Https server's certificate at Advanced settings

    // ReachMe settings
    ReachMeRulesCateg(GlobalSettingGroup, ReachMeRulesGlobalScreen),  //'ReachMe Rules' category
               
    DnsServers(GlobalSettingGroup, NetworkTraversalStrategyCateg),            // Dns servers
    
    
    // Broadworks settings
    BroadworksGlobalScreen(GlobalSettingGroup),
    BroadworksEnterpriseCallsCat(GlobalSettingGroup, BroadworksGlobalScreen),
    BroadworksServiceMngmntCat(GlobalSettingGroup, BroadworksGlobalScreen),
    BroadworksEnterpriseCalls(GlobalSettingGroup, BroadworksEnterpriseCallsCat),
    BroadworksAccount(GlobalSettingGroup, BroadworksEnterpriseCallsCat),

    BroadworksAnywhere(GlobalSettingGroup, BroadworksServiceMngmntCat),
    BroadworksCallForwardAlways(GlobalSettingGroup, BroadworksServiceMngmntCat),
    BroadworksCallForwardBusy(GlobalSettingGroup, BroadworksServiceMngmntCat),
    BroadworksCallForwardNoAnswer(GlobalSettingGroup, BroadworksServiceMngmntCat),
    BroadworksDoNotDisturb(GlobalSettingGroup, BroadworksServiceMngmntCat),
    BroadworksRemoteOffice(GlobalSettingGroup, BroadworksServiceMngmntCat),
    BroadworksSimultaneousRing(GlobalSettingGroup, BroadworksServiceMngmntCat),
    
    PushHeartbeatCateg(GlobalSettingGroup, IncomingCallCateg),//Bria Mobile Heartbeat settings
    //END GLOBAL (NON-IMSDK) SETTINGS

    // GLOBAL (IMSDK) SETTINGS
    Allow3gCalls(GlobalSetting, VoipOverCellCateg, ESetting.Allow3gCall),        // allow voip over carrier network
    AllowVoipCalls(GlobalSetting, VoipOverCellCateg, ESetting.AllowVoipCalls), // allow voip over carrier data network
    EnableTelecomFramework(GlobalSetting, TelecomCateg, ESetting.TelecomFrameworkIntegrationEnabled),   // telecom framework integration
    TelecomNativeDialerIntegration(GlobalSetting, TelecomCateg, ESetting.TelecomNativeDialerIntegration),       // Android Telecom Framework integration with native dialer
    TelecomCallIntercept(GlobalSetting, TelecomCateg, ESetting.TelecomCallIntercept),       // Android Telecom Framework call intercept
    TelecomNativeCallLog(GlobalSetting, TelecomCateg, ESetting.TelecomNativeCallLog),       // Android Telecom Framework call interaction with native call log
    TelecomAudioFixParameters(GlobalSetting, TelecomCateg, ESetting.TelecomAudioFixParameters),       // Android Telecom Framework audio fix parameters
    PlayPttTone(GlobalSetting, PttCategory, ESetting.PlayPttTone),                           // Play tone when transmitting
    StartPttTone(GlobalSetting, PttCategory, ESetting.StartPttTone),                          // Ptt tone settings
    EndPttTone(GlobalSetting, PttCategory, ESetting.EndPttTone),                            // Ptt tone settings
    ErrorPttTone(GlobalSetting, PttCategory, ESetting.ErrorPttTone),                          // Ptt tone settings
    VibratePtt(GlobalSetting, PttCategory, ESetting.VibratePtt),                        // Vibrate on play
    PlayRingtone(GlobalSetting, IncomingCallCateg, ESetting.PlayRingtone),                    // Play ringtone settings
    Vibrate(GlobalSetting, IncomingCallCateg, ESetting.Vibrate),                            // Vibrate on Incoming Calls
    ContactImage(GlobalSetting, IncomingCallCateg, ESetting.ContactImage),                    // Show contact image (Android specific)
    Ringtone(GlobalSetting, IncomingCallCateg, ESetting.Ringtone),                          // ringtone
    RingtoneNotificationChannel(GlobalSetting, IncomingCallCateg),                          // ringtone notification channel
    UseCallHeads(GlobalSetting, IncomingCallCateg, ESetting.UseCallHeads),                          // Use call heads
    DisableCallWaiting(GlobalSetting, IncomingCallCateg, ESetting.DisableCallWaiting),                // Disallow second incoming call
    CallerIdContactsMatching(GlobalSetting, IncomingCallCateg, ESetting.CallerIdContactsMatching),     // Call ID matching
    ShowNumberInNotification(GlobalSetting, IncomingCallCateg, ESetting.ShowNumberInNotification),  // show phone number in notification for incoming calls
    AutoAnswerCalls(GlobalSetting, IncomingCallCateg, ESetting.AutoAnswerCalls),                 // Autoanwer incoming call

    CallBlocking(GlobalSetting, IncomingCallCateg),              // call blocking
    FlipToSilence(GlobalSetting, IncomingCallCateg, ESetting.FlipToSilence),
    PushHeartbeatEnabled(GlobalSetting, PushHeartbeatCateg, ESetting.PushHeartbeatEnabled),//turns heartbeat on or off
    PushHeartbeatWifi(GlobalSetting, PushHeartbeatCateg, ESetting.PushHeartbeatWifi),//heartbeat via wifi
    PushHeartbeatMobile(GlobalSetting, PushHeartbeatCateg, ESetting.PushHeartbeatMobile),//heartbeat via carrier network
    TurnLettersToNumbers(GlobalSetting, OutgoingCallCateg, ESetting.TurnLettersToNumbers),// turnLettersToDigits
    HideMyNumber(GlobalSetting, OutgoingCallCateg, ESetting.HideMyNumber),             // hide number for outgoing calls
    DefaultAccountForHistory(GlobalSetting, OutgoingCallCateg, ESetting.DefaultAccountForHistory),//default account reported in history for incoming calls
    // Third Party Call Control
    EnableTalkEvent(GlobalSetting, ThirdPartyCallControlCateg, ESetting.EnableTalkEvent),     // Talking Event
    EnableHoldEvent(GlobalSetting, ThirdPartyCallControlCateg, ESetting.EnableHoldEvent),     // Hold Event
    QuickResponses(GlobalSetting, DeclineOptions, ESetting.QuickResponses),           // Quick responses to close incoming call prompt without answering
    CallReminderEnabled(GlobalSetting, CallReminder, ESetting.CallReminderEnabled),        // Call Reminder
    CallBlockingUnknownEnabled(GlobalSetting, CallBlocking, ESetting.CallBlockingUnknownEnabled),        // Call Blocking unknown numbers
    CallBlockingNoName(GlobalSetting, CallBlocking, ESetting.CallBlockingNoName),        // Call Blocking numbers not in addressBook

    CallBlockingList(GlobalSetting, CallBlocking, ESetting.CallBlockingList),          // Call blocked list settings

    CallReminderDelay(GlobalSetting, CallReminder, ESetting.CallReminderDelay),           // Call reminder delay
    GlobalIMPres(GlobalSetting, MessagingCateg, ESetting.ImPresence),     // is Im/Pres
    GlobalSMS(GlobalSetting, MessagingCateg, ESetting.Sms),                   // Enable sms
    ImAlertSound(GlobalSetting, MessagingCateg, ESetting.ImAlertSound),            //  should play alert sound when new message arrives
    ImAlertVibration(GlobalSetting, MessagingCateg, ESetting.ImAlertVibration),        //  should vibrate when new message arrives
    ImAlertTextTone(GlobalSetting, MessagingCateg, ESetting.ImAlertTextTone),          // 	Message text tone setting
    ImHyperlinkPreview(GlobalSetting, MessagingCateg, ESetting.ImHyperlinkPreview),      //  hyperlink preview in messages
    ImFocusTab(GlobalSetting, MessagingCateg, ESetting.ImFocusTab),                // 	focus messaging tab whene new IM comes  in
    ImNotificationChannelSettings(GlobalSetting, MessagingCateg),          // 	notification channel tone settings shortcut
    ChatRoomNotificationChSettings(GlobalSetting, MessagingCateg),          // 	notification channel tone settings shortcut
    AutoRecordCalls(GlobalSetting, CallInProgressCateg, ESetting.AutoRecordCalls),         // Auto record all calls automatically
    PlayMusicOnHold(GlobalSetting, CallInProgressCateg, ESetting.PlayMusicOnHold),         // toggle whether background music is played when call is on hold
    NativeCallInterruption(GlobalSetting, CallInProgressCateg, ESetting.NativeCallInterruption),     // when incoming native call is ringing
    UseProximitySensor(GlobalSetting, CallInProgressCateg, ESetting.UseProximitySensor),      // disable screen when user's face is close to device screen
    NetworkLostIndicator(GlobalSetting, CallInProgressCateg, ESetting.NetworkLostIndicator),     // When registration is lost and there is no alternative network interface
    DisableCallMediaInputWhenFaceDown(GlobalSetting, CallInProgressCateg, ESetting.DisableCallMediaInputWhenFaceDownEnabled),
    PlayKeypadTone(GlobalSetting, AdditionalGlobalCateg, ESetting.PlayKeypadTone),

    CallIntercept(GlobalSetting, AdditionalGlobalCateg, ESetting.CallIntercept),
    ShowLossInCall(GlobalSetting, AdditionalGlobalCateg, ESetting.ShowPacketLoss),

    SingleTouchtoCall(GlobalSetting, PhoneNumberCateg, ESetting.SingleTouchtoCall),
    AutoRecordMultiState(GlobalSetting, CallRecordingCateg, ESetting.AutoRecordMultiState),
    ViewRecordings(GlobalSetting, CallRecordingCateg),// Menu: View Recordings
    DeleteRecordings(GlobalSetting, CallRecordingCateg),// Menu: Delete Recordings
    WifiLock(GlobalSetting, OsSupportCateg, ESetting.WifiLock),  //  wifi down lock
    AutoStartOnBoot(GlobalSetting, OsSupportCateg, ESetting.AutoStartOnBoot),   // android specific
    KillAppInBackground(GlobalSetting, OsSupportCateg, ESetting.KillAppInBackground),   // android specific
    AutoLogin(GlobalSetting, AutoLoginCateg, ESetting.ProvisioningAutoLogin), // auto login on provisioning logout
    ProvisionLogout(GlobalSetting, AutoLoginCateg), // Logout of provisioning

    ShowAllContacts(GlobalSetting, AdditionalGlobalCateg, ESetting.ShowAllContacts),               // Show all contacts
    ContactSortOrder(GlobalSetting, AdditionalGlobalCateg, ESetting.ContactSortOrder),              // Contacts sort order
    ContactDisplayOrder(GlobalSetting, AdditionalGlobalCateg, ESetting.ContactDisplayOrder),          // Contacts display order
    UsePhoneticSorting(GlobalSetting, AdditionalGlobalCateg, ESetting.UsePhoneticSorting),             // If set will use phonetics for sorting and display
    UseLEDNotifications(GlobalSetting, AdditionalGlobalCateg, ESetting.UseLEDNotifications),
    EnableBiometricAuthentication(GlobalSetting, AdditionalGlobalCateg, ESetting.EnableBiometricAuthentication),
    ForwardCalls(GlobalSetting, CallForwardingCateg, ESetting.ForwardCalls),             // Forward all calls
    ForwardToNumber(GlobalSetting, CallForwardingCateg, ESetting.ForwardToNumber),           // number to forward calls to

    CustomPrefixCallingEnabled(GlobalSetting, CustomPrefixCallingCateg, ESetting.CustomPrefixCallingEnabled),
    CustomPrefixCallingNumber(GlobalSetting, CustomPrefixCallingCateg, ESetting.CustomPrefixCallingNumber),

    VideoEnabled(GlobalSetting, VideoSettingsCateg, ESetting.VideoEnabled),            // enabling video

    VideoQualityWifi(GlobalSetting, VideoSettingsCateg, ESetting.VideoQualityWifi),   // android specific
    VideoQualityMobile(GlobalSetting, VideoSettingsCateg, ESetting.VideoQualityMobile),  // android specific
    VideoSendLandscape(GlobalSetting, VideoSettingsCateg, ESetting.SendLandscape),     // use landscape

    CustomColor(GlobalSetting, CustomColorsCateg),               // custom color 

    ColorBrandDefault(GlobalSetting, CustomColorsCateg),               // custom color 
    ColorBrandTint(GlobalSetting, CustomColorsCateg),                  // custom color    
    ColorSelection(GlobalSetting, CustomColorsCateg),                  // custom color  

    ColorTabBar(GlobalSetting, CustomColorsCateg),               // custom color 
    ColorNavBar(GlobalSetting, CustomColorsCateg),               // custom color 
    ColorAuxNavBar(GlobalSetting, CustomColorsCateg),            // custom color 
    ColorSearchBar(GlobalSetting, CustomColorsCateg),            // custom color 
    ColorSegControl(GlobalSetting, CustomColorsCateg),           // custom color                 
    
    ColorPhoneCall(GlobalSetting, CustomColorsCateg),                    // custom color
    ColorPhoneNumberBackground(GlobalSetting, CustomColorsCateg),         // custom color
    ColorPhoneNumberText(GlobalSetting, CustomColorsCateg),               // custom color 
    ColorPhoneBackground(GlobalSetting, CustomColorsCateg),               // custom color   
    ColorPhoneBackgroundExt(GlobalSetting, CustomColorsCateg),            // custom color
    ColorPhoneBackgroundDividers(GlobalSetting, CustomColorsCateg),       // custom color
    ColorPhoneText(GlobalSetting, CustomColorsCateg),
    ColorPhoneSelection(GlobalSetting, CustomColorsCateg),                  // custom color  
    
    ColorCallKeypadBackground(GlobalSetting, CustomColorsCateg),         // custom color 
    ColorCallText(GlobalSetting, CustomColorsCateg),         // custom color 
    ColorCallBackground(GlobalSetting, CustomColorsCateg),         // custom color 
    
    ColorAboutText(GlobalSetting, CustomColorsCateg),         // custom color 
    ColorTabIcon(GlobalSetting, CustomColorsCateg),         // custom color 
    ColorFilterIcon(GlobalSetting, CustomColorsCateg),         // custom color 

    ColorCallNavBar(GlobalSetting, CustomColorsCateg),               // custom color 
    
    
    ShowUriDomain(GlobalSetting, PhoneNumberCateg, ESetting.ShowUriDomain),   
    
    UseBluetooth(GlobalSetting, MediaOptionsCateg, ESetting.UseBluetooth),
    Vad(GlobalSetting, MediaOptionsCateg, ESetting.Vad),                      // voice activity detection 
    Qos(GlobalSetting, MediaOptionsCateg, ESetting.Qos),
    QosSipDscpValue(GlobalSetting, MediaOptionsCateg, ESetting.QosSipDscpValue),                       // Settings
    QosRtpDscpValue(GlobalSetting, MediaOptionsCateg, ESetting.QosRtpDscpValue),                       // Settings
    QosAudioDscpValue(GlobalSetting, MediaOptionsCateg, ESetting.QosAudioDscpValue),                       // Settings
    QosVideoDscpValue(GlobalSetting, MediaOptionsCateg, ESetting.QosVideoDscpValue),                       // Settings
    NoiseReduction(GlobalSetting, MediaOptionsCateg, ESetting.NoiseReduction), 
    EchoCancellation(GlobalSetting, MediaOptionsCateg, ESetting.EchoCancellation),
    ForceAudioTrackApi(GlobalSetting, MediaOptionsCateg, ESetting.ForceAudioTrackApi),
    ForceSoftwareAEC(GlobalSetting, MediaOptionsCateg, ESetting.ForceSoftwareAEC),
    ForceSoftwareNS(GlobalSetting, MediaOptionsCateg, ESetting.ForceSoftwareNS),
    ForceSoftwareAGC(GlobalSetting, MediaOptionsCateg, ESetting.ForceSoftwareAGC),

    AudioTrackLowLatency(GlobalSetting, MediaOptionsCateg, ESetting.AudioTrackLowLatency),
    RTPPortStart(GlobalSetting, MediaOptionsCateg, ESetting.RTPPortStart),           // Rtp start port for media transmission
    SIPPortStart(GlobalSetting, MediaOptionsCateg, ESetting.SIPPortStart),           // SIP start port
    SIPPortEnd(GlobalSetting, MediaOptionsCateg, ESetting.SIPPortEnd),        // SIP end port
    RTPPortAudioStart(GlobalSetting, MediaOptionsCateg, ESetting.RTPPortAudioStart),           // Audio rtp start port
    RTPPortAudioEnd(GlobalSetting, MediaOptionsCateg, ESetting.RTPPortAudioEnd),        // Audio rtp end port
    RTPPortVideoStart(GlobalSetting, MediaOptionsCateg, ESetting.RTPPortVideoStart),           // Video rtp start port
    RTPPortVideoEnd(GlobalSetting, MediaOptionsCateg, ESetting.RTPPortVideoEnd),        // Video rtp end port

    MicrophoneGain(GlobalSetting, MediaOptionsCateg, ESetting.MicrophoneGain),
    SpeakerGain(GlobalSetting, MediaOptionsCateg, ESetting.SpeakerGain),

    AutoGainControl(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.AutoGainControl),
    AECMode(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.AECMode),
    AECModeHeadset(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.AECModeHeadset),
    AECModeSpeaker(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.AECModeSpeaker),
    ECAudioEffect(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.ECAudioEffect),
    NSAudioEffect(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.NSAudioEffect),
    NSModeHeadset(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.NSModeHeadset),
    NSModeSpeaker(GlobalSetting, AdvancedMediaOptionsCateg, ESetting.NSModeSpeaker),
    
    AudioGainDialog(GlobalSetting, AdvancedMediaOptionsCateg),

    G711(GlobalSetting, CellCodecsScreen, ESetting.G711uCell),                                 // Audio codecs
    G711a(GlobalSetting, CellCodecsScreen, ESetting.G711aCell),                                // Audio codecs
    G722(GlobalSetting, CellCodecsScreen, ESetting.G722Cell),                                  // Audio codecs
    GSM(GlobalSetting, CellCodecsScreen, ESetting.GSMCell),                                    // Audio codecs
    ILBC(GlobalSetting, CellCodecsScreen, ESetting.ILBCCell),                                  // Audio codecs
    G729(GlobalSetting, CellCodecsScreen, ESetting.G729Cell),                                  // Audio codecs 
    SILK(GlobalSetting, CellCodecsScreen, ESetting.SILKNBCell),
    SILKWB(GlobalSetting, CellCodecsScreen, ESetting.SILKWBCell),
    SILKHD(GlobalSetting, CellCodecsScreen, ESetting.SILKHDCell),
    OPUSFB(GlobalSetting, CellCodecsScreen, ESetting.OPUSFBCell),
    AMRWB(GlobalSetting, CellCodecsScreen, ESetting.AMRWBCell),                                  // Audio codecs
    SPEEXNB(GlobalSetting, CellCodecsScreen, ESetting.SPEEXNBCell),                           // Audio codecs
    SPEEXWB(GlobalSetting, CellCodecsScreen, ESetting.SPEEXWBCell),                           // Audio codecs

    G711_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.G711uWifi),                                 // Audio codecs
    G711a_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.G711aWifi),                              // Audio codecs
    G722_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.G722Wifi),                                // Audio codecs
    GSM_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.GSMWifi),                                   // Audio codecs
    ILBC_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.ILBCWifi),                                 // Audio codecs
    G729_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.G729Wifi),                                  // Audio codecs 
    SILK_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.SILKNBWifi),                                  // Audio codecs 
    SILKWB_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.SILKWBWifi),                                  // Audio codecs 
    SILKHD_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.SILKHDWifi),                                 // Audio codecs 
    AMRWB_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.AMRWBWifi),                                  // Audio codecs
    OPUSFB_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.OPUSFBWifi),                                  // Audio codecs 
    SPEEXNB_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.SPEEXNBWifi),                                  // Audio codecs 
    SPEEXWB_Wifi(GlobalSetting, WiFiCodecsScreen, ESetting.SPEEXWBWifi),                                  // Audio codecs 

    PlaybackStream(GlobalSetting, DeviceHardwareCateg, ESetting.PlaybackStream), 
    EncodeHashInUri(GlobalSetting, SipMiscellaneousCateg, ESetting.EncodeHashInUri), 
    H264(GlobalSetting, VideoCodecsScreen, ESetting.H264),
    VP8(GlobalSetting, VideoCodecsScreen, ESetting.VP8), 
    UseHardwareEncoding(GlobalSetting, VideoCodecOptionsCateg, ESetting.UseHardwareEncoding), 
    UseHardwareDecoding(GlobalSetting, VideoCodecOptionsCateg, ESetting.UseHardwareDecoding), 

    VerifyTLSCert(GlobalSetting, TLSCertCateg, ESetting.VerifyHttpsCert),
    VerboseLogging(GlobalSetting, ApplicationLogginCateg, ESetting.VerboseLogging),       // Verbose logging
    MaxLogging(GlobalSetting, ApplicationLogginCateg, ESetting.MaxLogging),           // Max logging
    SendLog(GlobalSetting, ApplicationLogginCateg),   // Send log
    SendLogWithScreenRecording(GlobalSetting, ApplicationLogginCateg),   // Send log with screen recording
    DeleteLog(GlobalSetting, ApplicationLogginCateg),   // Delete Log
    
    StartScreenRecording(GlobalSetting, ApplicationLogginCateg),   // Start screen recording
    StopScreenRecording(GlobalSetting, ApplicationLogginCateg),   // Stop screen recording item
    PreviewScreenRecording(GlobalSetting, ApplicationLogginCateg),   // Preview screen recording
    DeleteScreenRecording(GlobalSetting, ApplicationLogginCateg),   // Delete screen item
    
    ShowProvisioningResponse(GlobalSetting, ApplicationLogginCateg),
    ShareAnonymousUsageData(GlobalSetting, ApplicationLogginCateg, ESetting.EnableAppAnalytics),   // App analytics

    CallStatistics(GlobalSetting, CallStatisticsCateg),                    //Menu: Call statistics

    AudioGain(GlobalSetting, AdditionalGlobalCateg),                    //Menu: Audio Gain
    //ReachMe Rules
    DoNotDisturb(GlobalSetting, ReachMeRulesCateg),
    CallForwarding(GlobalSetting, ReachMeRulesCateg),
    RingMyNumbers(GlobalSetting, ReachMeRulesCateg),
             
    NotificationsEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsEnabled),
    NotificationsStatusEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsStatusEnabled),//Registration notification
    NotificationsActiveCallEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsActiveCallEnabled),//Active calls notification
    NotificationsMissedCallEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsMissedCallEnabled),//Missed calls notifications
    NotificationsVoicemailEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsVoicemailEnabled),//VoiceMail notifications
    NotificationsIMEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsIMEnabled),// IM notifications
    NotificationsSMSEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsSMSEnabled),// SMS notifications
    NotificationsBuddyRequestEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsBuddyRequestEnabled),// Buddy Request Notification

    NotificationsRemoteDebugEnabled(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsRemoteDebugEnabled),// Remote Debugging Analytics Notification
    NotificationsSnoozeTime(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsSnoozeTime),// Call Snooze Period
    NotificationsUseHeadsUp(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsUseHeadsUp),// HeadsUp Notification
    NotificationsShowAccount(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsShowAccount),// Show account in notification
    
    NotificationsWearOS(GlobalSetting, NotificationSettingsCateg, ESetting.NotificationsWearOS),                       // Push to WearOS devices
    
    LdapEnabled(GlobalSetting, LdapSettingsCateg,ESetting.LdapEnabled),//Ldap Server Enabled
    LdapUserName(GlobalSetting, LdapSettingsAccountInfoCateg,ESetting.LdapUserName),//Ldap UserName
    LdapPassword(GlobalSetting, LdapSettingsAccountInfoCateg,ESetting.LdapPassword),//Ldap Password
    LdapServer(GlobalSetting, LdapSettingsAccountInfoCateg,ESetting.LdapServer),//Ldap Server
    LdapRootDN(GlobalSetting, LdapSettingsAccountInfoCateg,ESetting.LdapRootDN),//Ldap RootDN
    LdapUseSSL(GlobalSetting, LdapSettingsAccountInfoCateg,ESetting.LdapUseSSL),//Ldap Use SSL
    LdapEncryption(GlobalSetting, LdapSettingsAccountInfoCateg,ESetting.LdapEncryption),//Ldap SSL Encryption
    LdapCertStrategy(GlobalSetting, LdapSettingsAccountInfoCateg,ESetting.LdapCertStrategy),//Ldap Certificate Strategy
    
    LdapSearchBaseDN(GlobalSetting, LdapSettingsSearchCateg,ESetting.LdapSearchBaseDN),   //Ldap search settings
    LdapSearchScope(GlobalSetting, LdapSettingsSearchCateg,ESetting.LdapSearchScope), 

    LdapFilterDisplayName(GlobalSetting, LdapFilters,ESetting.LdapFilterDisplayName),
    LdapFilterFirstName(GlobalSetting, LdapFilters,ESetting.LdapFilterFirstName),
    LdapFilterLastName(GlobalSetting, LdapFilters,ESetting.LdapFilterLastName),
    LdapFilterSoftphone(GlobalSetting, LdapFilters,ESetting.LdapFilterSoftphone),
    LdapFilterJobTitle(GlobalSetting, LdapFilters,ESetting.LdapFilterJobTitle),
    LdapFilterDepartment(GlobalSetting, LdapFilters,ESetting.LdapFilterDepartment),
    LdapFilterCity(GlobalSetting, LdapFilters,ESetting.LdapFilterCity),

    LdapFilterWorkPhone(GlobalSetting, LdapFilters,ESetting.LdapFilterWorkPhone),
    LdapFilterHomePhone(GlobalSetting, LdapFilters,ESetting.LdapFilterHomePhone),
    LdapFilterMobilePhone(GlobalSetting, LdapFilters,ESetting.LdapFilterMobilePhone),
    LdapFilterEmail(GlobalSetting, LdapFilters,ESetting.LdapFilterEmail),
    LdapFilterJabber(GlobalSetting, LdapFilters,ESetting.LdapFilterJabber),
    LdapFilterOfficePhone(GlobalSetting, LdapFilters,ESetting.LdapFilterOfficePhone),
    
    NabSyncEnabled(GlobalSetting, NabSyncCateg, ESetting.NabSyncEnabled),
    NabSyncAllowWifiOnly(GlobalSetting, NabSyncCateg, ESetting.NabSyncAllowWifiOnly),    
    
    // Other items
    WizardLeftButton(GlobalSetting),
    WizardCheckBox(GlobalSetting),
    
    //Broadworks Enterprise Calls
    BWEnterpriseCallsEnabled(GlobalSetting, BroadworksEnterpriseCalls),
    BWXspServer(GlobalSetting, BroadworksEnterpriseCalls),
    BWChooseAccount(GlobalSetting, BroadworksAccount),
    BWUsername(GlobalSetting, BroadworksAccount),
    BWPassword(GlobalSetting, BroadworksAccount),
    
    //Broadworks Anywhere
    BWAnywhereEnabled(GlobalSetting, BroadworksAnywhere),
    /**
     * This is a group placed among settings, so getGlobalRoots() and getByType() count it as
     * GlobalSettingGroup.
     */
    BWAnywhereNumbers(GlobalSettingGroup, BroadworksAnywhere),
    
    //Broadworks Call Forward Always
    BWCFAlwaysEnabled(GlobalSetting, BroadworksCallForwardAlways),
    BWCFAlwaysNumber(GlobalSetting, BroadworksCallForwardAlways),
    BWCFAlwaysRingSplash(GlobalSetting, BroadworksCallForwardAlways),
    
    //Broadworks Call Forward Busy
    BWCFBusyEnabled(GlobalSetting, BroadworksCallForwardBusy),
    BWCFBusyNumber(GlobalSetting, BroadworksCallForwardBusy),
    
    //Broadworks Call Forward No Answer
    BWCFNoAnswerEnabled(GlobalSetting, BroadworksCallForwardNoAnswer),
    BWCFNoAnswerNumber(GlobalSetting, BroadworksCallForwardNoAnswer),
    BWCFNoAnswerNumOfRings(GlobalSetting, BroadworksCallForwardNoAnswer),
    
    //Broadworks Do Not Disturb
    BWDndEnabled(GlobalSetting, BroadworksDoNotDisturb),
    BWDndRingSplash(GlobalSetting, BroadworksDoNotDisturb),
    
    //Broadworks Remote Office
    BWRemoteOfficeEnabled(GlobalSetting, BroadworksRemoteOffice),
    BWRemoteOfficeNumber(GlobalSetting, BroadworksRemoteOffice),
    
    //Broadworks SimultaneousRing
    BWSimultaneousRingEnabled(GlobalSetting, BroadworksSimultaneousRing),
    BWSimultaneousRingDoNotRingOnCall(GlobalSetting, BroadworksSimultaneousRing),
    BWSimultaneousRingNumbers(GlobalSettingGroup, BroadworksSimultaneousRing),
    
    /**
     * These three are groups that each carry an ESetting value.
     */
    ApiAccessControl(GlobalSettingGroup, BriaApiSecurityCateg, ESetting.ApiAccessControl),
    LocalWebSocketApiUserList(GlobalSettingGroup, BriaApiSecurityCateg, ESetting.LocalWebSocketApiUserList),
    ProvisionedWebSocketApiUserList(GlobalSettingGroup, BriaApiSecurityCateg, ESetting.ProvisionedWebSocketApiUserList),
    
    PushServerUrl(GlobalSetting, PushDevelopmentCateg, ESetting.PushServerUrl),
    
    // END GLOBAL (IMSDK) SETTINGS
    
    
    // SUPPORT OTHER THAN SETTINGS, TO LET UI EXTENDERS CONTROL THEIR VISUAL ATTRIB
    ProvServerUrl(GenericElement),
    ProvPasswordEye(GenericElement),
    ProvSkipButton(GenericElement),
    ForgotUsername(GenericElement),
    ForgotPassword(GenericElement),
    ProvRegisterAcct(GenericElement),
    ProvRememberMe(GenericElement),
   
    //Call Control menu items
    CallControlTransfer(GenericElement),
    //About Screen items
    AboutAppendAppName(GenericElement),
    AboutCopyRightsLicensors(GenericElement),
    AboutCounterPathCopyRights(GenericElement),
    AboutThirdPartyCredits(GenericElement),
    
    CoBrandingLogo(EGuiElementType.GenericElement),
    CallLogDetailsAccountInfo(EGuiElementType.GenericElement),
    
    CallStatisticsSystemMenu(EGuiElementType.GenericElement),
    
    // Contact Item ContextMenu
    ContactSipAddress(GenericElement),
    
    // Main Menu Exit Button
    ExitMenuItem(GenericElement);
    
    /**
     * Lookup from the exact, case-sensitive constant name to the constant. It is filled once in
     * the static block and holds one entry per constant.
     */
    public static final Map<String, EGuiElement> sValues;
    /**
     * Constants grouped by element type, each list in declaration order. A type with no constants
     * has no key here, so get() returns null for it.
     */
    public static final Map<EGuiElementType, List<EGuiElement>> sValuesByType;
    /**
     * Java runs this block only after every constant has been constructed, so getType() is already
     * set for each one here.
     */
    static
    {
        EGuiElement[] univValues = values();
        // Sized to the constant count, so filling the map causes no early resizing.
        sValues = new HashMap<>(univValues.length);
        sValuesByType = new EnumMap<>(EGuiElementType.class);

        for (EGuiElement e : univValues)
        {
            sValues.put(e.name(), e);
            
            // The first constant of each type creates that type's list. Later constants of the
            // same type append to it, which keeps declaration order.
            List<EGuiElement> ofType = sValuesByType.get(e.getType());
            if (ofType == null)
            {
                ofType = new ArrayList<>();
                sValuesByType.put(e.getType(), ofType);
            }
            ofType.add(e);
        }
    }

    /**
     * Returns null for an unknown or wrongly cased name, where valueOf() would throw. Callers must
     * handle null.
     */
    public static EGuiElement getValue(String m)
    {
        return sValues.get(m);
    }
    
    /**
     * Concatenates the lists for the given types in argument order. No arguments gives an empty
     * list. A repeated type adds its constants twice. Every type passed must own at least one
     * constant, because a missing key yields null and addAll(null) throws NullPointerException.
     */
    public static List<EGuiElement> getByType(EGuiElementType... type)
    {
        List<EGuiElement> result = new ArrayList<>();
        for (EGuiElementType t : type)
        {
            result.addAll(sValuesByType.get(t));
        }
        return result;
    }
    
    /**
     * Top-level global elements: parentless groups first, then parentless settings. With the
     * constants above this gives GlobalRootScreen, BroadworksGlobalScreen, WizardLeftButton and
     * WizardCheckBox.
     */
    public static List<EGuiElement> getGlobalRoots()
    {
        List<EGuiElement> result = getRoots(getByType(GlobalSettingGroup));
        result.addAll(getRoots(getByType(GlobalSetting)));
        return result;
    }
    

    /**
     * Top-level account elements: parentless groups first, then parentless settings. Every
     * AccountSetting constant above has a parent, so this yields only RootAccountPrefScreen.
     */
    public static List<EGuiElement> getAccountRoots()
    {
        List<EGuiElement> result = getRoots(getByType(AccountSettingGroup));
        result.addAll(getRoots(getByType(AccountSetting)));
        return result;
    }
    
    /**
     * Keeps only the entries whose parent is null, in input order. The result is a new list, so
     * callers may append to it, as the two methods above do.
     */
    private static List<EGuiElement> getRoots(List<EGuiElement> list)
    {
        ArrayList<EGuiElement> result = new ArrayList<>();
        Iterator<EGuiElement> iter = list.iterator();
        while(iter.hasNext())
        {
            EGuiElement element = iter.next();
            
            if (element.getParent() == null)
            {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * These fields are not final because a child's constructor writes into its parent's mChildren
     * after the parent is built.
     */
    private EGuiElementType mType;
    private EGuiElement mParent;
    /**
     * Holds an EAccountSetting for account entries, an ESetting for global entries, or null when
     * the element drives no stored setting, such as buttons, menu items and most groups. Some
     * groups also carry a setting, for example DialPlanRules and ApiAccessControl.
     */
    private Object mSetting;
    /**
     * Stays null for leaf elements. The list is created lazily when the first child registers.
     */
    private List<IGuiElement> mChildren;

    /**
     * For roots and generic elements: no parent and no setting.
     */
    EGuiElement(EGuiElementType type)
    {
        this(type, null, null);
    }

    /**
     * For groups and action items that hang in the tree but bind no setting.
     */
    EGuiElement(EGuiElementType type, EGuiElement parent)
    {
        this(type, parent, null);
    }

    EGuiElement(EGuiElementType type, EGuiElement parent, Object setting)
    {
        mType = type;
        mParent = parent;
        mSetting = setting;
        mChildren = null;
        
        // Registration here is what builds the tree. Children end up in their parent's list in
        // declaration order, which fixes the order in which a screen's entries are listed.
        if (mParent != null)
        {
            if (mParent.mChildren == null)
            {
                mParent.mChildren = new ArrayList<>();
            }
            mParent.mChildren.add(this);
        }
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public boolean isGroup()
    {
        return mType.isGroup();
    }

    @Override
    public EGuiElementType getType()
    {
        return mType;
    }

    @Override
    public EGuiElement getParent()
    {
        return mParent;
    }

    /**
     * A leaf gets a fresh empty list on each call, so adding to it changes nothing. For a parent,
     * the internal list itself is returned, so changes made through it alter the shared tree.
     */
    @Override
    public List<IGuiElement> getChildren()
    {
        return mChildren == null ? new ArrayList<>() : mChildren;
    }

    @Override
    public Object getSetting() 
    { 
        return mSetting; 
    }
}
