/*
 * Declares every named setting the program can store as an enum constant, and pairs each with a
 * SettingType that gives the shape of its value and an ESettingOwner marking it as Application or
 * User. The SettingType shapes are built from the statically imported factories, such as
 * Boolean(), String(), Array(...) and EnumMap(...). When the class initializes, the constructor
 * runs once per constant in declaration order. After that, the static block indexes all constants
 * by name, so getValue can turn a stored key string back into its constant. getType, getOwner and
 * getName expose each constant's pair and its key. getSettingsVersion reports one fixed number for
 * the enum as a whole. The constants describe keys and value shapes only; no setting value is held
 * here.
 */
package com.lanvino.common.controller.settings;

import com.lanvino.common.briaapi.security.ApiAccessControl;
import com.lanvino.common.briaapi.security.WebSocketApiUser;
import com.lanvino.common.controller.billing.BillingNotification;
import com.lanvino.common.controller.migrate.EImportDecision;
import com.lanvino.common.controller.phone.CallBlockingItem;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.settings.branding.CustomQuickStartMenuItem;
import com.lanvino.common.controller.settings.branding.EBriaXUserType;
import com.lanvino.common.controller.settings.branding.ECallRecordingType;
import com.lanvino.common.controller.settings.branding.ECodecType;
import com.lanvino.common.controller.settings.branding.EInterceptType;
import com.lanvino.common.controller.settings.branding.ELdapSearchScope;
import com.lanvino.common.controller.settings.branding.ENatTravStrategyElem;
import com.lanvino.common.controller.settings.branding.ENativeCallInterruption;
import com.lanvino.common.controller.settings.branding.EProvisioningServer;
import com.lanvino.common.controller.settings.branding.EPushNagState;
import com.lanvino.common.controller.settings.branding.ERingbackToneType;
import com.lanvino.common.controller.settings.branding.ESipHeaderElem;
import com.lanvino.common.controller.settings.branding.ESnsType;
import com.lanvino.common.controller.settings.branding.EVideoQualityLevel;
import com.lanvino.common.controller.settings.branding.ProfileInfo;
import com.lanvino.common.controller.settings.branding.ProvisioningRequestInfo;
import com.lanvino.common.controller.settings.branding.TelecomAudioFixParameters;
import com.lanvino.common.controller.settings.core.SettingsMetaData;
import com.lanvino.common.controller.settings.core.types.SettingType;
import com.lanvino.common.pushtotalk.PttUnicastIpRange;
import com.lanvino.common.util.CustomWebTab;
import com.lanvino.common.util.StarCodes;

import java.util.HashMap;
import java.util.Map;

import static com.lanvino.common.controller.settings.core.types.SettingType.*;

/**
 * Bare calls such as Boolean(), String(), Integer() and Enum(...) in the constant arguments are
 * the SettingType methods brought in by the static import. They are not java.lang types, which
 * would need new. Each call builds the type object passed to the constructor. Inserting a constant
 * anywhere but the end shifts the ordinal of every constant after it. Lookups through getValue go
 * by name and are not affected by that shift.
 */
public enum ESetting {
    /* FeatureXYZ entries are NOT user settings, but application owned features that
    * feed data for the GUI and behavior of the app.
    * CAUTION: DO NOT confuse the FeatureXYZ with common Settings*/
	FeatureAccountPoints(Boolean(),									ESettingOwner.Application),
	/**
	 * Every constant from FeatureAccountPoints down to FeatureFlushAfterPasted is declared as
	 * Boolean() with ESettingOwner.Application, so getOwner returns Application for each of them.
	 * Its name runs parallel to GpsSipHeaderName further down, which is a String() owned by User.
	 */
	FeatureAddGpsSipHeader(Boolean(),								ESettingOwner.Application),
	FeatureAmrwb(Boolean(),											ESettingOwner.Application),
	FeatureAnalytics(Boolean(),										ESettingOwner.Application),
	FeatureAutoAnswer(Boolean(),									ESettingOwner.Application),
	/**
	 * The FeatureAutoBuy flags are plain booleans with one constant per item. Nothing in this enum
	 * links them to the matching FeatureAmrwb, FeatureG729, FeatureImps or FeatureVideo flags, so
	 * each is read and written on its own.
	 */
	FeatureAutoBuyAmrwb(Boolean(),									ESettingOwner.Application),
	FeatureAutoBuyBW(Boolean(),										ESettingOwner.Application),
	FeatureAutoBuyG729(Boolean(),									ESettingOwner.Application),
	FeatureAutoBuyImps(Boolean(),									ESettingOwner.Application),
	FeatureAutoBuyVideo(Boolean(),									ESettingOwner.Application),
	FeatureAutoRsmHldCallAfter2ndEnd(Boolean(),						ESettingOwner.Application),
	FeatureBrandedSipErrors(Boolean(),								ESettingOwner.Application),
	FeatureBroadWorks(Boolean(),									ESettingOwner.Application),
	FeatureBusinessIntel(Boolean(),									ESettingOwner.Application),
	FeatureBusyLampField(Boolean(),									ESettingOwner.Application),
	FeatureCallBack(Boolean(),										ESettingOwner.Application),
	FeatureCallMonitor(Boolean(),									ESettingOwner.Application),
	FeatureCallPark(Boolean(),										ESettingOwner.Application),
	FeatureCallQualityIndicator(Boolean(),							ESettingOwner.Application),
	FeatureCallRecording(Boolean(),									ESettingOwner.Application),
	FeatureCheckAllPhonesForRcsCaps(Boolean(),						ESettingOwner.Application),
	FeatureClearPasswordOnProvLogout(Boolean(),						ESettingOwner.Application),
	FeatureCollaboration(Boolean(),									ESettingOwner.Application),
	FeatureConfirmDialing(Boolean(),								ESettingOwner.Application),
	FeatureCpcCrashHandler(Boolean(),								ESettingOwner.Application),
	FeatureCrashDialog(Boolean(),									ESettingOwner.Application),
	FeatureCrashlytics(Boolean(),									ESettingOwner.Application),
	FeatureCustomPrefixCalling(Boolean(),							ESettingOwner.Application),
	FeatureDeviceRegistration(Boolean(),							ESettingOwner.Application),
	FeatureDisableChangeDefaultAccount(Boolean(),					ESettingOwner.Application),
	FeatureDisableMyStatusNote(Boolean(),							ESettingOwner.Application),
	FeatureDisableStatusChange(Boolean(),							ESettingOwner.Application),
	FeatureEmergencyPopUp(Boolean(),								ESettingOwner.Application),
	FeatureFileTransfer(Boolean(),									ESettingOwner.Application),
	FeatureFileUpload(Boolean(),									ESettingOwner.Application),
	FeatureG729(Boolean(),											ESettingOwner.Application),
	FeatureGenband(Boolean(),										ESettingOwner.Application),
	FeatureHideAddAccountButton(Boolean(),							ESettingOwner.Application),
	FeatureWarningDialogAndWipeOnLogout(Boolean(),					ESettingOwner.Application),
	FeatureCollabGuestAccess(Boolean(),								ESettingOwner.Application),
	FeatureTelecomFrameworkIntegration(Boolean(),					ESettingOwner.Application),
	FeatureSuggestionBgImgReplace(Boolean(),						ESettingOwner.Application),
	FeaturePushToTalk(Boolean(),									ESettingOwner.Application),
	FeatureFirebaseAnalytics(Boolean(),								ESettingOwner.Application),
	@Deprecated
	FeatureHideAddCallButton(Boolean(),								ESettingOwner.Application),
	FeatureHideDeleteProvAccount(Boolean(),							ESettingOwner.Application),
	FeatureHideGenericAcc(Boolean(),								ESettingOwner.Application),
	FeatureHideHelpScreen(Boolean(),								ESettingOwner.Application),
	FeatureHideLicenseType(Boolean(),								ESettingOwner.Application),
	FeatureHideSipTransportTLS(Boolean(),							ESettingOwner.Application),
	FeatureHideVoiceMailButton(Boolean(),							ESettingOwner.Application),
	FeatureHideXmppAcc(Boolean(),									ESettingOwner.Application),
	FeatureAppCenter(Boolean(),										ESettingOwner.Application),
	FeatureIMAPSync(Boolean(),										ESettingOwner.Application),
	FeatureImeiAuthenticate(Boolean(),								ESettingOwner.Application),
	FeatureImps(Boolean(),											ESettingOwner.Application),
	/**
	 * Deprecated like FeatureHideAddCallButton above. It still resolves by name through getValue,
	 * so stored data keyed by this name keeps mapping to a constant.
	 */
	@Deprecated
	FeatureInsertUnicodeEmoticons(Boolean(),						ESettingOwner.Application),
	FeatureIntercom(Boolean(),										ESettingOwner.Application),
	FeatureItsp(Boolean(),											ESettingOwner.Application),
	FeatureLdap(Boolean(),											ESettingOwner.Application),
	FeatureLimitSMSCompositionLength(Boolean(),						ESettingOwner.Application),
	FeatureLoginTextMasking(Boolean(),								ESettingOwner.Application),
	FeatureManagePresenceByApp(Boolean(),							ESettingOwner.Application),
	FeatureNativeDialerFallback(Boolean(),							ESettingOwner.Application),
	FeatureNdkCrashHandler(Boolean(),								ESettingOwner.Application),
	FeatureOnboarding(Boolean(),									ESettingOwner.Application),
	FeaturePassivePresence(Boolean(),								ESettingOwner.Application),
	FeatureProvisioning(Boolean(),									ESettingOwner.Application),
	FeatureProvisioningDecryption(Boolean(),						ESettingOwner.Application),
	FeatureProvisioningLoginOptions(Boolean(),						ESettingOwner.Application),
	FeatureProvisioningOnce(Boolean(),								ESettingOwner.Application),
	FeaturePullCall(Boolean(),										ESettingOwner.Application),
	FeaturePush(Boolean(),											ESettingOwner.Application),
	FeatureRemoteDebug(Boolean(),									ESettingOwner.Application),
	FeatureRemoteSync(Boolean(),									ESettingOwner.Application),
	FeatureRogersCallManagement(Boolean(),							ESettingOwner.Application),
	FeatureRogersE911Address(Boolean(),								ESettingOwner.Application),
	FeatureRogersNabSync(Boolean(),									ESettingOwner.Application),
	FeatureRogersSmsSync(Boolean(),									ESettingOwner.Application),
	FeatureRuntimeBranding(Boolean(),								ESettingOwner.Application),
	FeatureSendLogToCustomerLogServer(Boolean(),					ESettingOwner.Application),
	FeatureSharedCallAppearance(Boolean(),							ESettingOwner.Application),
	FeatureShowGenericAccLast(Boolean(),							ESettingOwner.Application),
	FeatureShowPassword(Boolean(),									ESettingOwner.Application),
	FeatureShowWebTab(Boolean(),									ESettingOwner.Application),
	FeatureSimpleVersionInfo(Boolean(),								ESettingOwner.Application),
	FeatureSimplifiedClientLog(Boolean(),							ESettingOwner.Application),
	FeatureSimplifiedServiceMessages(Boolean(),						ESettingOwner.Application),
	FeatureSocialMediaShare(Boolean(),								ESettingOwner.Application),
	FeatureSubscriptionLicensing(Boolean(),							ESettingOwner.Application),
	FeatureTsmTunnel(Boolean(),										ESettingOwner.Application),
	FeatureUseDtmfTransfer(Boolean(),								ESettingOwner.Application),
	FeatureVideo(Boolean(),											ESettingOwner.Application),
	FeatureVQmon(Boolean(),											ESettingOwner.Application),
	FeatureWebHelp(Boolean(),										ESettingOwner.Application),
	FeatureWebPopUp(Boolean(),										ESettingOwner.Application),
	/**
	 * Declared with the same Boolean() type and Application owner as the rest of the Feature
	 * block.
	 */
	FeatureX(Boolean(),												ESettingOwner.Application),
	FeatureStoredProfiles(Boolean(),								ESettingOwner.Application),
	FeatureE911Enhancement(Boolean(),								ESettingOwner.Application),
	FeatureCustomQuickStartMenu(Boolean(),							ESettingOwner.Application),
	FeatureEnableFermax(Boolean(),									ESettingOwner.Application),
	FeatureSMSApi(Boolean(),										ESettingOwner.Application),
	FeatureWifiOnlyRegistration(Boolean(),							ESettingOwner.Application),
	FeaturePersistentChatRooms(Boolean(),							ESettingOwner.Application),
	FeatureGroupChat(Boolean(),										ESettingOwner.Application),
	FeatureShortcutManager(Boolean(),								ESettingOwner.Application),
	FeaturePushNag(Boolean(),										ESettingOwner.Application),
	FeaturePictureInPictureMode(Boolean(),							ESettingOwner.Application),
	FeatureShowPermissionCustomButton(Boolean(),					ESettingOwner.Application),
	FeatureScreenRecording(Boolean(),								ESettingOwner.Application),
	FeatureAttendedTransferInstructEarlierParty(Boolean(),			ESettingOwner.Application),
	FeatureCustomWebTabs(Boolean(),									ESettingOwner.Application),
	FeatureDontHideRelatedSettings(Boolean(),						ESettingOwner.Application),
	FeatureLogoutWhenCharging(Boolean(),							ESettingOwner.Application),
	FeatureBriaApi(Boolean(),										ESettingOwner.Application),
	FeatureAutoUpdate(Boolean(),									ESettingOwner.Application),
	FeatureDeviceRestriction(Boolean(),								ESettingOwner.Application),
	FeaturePreventRunRooted(Boolean(),								ESettingOwner.Application),
	FeatureDisableCallMediaInputWhenFaceDown(Boolean(),				ESettingOwner.Application),
	FeatureWhispeak(Boolean(),										ESettingOwner.Application),
	FeatureStrettoNotificationService(Boolean(),					ESettingOwner.Application),
	//START SUPPRESS TYPO
	FeatureThirdPartyLauncherSupport(Boolean(),						ESettingOwner.Application),
	//END SUPPRESS TYPO
	FeatureMediaStoreApi(Boolean(),									ESettingOwner.Application),
	FeatureFlushAfterPasted(Boolean(),								ESettingOwner.Application),

	/**
	 * The NeverShow and permission flags that follow are Boolean() and owned by Application, like
	 * the Feature block. Their names carry no Feature prefix, so a prefix test on the name would
	 * not pick them up, although getOwner gives the same result.
	 */
	CallHeadNeverShow(Boolean(),									ESettingOwner.Application),
	DozeModeNeverShow(Boolean(),									ESettingOwner.Application),
	MicrophonePermissionNeverShow(Boolean(),						ESettingOwner.Application),
	LocationServiceNeverShow(Boolean(),								ESettingOwner.Application),
	/**
	 * This constant and LocationServiceNeverShow on the line above are separate keys. getValue
	 * matches the exact string, so "LocationServiceNeverShow" and "LocationServicesNeverShow"
	 * never resolve to the same constant.
	 */
	LocationServicesNeverShow(Boolean(),							ESettingOwner.Application),
	PhoneStateRequestPermission(Boolean(),							ESettingOwner.Application),
	ContactPermissionNeverAsk(Boolean(),							ESettingOwner.Application),

	// flag for data collection user consent dialog done/not done
	DataCollectionScreenComplete(Boolean(),							ESettingOwner.User),

	// flag for agree/disagree to share anonymous usage data
	ShareAnonymousUsageData(Boolean(),								ESettingOwner.User),

	// flag for agree/disagree to allow screen recording and screen-sharing
	ScreenRecordingEnabled(Boolean(),								ESettingOwner.User),

	/**
	 * From here the owner switches to ESettingOwner.User for most entries. The Application entries
	 * further down are spread among User entries rather than grouped, so the owner has to be read
	 * from each constant.
	 */
	StripDash(Boolean(),											ESettingOwner.User),
	CpLicenseServerUrl(String(),									ESettingOwner.User),
	BaseLicenseBrand(String(),										ESettingOwner.User),
	LtsProductionKey(String(),										ESettingOwner.User),
	LtsGuestAccessKey(String(),										ESettingOwner.User),
	/**
	 * Declared as EncryptedString() rather than Integer() even though the name refers to days. Its
	 * SettingType is therefore the same kind used for ProvisioningPassword, not the numeric kind
	 * used for counts such as MaxAccounts.
	 */
	TrialDays(EncryptedString(),									ESettingOwner.User),

	ProvisioningServerUrl(String(),									ESettingOwner.User),
	ProvisioningServerUrlSecond(String(),							ESettingOwner.User),
	/**
	 * The server type is a single Integer(). The related ProvisioningServerSelection below is an
	 * Array of Enum(EProvisioningServer.class) owned by Application, so the two keys hold
	 * different shapes.
	 */
	ProvisioningServerType(Integer(),								ESettingOwner.User),
	ProvisioningSPID(String(),										ESettingOwner.User),
	ProvisioningUsername(String(),									ESettingOwner.User),
	/**
	 * The Stored variants copy the types of their live counterparts: StoredProvisioningUsername is
	 * String() like ProvisioningUsername, and StoredProvisioningPassword is EncryptedString() like
	 * ProvisioningPassword. Code that copies a value between a pair therefore moves the same
	 * SettingType shape.
	 */
	StoredProvisioningUsername(String(),							ESettingOwner.User),
	/**
	 * In this pair the password is EncryptedString(), while the username on the line above is
	 * String().
	 */
	ProvisioningPassword(EncryptedString(),							ESettingOwner.User),
	StoredProvisioningPassword(EncryptedString(),					ESettingOwner.User),
	ProvisioningRememberLogin(Boolean(),							ESettingOwner.User),
	/**
	 * Owned by Application, while the provisioning entries around it are owned by User. getOwner
	 * is the only place this difference shows.
	 */
	ProvisioningAutoLogin(Boolean(),								ESettingOwner.Application),
	ProvisioningServHttpAuth(Boolean(),								ESettingOwner.User),
	ProvisioningIgnoreTlsCertVerify(Boolean(),						ESettingOwner.User),
	ProvisioningLogoutOnRefreshFailure(Boolean(),					ESettingOwner.User),
	/**
	 * The refresh time exists in two shapes: this String() value and ProvisioningRefreshTime
	 * further down, which is Long(). They are separate keys, and nothing here converts one into
	 * the other.
	 */
	ProvisioningRefreshTimeValue(String(),							ESettingOwner.User),
	ProvisioningRefreshUrl(String(),								ESettingOwner.User),
	ProvisioningLoginExpireGracePeriod(Integer(),					ESettingOwner.User),
	/**
	 * Long() rather than Integer(), so it has a 64-bit range. ProvisioningLoginExpireGracePeriod
	 * just above is Integer().
	 */
	ProvisioningLoginExpiration(Long(),								ESettingOwner.User),
	ProvisioningTimeoutSeconds(Integer(),							ESettingOwner.User),
	/**
	 * The factories nest: Array(AnnotatedClass(ProfileInfo.class)) describes an array whose
	 * element shape comes from the ProfileInfo class. The constant's argument spans two source
	 * lines, and the owner sits on the continuation line.
	 */
	ProvisioningStoredProfiles(Array(AnnotatedClass(ProfileInfo.class)),
																	ESettingOwner.Application),
	ProvisioningServerSelection(Array(Enum(EProvisioningServer.class)),
																	ESettingOwner.Application),
	UrlToOnboardingWebPage(String(),								ESettingOwner.User),
	OnboardingUrlAfterLogout(String(),								ESettingOwner.User),
	DeviceRegistrationUrl(String(),									ESettingOwner.User),
	ProvisionOnBoardActivationFailureUrl(String(),					ESettingOwner.User),
	DeviceRegNeedsActivationCode(Boolean(),							ESettingOwner.User),
	ActivationCode(String(),										ESettingOwner.User),
	VQmonFeedbackPostUrl(String(),									ESettingOwner.User),
	VQmonFeedbackUsername(String(),									ESettingOwner.User),
	VQmonFeedbackPassword(String(),									ESettingOwner.User),
	AutologinDisabled(Boolean(),									ESettingOwner.User),
	/**
	 * Enum(EProvisioningState.class) limits the value's shape to that enum's constants. The owner
	 * is Application, unlike most provisioning entries.
	 */
	ProvisioningState(Enum(EProvisioningState.class),				ESettingOwner.Application),
	ProvisioningRefreshTime(Long(),									ESettingOwner.User),
	/**
	 * ProvisioningLastSuccessRequest and ProvisioningLastFailRequest share the same
	 * AnnotatedClass(ProvisioningRequestInfo.class) type and Application owner. They differ only
	 * by key, so one ProvisioningRequestInfo shape serves both outcomes.
	 */
	ProvisioningLastSuccessRequest(AnnotatedClass(ProvisioningRequestInfo.class),
																	ESettingOwner.Application),
	ProvisioningLastFailRequest(AnnotatedClass(ProvisioningRequestInfo.class),
																	ESettingOwner.Application),
	ProvisioningPresetDtmf(String(),								ESettingOwner.User),

	//LOGGING
	LogCustomerPostUrl(String(),									ESettingOwner.User),
	LogCustomerUser(String(),										ESettingOwner.User),
	LogCustomerDomain(String(),										ESettingOwner.User),
	LogCustomerPostUsername(String(),								ESettingOwner.User),
	LogCustomerPostPassword(String(),								ESettingOwner.User),

	EnableAnalytics(Boolean(),										ESettingOwner.User),
	EnableAppAnalytics(Boolean(),									ESettingOwner.User),
	AnalyticsSendAfterCallEnabled(Boolean(),						ESettingOwner.User),
	AnalyticsReportingFrequency(Integer(),							ESettingOwner.User),
	/**
	 * All four BI entries, including the server URL and the username, are declared as
	 * EncryptedString(). Most other URL and username settings in this enum are plain String().
	 */
	BISource(EncryptedString(),										ESettingOwner.User),
	BIServerUrl(EncryptedString(),									ESettingOwner.User),
	BIUsername(EncryptedString(),									ESettingOwner.User),
	BIPassword(EncryptedString(),									ESettingOwner.User),
	/**
	 * The ITSP group is owned by Application. Its password alone is EncryptedString(), while the
	 * URL and username are String().
	 */
	ItspServerUrl(String(),											ESettingOwner.Application),
	ItspServerUsername(String(),									ESettingOwner.Application),
	ItspServerPassword(EncryptedString(),							ESettingOwner.Application),
	HelpServerUrl(String(),											ESettingOwner.Application),
	AudioSupportPageUrl(String(),									ESettingOwner.Application),
	ContactsSuggestionBgImageUrl(String(),							ESettingOwner.User),
	EulaAcceptedDuringOnboarding(Boolean(),							ESettingOwner.User),
	EulaInWebView(Boolean(),										ESettingOwner.User),

	// GENERAL
	SipUserAgent(String(),											ESettingOwner.User),
	SipUserAgentPrefix(String(),									ESettingOwner.User),
	/**
	 * Array(EnumMap(ESipHeaderElem.class, Variant())) describes a list in which each element is a
	 * map keyed by ESipHeaderElem constants with Variant() values. This is a richer shape than
	 * CustomSMSHeaders further down, which is only an Array of String().
	 */
	SipCustomHeaders(Array(EnumMap(ESipHeaderElem.class, Variant())),
																	ESettingOwner.User),
	HttpUserAgent(String(),											ESettingOwner.Application),
	/**
	 * MaxAccounts, MaxSipAccounts and MaxXmppAccounts are Integer() values with no bound set here.
	 * The enum separately declares a fixed 26 account slots, Account0 through Account25.
	 */
	MaxAccounts(Integer(),											ESettingOwner.User),
	MaxSipAccounts(Integer(),										ESettingOwner.User),
	MaxXmppAccounts(Integer(),										ESettingOwner.User),
	AllowEmptySIPPassword(Boolean(),								ESettingOwner.User),
	EnableRegEventDeregistration(Boolean(),							ESettingOwner.User),
	RingbackTone(Enum(ERingbackToneType.class),						ESettingOwner.User),
	WizardBackdoor(Boolean(),										ESettingOwner.Application),
	DisableTweaks(Boolean(),										ESettingOwner.Application),
	/**
	 * Deprecated, but it keeps its User owner and Boolean() type and still resolves through
	 * getValue.
	 */
	@Deprecated
	UseNewWindowManager(Boolean(),									ESettingOwner.User),
	KillAppWhenPushRegistered(Boolean(),							ESettingOwner.User),
	KillAppInBackground(Boolean(),									ESettingOwner.User),
	Allow3gCall(Boolean(),											ESettingOwner.User),
	AllowVoipCalls(Boolean(),										ESettingOwner.User),
	PlayRingtone(Boolean(),											ESettingOwner.User),
	Vibrate(Boolean(),												ESettingOwner.User),
	ContactImage(Boolean(),											ESettingOwner.User),
	Ringtone(String(),												ESettingOwner.User),
	/**
	 * Despite the parallel name, IncomingCallChannelId is Integer() while WithoutHeadsUpChannelId
	 * on the next line is String(). Any code that reads or writes these two must use the matching
	 * type for each.
	 */
	IncomingCallChannelId(Integer(),								ESettingOwner.Application),
	WithoutHeadsUpChannelId(String(),								ESettingOwner.Application),
	LongPressOneForVoicemail(Boolean(),								ESettingOwner.User),
	PlayKeypadTone(Boolean(),										ESettingOwner.User),
	/**
	 * This deprecated Enum(EInterceptType.class) key is separate from TelecomCallIntercept, a
	 * Boolean() declared in the Call/Voice mail group.
	 */
	@Deprecated
	CallIntercept(Enum(EInterceptType.class),						ESettingOwner.User),
	CallRecordingEnabled(Boolean(),									ESettingOwner.User),
	/**
	 * Recording is described by three separate keys: CallRecordingEnabled (Boolean()), this
	 * AutoRecordMultiState (Enum(ECallRecordingType.class)) and AutoRecordCalls (Boolean()). The
	 * enum defines no priority between them.
	 */
	AutoRecordMultiState(Enum(ECallRecordingType.class),			ESettingOwner.User),
	GrabCallEnabled(Boolean(),										ESettingOwner.User),
	GrabCallShowOnDialpad(Boolean(),								ESettingOwner.User),
	GrabCallSipUri(String(),										ESettingOwner.User),
	GrabCallFailedToastMessageOverride(Boolean(),					ESettingOwner.User),
	EmergencyNumbersFiltering(Boolean(),							ESettingOwner.User),
	EmergencyBriaDisableTimer(Integer(),							ESettingOwner.User),
	AllowIncomingCallDuringNativeCall(Boolean(),					ESettingOwner.User),
	AutoRecordCalls(Boolean(),										ESettingOwner.User),
	PlayRecordingTone(Boolean(),									ESettingOwner.User),
	PlayMusicOnHold(Boolean(),										ESettingOwner.User),
	NativeCallInterruption(Enum(ENativeCallInterruption.class),		ESettingOwner.User),
	UseProximitySensor(Boolean(),									ESettingOwner.User),
	NetworkLostIndicator(Boolean(),									ESettingOwner.User),
	ServerConfURI(String(),											ESettingOwner.User),
	MaxCallsAllowed(Integer(),										ESettingOwner.User),
	//START SUPPRESS TYPO
	FeatureOneClickVMKeypadButton(Boolean(),						ESettingOwner.User),
	//END SUPPRESS TYPO
	QuickResponses(Array(String()),									ESettingOwner.User),
	CallReminderEnabled(Boolean(),									ESettingOwner.User),
	AutoDeleteRecordingsUnderS(Integer(),							ESettingOwner.User),
	AutoDeleteRecordingsOlderThanD(Integer(),						ESettingOwner.User),
	CallReminderDelay(Integer(),									ESettingOwner.User),
	VideoLocalPreviewVisible(Boolean(),								ESettingOwner.User),
	VideoRemotePreviewVisible(Boolean(),							ESettingOwner.User),
	ScreenSharePreviewVisible(Boolean(),							ESettingOwner.User),
	/**
	 * This User-owned list of CustomQuickStartMenuItem elements is separate from
	 * FeatureCustomQuickStartMenu, which is an Application-owned Boolean() near the top of the
	 * enum.
	 */
	CustomQuickStartMenuItems(Array(AnnotatedClass(CustomQuickStartMenuItem.class)),
																	ESettingOwner.User),
	DisableCallWaiting(Boolean(),									ESettingOwner.User),
	TurnLettersToNumbers(Boolean(),									ESettingOwner.User),
	HideMyNumber(Boolean(),											ESettingOwner.User),
	DefaultAccountForHistory(Boolean(),								ESettingOwner.User),
	/**
	 * Owned by Application, although every entry from StripDash down to here except
	 * ProvisioningAutoLogin and HttpUserAgent is owned by User.
	 */
	ReplaceMoreOptionsWithTransferCallScreen(Boolean(),				ESettingOwner.Application),

	//Call/Voice mail
	CallerIdContactsMatching(Boolean(),								ESettingOwner.User),
	AutoAnswerCalls(Boolean(),										ESettingOwner.User),
	EnableTalkEvent(Boolean(),										ESettingOwner.User),
	EnableHoldEvent(Boolean(),										ESettingOwner.User),
	DisableCallTransfer(Boolean(),									ESettingOwner.User),
	RejectCallResponseCodeDnd(Integer(),							ESettingOwner.User),
	TelecomFrameworkIntegrationEnabled(Boolean(),					ESettingOwner.User),
	TelecomCallIntercept(Boolean(),									ESettingOwner.User),
	TelecomNativeCallLog(Boolean(),									ESettingOwner.User),
	TelecomNativeDialerIntegration(Boolean(),						ESettingOwner.User),
	/**
	 * The constant has the same name as the imported class. TelecomAudioFixParameters.class still
	 * refers to the type, because a class literal always takes a type name, so the enum constant
	 * and the class do not clash.
	 */
	TelecomAudioFixParameters(AnnotatedClass(TelecomAudioFixParameters.class),
																	ESettingOwner.User),
	PlayPttTone(Boolean(),											ESettingOwner.User),
	StartPttTone(String(),											ESettingOwner.User),
	EndPttTone(String(),											ESettingOwner.User),
	ErrorPttTone(String(),											ESettingOwner.User),
	VibratePtt(Boolean(),											ESettingOwner.User),

	//Forwarding
	ForwardCalls(Boolean(),											ESettingOwner.User),
	ForwardToNumber(String(),										ESettingOwner.User),
	CustomPrefixCallingEnabled(Boolean(),							ESettingOwner.User),
	CustomPrefixCallingNumber(String(),								ESettingOwner.User),
	RemoteDebugUrl(String(),										ESettingOwner.User),
	RemoteDebugAuthTimeout(Integer(),								ESettingOwner.User),
	RemoteDebugAuthUrl(String(),									ESettingOwner.User),
	RemoteDebugAuthUser(String(),									ESettingOwner.User),
	RemoteDebugAuthPassword(String(),								ESettingOwner.User),

	//PRESENCE
	ImPresence(Boolean(),											ESettingOwner.User),
	Sms(Boolean(),													ESettingOwner.User),
	/**
	 * Owned by Application, right after Sms on the line above, which is owned by User. The two
	 * booleans are independent keys.
	 */
	FeatureSms(Boolean(),											ESettingOwner.Application),

	//IM
	ImAlertSound(Boolean(),											ESettingOwner.User),
	ImAlertVibration(Boolean(),										ESettingOwner.User),
	NoImAlertWhileOnCall(Boolean(),									ESettingOwner.User),
	ImFocusTab(Boolean(),											ESettingOwner.User),
	ImAlertTextTone(String(),										ESettingOwner.User),
	MultipleImSessionSave(Boolean(),								ESettingOwner.User),
	ImPresenceData(String(),										ESettingOwner.User),
	MsgDelErrorDisplayTime(Integer(),								ESettingOwner.User),
	LastPresenceWasDnd(Boolean(),									ESettingOwner.User),
	ImHyperlinkPreview(Boolean(),									ESettingOwner.User),
	/**
	 * A plain Array of String() values, unlike SipCustomHeaders, whose elements are maps keyed by
	 * ESipHeaderElem.
	 */
	CustomSMSHeaders(Array(String()),								ESettingOwner.User),

	//SMS
	SMSFirst(Boolean(),												ESettingOwner.Application),

	//OTHER
	WifiLock(Boolean(),												ESettingOwner.User),
	/**
	 * One of the few Application-owned entries in the OTHER group, together with
	 * EnableBiometricAuthentication, UseCallHeads, SuppressCallUI and the two entries at the end
	 * of the group.
	 */
	AutoStartOnBoot(Boolean(),										ESettingOwner.Application),
	ShowPacketLoss(Boolean(),										ESettingOwner.User),
	VerifyHttpsCert(Boolean(),										ESettingOwner.User),
	SingleTouchtoCall(Boolean(),									ESettingOwner.User),
	ShowUriDomain(Boolean(),										ESettingOwner.User),
	ShowNumberInNotification(Boolean(),								ESettingOwner.User),
	ShowAllContacts(Boolean(),										ESettingOwner.User),
	/**
	 * ContactSortOrder and ContactDisplayOrder are Integer() values. Whatever each number selects
	 * is not defined in this enum.
	 */
	ContactSortOrder(Integer(),										ESettingOwner.User),
	ContactDisplayOrder(Integer(),									ESettingOwner.User),
	HaveSoftphoneType(Boolean(),									ESettingOwner.User),
	UsePhoneticSorting(Boolean(),									ESettingOwner.User),
	UseLEDNotifications(Boolean(),									ESettingOwner.User),
	EnableBiometricAuthentication(Boolean(),						ESettingOwner.Application),
	UseCallHeads(Boolean(),											ESettingOwner.Application),
	SuppressCallUI(Boolean(),										ESettingOwner.Application),
	RestartOnCrash(Boolean(),										ESettingOwner.User),
	RuntimeBrandingAppIcon(String(),								ESettingOwner.User),
	RuntimeBrandingCallBackground(String(),							ESettingOwner.User),
	RuntimeBrandingSplashBackground(String(),						ESettingOwner.User),
	RuntimeBrandingNotifUnregistered(String(),						ESettingOwner.User),
	RuntimeBrandingNotifRegistered(String(),						ESettingOwner.User),
	RuntimeBrandingNotifPush(String(),								ESettingOwner.User),
	RuntimeBrandingAboutLogo(String(),								ESettingOwner.User),
	ForceLoginScreenOnCompletedOnboarding(Boolean(),				ESettingOwner.Application),
	FeatureLockedRotationOnWebView(Boolean(),						ESettingOwner.Application),

	/***
	VIDEO
	***/
	VideoEnabled(Boolean(),											ESettingOwner.User),
	//START SUPPRESS TYPO
	VideoQualityWifi(Enum(EVideoQualityLevel.class),				ESettingOwner.User),
	/**
	 * Shares the Enum(EVideoQualityLevel.class) type with VideoQualityWifi, so both keys accept
	 * the same set of quality constants.
	 */
	VideoQualityMobile(Enum(EVideoQualityLevel.class),				ESettingOwner.User),
	//END SUPPRESS TYPO
	SendLandscape(Boolean(),										ESettingOwner.User),
	VideoShowFps(Boolean(),											ESettingOwner.User),
	/**
	 * Deprecated; it still resolves by name through getValue.
	 */
	@Deprecated
	NetworkOperatorNumericName(String(),							ESettingOwner.User),

	/***
	 * NOTIFICATIONS
	 ***/
	//all notifications
	NotificationsEnabled(Boolean(), ESettingOwner.User),

	//status (cloud presence) notification
	NotificationsStatusEnabled(Boolean(), ESettingOwner.User),

	//active call notification
	NotificationsActiveCallEnabled(Boolean(), ESettingOwner.User),

	//missed call notification
	NotificationsMissedCallEnabled(Boolean(), ESettingOwner.User),

	//voice mail notification
	NotificationsVoicemailEnabled(Boolean(), ESettingOwner.User),

	//IM notification
	NotificationsIMEnabled(Boolean(), ESettingOwner.User),

	//sms notification
	NotificationsSMSEnabled(Boolean(), ESettingOwner.User),

	//buddy request notification
	NotificationsBuddyRequestEnabled(Boolean(), ESettingOwner.User),

	/**
	 * All entries in the NOTIFICATIONS group are Boolean() and owned by User, except
	 * NotificationsSnoozeTime, which is Integer().
	 */
	NotificationsRemoteDebugEnabled(Boolean(), ESettingOwner.User),

	NotificationsSnoozeTime(Integer(), ESettingOwner.User),

	NotificationsUseHeadsUp(Boolean(), ESettingOwner.User),

	NotificationsShowAccount(Boolean(), ESettingOwner.User),

	NotificationsWearOS(Boolean(), ESettingOwner.User),

	/***COLLABORATION***/
	CollaborationEnabled(Boolean(), ESettingOwner.User),
	CollaborationRecordingEnabled(Boolean(), ESettingOwner.User),
	ScreenshareEnabled(Boolean(), ESettingOwner.User),
	VccsUrl(String(),            ESettingOwner.User),
	VccsGroup(String(),          ESettingOwner.User),
	LastCollabGuestDisplayName(String(), ESettingOwner.User),
	CollabHostConferenceLink(String(), ESettingOwner.User),
	ConferenceMuteMicOnJoin(Boolean(), ESettingOwner.User),
	ConferenceMuteSpeakerOnJoin(Boolean(), ESettingOwner.User),

	/***
	 * LDAP CONTACTS
	 */
	LdapEnabled(Boolean(),											ESettingOwner.User),
	LdapUserName(String(),											ESettingOwner.User),
	/**
	 * The only EncryptedString() in the LDAP group. LdapSearchScope is
	 * Enum(ELdapSearchScope.class), and LdapUseSSL (Boolean()) sits next to LdapEncryption
	 * (String()) as separate keys.
	 */
	LdapPassword(EncryptedString(),									ESettingOwner.User),
	LdapServer(String(),											ESettingOwner.User),
	LdapRootDN(String(),											ESettingOwner.User),
	LdapSearchBaseDN(String(),										ESettingOwner.User),
	LdapSearchScope(Enum(ELdapSearchScope.class),					ESettingOwner.User),
	LdapUseSSL(Boolean(),											ESettingOwner.User),
	LdapSearchOnDemand(Boolean(),									ESettingOwner.User),
	LdapEncryption(String(),										ESettingOwner.User),
	LdapCertStrategy(String(),										ESettingOwner.User),
	/**
	 * The thirteen LdapFilter booleans, from DisplayName to Jabber, have the same suffixes in the
	 * same order as the thirteen String() entries in the BRIA LDAP & NabSync group. Any pairing
	 * between them is made by name only; the enum does not link them.
	 */
	LdapFilterDisplayName(Boolean(),								ESettingOwner.User),
	LdapFilterFirstName(Boolean(),									ESettingOwner.User),
	LdapFilterLastName(Boolean(),									ESettingOwner.User),
	LdapFilterSoftphone(Boolean(),									ESettingOwner.User),
	LdapFilterJobTitle(Boolean(),									ESettingOwner.User),
	LdapFilterDepartment(Boolean(),									ESettingOwner.User),
	LdapFilterCity(Boolean(),										ESettingOwner.User),
	LdapFilterWorkPhone(Boolean(),									ESettingOwner.User),
	LdapFilterOfficePhone(Boolean(),								ESettingOwner.User),
	LdapFilterHomePhone(Boolean(),									ESettingOwner.User),
	LdapFilterMobilePhone(Boolean(),								ESettingOwner.User),
	LdapFilterEmail(Boolean(),										ESettingOwner.User),
	LdapFilterJabber(Boolean(),										ESettingOwner.User),

	/***
	 * NAB SYNC
	 */
	NabSyncEnabled(Boolean(),										ESettingOwner.User),
	NabSyncAllowWifiOnly(Boolean(),									ESettingOwner.User),

	/***
	AUDIO
	***/
	Vad(Boolean(),													ESettingOwner.User),
	Qos(Boolean(),													ESettingOwner.User),
	/**
	 * The DSCP values are plain Integer() with no range set here. The same holds for
	 * PttSignallingDscp and PttMediaDscp in the push-to-talk group.
	 */
	QosRtpDscpValue(Integer(),										ESettingOwner.User),
	QosAudioDscpValue(Integer(),									ESettingOwner.User),
	QosVideoDscpValue(Integer(),									ESettingOwner.User),
	QosSipDscpValue(Integer(),										ESettingOwner.User),
	NoiseReduction(Boolean(),										ESettingOwner.User),
	EchoCancellation(Boolean(),										ESettingOwner.User),
	AutoGainControl(Boolean(),										ESettingOwner.User),
	/**
	 * RTPPortStart stands alone, while the video, audio and SIP ports below come as Start and End
	 * pairs. The enum does not require a Start value to be lower than its End.
	 */
	RTPPortStart(Integer(),											ESettingOwner.User),
	/**
	 * MicrophoneGain and SpeakerGain are Float(). The AudioGain entries further down are
	 * Integer(), so the two gain families have different shapes.
	 */
	MicrophoneGain(Float(),											ESettingOwner.User),
	SpeakerGain(Float(),											ESettingOwner.User),

	//Android specific
	PlaybackStream(Integer(),										ESettingOwner.User),
	UseBluetooth(Boolean(),											ESettingOwner.User),
	AudioGainMain(Integer(),										ESettingOwner.User),
	AudioGainHeadphone(Integer(),									ESettingOwner.User),
	AudioGainBluetooth(Integer(),									ESettingOwner.User),
	AECMode(Integer(),												ESettingOwner.User),
	AECModeSpeaker(Integer(),										ESettingOwner.User),
	AECModeHeadset(Integer(),										ESettingOwner.User),
	ECAudioEffect(Integer(),										ESettingOwner.User),
	NSAudioEffect(Integer(),										ESettingOwner.User),
	ForceAudioTrackApi(Boolean(),									ESettingOwner.User),
	ForceSoftwareAEC(Boolean(),										ESettingOwner.User),
	ForceSoftwareNS(Boolean(),										ESettingOwner.User),
	ForceSoftwareAGC(Boolean(),										ESettingOwner.User),
	AudioTrackLowLatency(Boolean(),									ESettingOwner.User),
	NSModeSpeaker(Integer(),										ESettingOwner.User),
	NSModeHeadset(Integer(),										ESettingOwner.User),

	RTPPortVideoStart(Integer(),									ESettingOwner.User),
	RTPPortVideoEnd(Integer(),										ESettingOwner.User),
	RTPPortAudioStart(Integer(),									ESettingOwner.User),
	RTPPortAudioEnd(Integer(),										ESettingOwner.User),
	SIPPortStart(Integer(),											ESettingOwner.User),
	SIPPortEnd(Integer(),											ESettingOwner.User),
	RTPKeepAlive(Boolean(),											ESettingOwner.User),

	//Cell
	G711uCell(Boolean(),											ESettingOwner.User),
	/**
	 * The thirteen Cell codec flags and the thirteen Wifi codec flags list the same codecs in the
	 * same order, from G711u to SPEEXWB. A codec declared in only one list has no key in the
	 * other.
	 */
	G711aCell(Boolean(),											ESettingOwner.User),
	GSMCell(Boolean(),												ESettingOwner.User),
	ILBCCell(Boolean(),												ESettingOwner.User),
	G729Cell(Boolean(),												ESettingOwner.User),
	G722Cell(Boolean(),												ESettingOwner.User),
	SILKNBCell(Boolean(),											ESettingOwner.User),
	SILKWBCell(Boolean(),											ESettingOwner.User),
	SILKHDCell(Boolean(),											ESettingOwner.User),
	AMRWBCell(Boolean(),											ESettingOwner.User),
	OPUSFBCell(Boolean(),											ESettingOwner.User),
	SPEEXNBCell(Boolean(),											ESettingOwner.User),
	SPEEXWBCell(Boolean(),											ESettingOwner.User),

	//Wifi
	G711uWifi(Boolean(),											ESettingOwner.User),
	G711aWifi(Boolean(),											ESettingOwner.User),
	GSMWifi(Boolean(),												ESettingOwner.User),
	ILBCWifi(Boolean(),												ESettingOwner.User),
	G729Wifi(Boolean(),												ESettingOwner.User),
	G722Wifi(Boolean(),												ESettingOwner.User),
	SILKNBWifi(Boolean(),											ESettingOwner.User),
	SILKWBWifi(Boolean(),											ESettingOwner.User),
	SILKHDWifi(Boolean(),											ESettingOwner.User),
	AMRWBWifi(Boolean(),											ESettingOwner.User),
	OPUSFBWifi(Boolean(),											ESettingOwner.User),
	SPEEXNBWifi(Boolean(),											ESettingOwner.User),
	SPEEXWBWifi(Boolean(),											ESettingOwner.User),

	/**
	 * Codec priorities are one EnumMap keyed by ECodecType with Integer() values per network,
	 * rather than one constant per codec as with the Boolean() enable flags above.
	 */
	CodecPrioritiesCell(EnumMap(ECodecType.class, Integer()),		ESettingOwner.User),
	CodecPrioritiesWifi(EnumMap(ECodecType.class, Integer()),		ESettingOwner.User),
	H264(Boolean(),													ESettingOwner.User),
	VP8(Boolean(),													ESettingOwner.User),
	UseHardwareEncoding(Boolean(),									ESettingOwner.User),
	UseHardwareDecoding(Boolean(),									ESettingOwner.User),
	VideoCodecPriorities(EnumMap(ECodecType.class, Integer()),		ESettingOwner.User),
	/**
	 * CodecPayloadType maps each ECodecType to an Integer(). TelephonyCodecPayloadType on the next
	 * line is a single Integer() outside that map.
	 */
	CodecPayloadType(EnumMap(ECodecType.class, Integer()),			ESettingOwner.User),
	TelephonyCodecPayloadType(Integer(),							ESettingOwner.User),
	EncodeHashInUri(Boolean(),										ESettingOwner.User),
	/**
	 * The SIP timer values are Integer() with no range set in this enum.
	 */
	SipT1Timeout(Integer(),											ESettingOwner.User),
	SipT2Timeout(Integer(),											ESettingOwner.User),
	SipT4Timeout(Integer(),											ESettingOwner.User),
	SipTDTimeout(Integer(),											ESettingOwner.User),
	IncludePAssertedIdentity(Boolean(),								ESettingOwner.User),
	IncludePPreferredIdentity(Boolean(),							ESettingOwner.User),

	/***
	DEBUG
	***/
	VerboseLogging(Boolean(),										ESettingOwner.User),
	MaxLogging(Boolean(),											ESettingOwner.User),

	/***
	SsM
	***/
	SsmEnabled(Boolean(),											ESettingOwner.User),
	SsmBaseServerUrl(String(),										ESettingOwner.User),
	SsmQueryServerUrl(String(),										ESettingOwner.User),
	SsmCheckInterval(Integer(),										ESettingOwner.User),
	LastSsmMessageId(Integer(),										ESettingOwner.User),

	/***
	MISC
	***/
	MarketLicenseFailures(Integer(),								ESettingOwner.User),
	/**
	 * The key is the constant name spelled exactly as declared, so
	 * getValue("MarketLicenseFailuresTreshold") resolves and any other spelling returns null.
	 */
	MarketLicenseFailuresTreshold(Integer(),						ESettingOwner.User),
	MarketLicenseFailuresRecheckInterval(Integer(),					ESettingOwner.User),
	/**
	 * Owned by Application, while EulaAcceptedDuringOnboarding in the earlier group is owned by
	 * User. They are two separate keys.
	 */
	EulaAccepted(Boolean(),											ESettingOwner.Application),

	/***
	 * (BROADWORKS)
	 */
	BroadWorksEnabled(Boolean(),									ESettingOwner.User),
	BroadWorksEnterpriseCall(Boolean(),								ESettingOwner.User),
	BroadWorksXsiServer(String(),									ESettingOwner.User),
	BroadWorksXsiUsername(String(),									ESettingOwner.User),
	BroadWorksXsiPassword(EncryptedString(),						ESettingOwner.User),
	BroadWorksAccountId(String(),									ESettingOwner.User),
	BroadWorksEnterpriseCallLog(Boolean(),							ESettingOwner.User),
	/**
	 * Array(KeyValuePair(String(), Boolean())) describes a list of pairs, each pairing a String()
	 * key with a Boolean() value, rather than a map type.
	 */
	BroadWorksMissedCallsIdMap(Array(KeyValuePair(String(), Boolean())),
																	ESettingOwner.User),

	/***
	 * PHYTTER
	 */
	PhytterRegisterUrl(String(),									ESettingOwner.User),
	PhytterBalanceUrl(String(),										ESettingOwner.User),
	PhytterSettingsUrl(String(),									ESettingOwner.User),
	PhytterPurchasePointsUrl(String(),								ESettingOwner.User),

	/***
	 * PUSH
	 */
	PushServerUrl(String(),											ESettingOwner.User),
	/**
	 * GcmRegistrationId and GcmAppVersion are owned by Application, while PushServerUrl above and
	 * most push entries below are owned by User.
	 */
	GcmRegistrationId(String(),										ESettingOwner.Application),
	GcmAppVersion(Integer(),										ESettingOwner.Application),
	@Deprecated
	PushRegistered(Boolean(),										ESettingOwner.Application),
	PushGcmProjectId(String(),										ESettingOwner.User),
	PushGcmApiKey(String(),											ESettingOwner.User),
	PushType(String(),												ESettingOwner.User),
	PushAccountsManagedByClient(Boolean(),							ESettingOwner.User),
	PushUuid(String(),												ESettingOwner.User),
	PushServerKey(String(),											ESettingOwner.User),
	PushServerSecret(String(),										ESettingOwner.User),
	/**
	 * The only EncryptedString() in the PUSH group. PushServerKey and PushServerSecret just above
	 * are String().
	 */
	PushServerDataKey(EncryptedString(),							ESettingOwner.User),
	AlertAllPushActivity(Boolean(),									ESettingOwner.User),
	EnableTcpTlsTransport(Boolean(),								ESettingOwner.User),
	PrimaryAccountWhenPushEnabled(String(),							ESettingOwner.User),
	/**
	 * Deprecated and owned by Application. SendPushUserAgent on the line after it is a separate
	 * Boolean().
	 */
	@Deprecated
	PushUserAgent(String(),											ESettingOwner.Application),
	SendPushUserAgent(Boolean(),									ESettingOwner.Application),
	DisablePushOnExit(Boolean(),									ESettingOwner.Application),
	PushServerInLAN(Boolean(),										ESettingOwner.Application),
	/**
	 * The nag state uses Enum(EPushNagState.class), and the related PushNagLaterTime is a Long().
	 * The two are separate keys.
	 */
	PushNagState(Enum(EPushNagState.class),							ESettingOwner.User),
	PushNagLaterTime(Long(),										ESettingOwner.User),
	PushHeartbeatEnabled(Boolean(),									ESettingOwner.User),
	/**
	 * The heartbeat values for Wi-Fi and mobile are separate Integer() keys.
	 */
	PushHeartbeatWifi(Integer(),									ESettingOwner.User),
	PushHeartbeatMobile(Integer(),									ESettingOwner.User),

	/***
	 * STRETTO Call History Sync
	 */
	CallHistoryStrettoSyncUrl(String(),								ESettingOwner.User),
	CallHistoryStrettoSyncPassword(String(),						ESettingOwner.User),
	UseCallHistoryStrettoSync(Boolean(),							ESettingOwner.User),

	/***
	 * STRETTO NEW PUSH SERVER
	 */
	AuthenticationServerBaseUrl(String(),							ESettingOwner.User),
	OrchestrationServerBaseUrl(String(),							ESettingOwner.User),
	AuthServerPublicKey(String(),									ESettingOwner.User),
	Region(String(),												ESettingOwner.User),
	CloudUserName(String(),											ESettingOwner.User),
	CloudPassword(String(),											ESettingOwner.User),

	FileTransferEnabled(Boolean(),									ESettingOwner.User),
	FileUploadEnabled(Boolean(),									ESettingOwner.User),
	PersistentChatRoomsEnabled(Boolean(),							ESettingOwner.User),
	GroupChatEnabled(Boolean(),										ESettingOwner.User),

	/***
	 * CUSTOM POST AUTH
	 */
	CustomPostAuthBaseURL(String(),									ESettingOwner.User),
	CustomPostAuthPathToPOST(String(),								ESettingOwner.User),
	CustomPostAuthCatchThisPath(String(),							ESettingOwner.User),

	RogersPortalApiBaseURL(String(),								ESettingOwner.User),
	RogersPortalApi911(String(),									ESettingOwner.User),
	RogersPortalApiActiveRule(String(),								ESettingOwner.User),
	NabSyncAppStatUrl(String(),										ESettingOwner.User),
	NabSyncServerUrl(String(),										ESettingOwner.User),

	/***
		MARKET LICENSE OPTIONS
	*/
	ShowBalloonOnIdlePhoneScreen(Boolean(),							ESettingOwner.Application),
	/**
	 * Declared as EncryptedString() in the MARKET LICENSE group. The other billing entries are an
	 * EnumMap and a Boolean().
	 */
	BillingPurchasedItems(EncryptedString(), ESettingOwner.User),
	/**
	 * The EnumMap key is the nested enum BillingNotification.EBillingNotificationType, with a
	 * Boolean() per notification type. The owner argument is on the continuation line.
	 */
	BillingSuppressedNotifications(EnumMap(BillingNotification.EBillingNotificationType.class, Boolean()),
			ESettingOwner.User),
	BillingWasSubscribed(Boolean(),									ESettingOwner.User),

	/***
		NAT TRAVERSAL STRATEGY (DEBUG)
	*/
	NatTravStrategyApp(EnumMap(ENatTravStrategyElem.class, Boolean()),				ESettingOwner.User),
	NatTravStrategyServer(EnumMap(ENatTravStrategyElem.class, Boolean()),			ESettingOwner.User),
	NatTravStrategyCustom(EnumMap(ENatTravStrategyElem.class, Boolean()),			ESettingOwner.User),
	NatTravStrategyTsm(EnumMap(ENatTravStrategyElem.class, Boolean()),				ESettingOwner.User),

	/***
		RATING
	***/
	AppVersionRated(String(),										ESettingOwner.User),
	AppRatingCallCounter(Integer(),									ESettingOwner.User),

	/***
		VISIBILITIES/ OTHER
	***/
	GuiVisibilities(VisibilitiesMap(),								ESettingOwner.User),

	// supported flag for application/user group meta data
	SettingsMetaData(AnnotatedClass(SettingsMetaData.class),		ESettingOwner.Application),

	/***
	 * CPC_GUI
	 */
	@Deprecated
	PrimaryAccountNickname(String(),								ESettingOwner.User),
	/**
	 * The primary SIP account is held as an Integer(). The deprecated PrimaryAccountNickname just
	 * above is a String().
	 */
	PrimarySipAccountId(Integer(),									ESettingOwner.User),
	RcsAccountNickname(String(),									ESettingOwner.User),
	/**
	 * Account0 through Account25 give 26 Account() slots. Because keys are constant names, an
	 * index can be turned into a constant through getValue: getValue("Account" + 3) returns
	 * Account3, while getValue("Account" + 26) returns null because no such constant exists.
	 */
	Account0(Account(),												ESettingOwner.User),
	Account1(Account(),												ESettingOwner.User),
	Account2(Account(),												ESettingOwner.User),
	Account3(Account(),												ESettingOwner.User),
	Account4(Account(),												ESettingOwner.User),
	Account5(Account(),												ESettingOwner.User),
	Account6(Account(),												ESettingOwner.User),
	Account7(Account(),												ESettingOwner.User),
	Account8(Account(),												ESettingOwner.User),
	Account9(Account(),												ESettingOwner.User),
	Account10(Account(),											ESettingOwner.User),
	Account11(Account(),											ESettingOwner.User),
	Account12(Account(),											ESettingOwner.User),
	Account13(Account(),											ESettingOwner.User),
	Account14(Account(),											ESettingOwner.User),
	Account15(Account(),											ESettingOwner.User),
	Account16(Account(),											ESettingOwner.User),
	Account17(Account(),											ESettingOwner.User),
	Account18(Account(),											ESettingOwner.User),
	Account19(Account(),											ESettingOwner.User),
	Account20(Account(),											ESettingOwner.User),
	Account21(Account(),											ESettingOwner.User),
	Account22(Account(),											ESettingOwner.User),
	Account23(Account(),											ESettingOwner.User),
	Account24(Account(),											ESettingOwner.User),
	Account25(Account(),											ESettingOwner.User),
	/**
	 * Templates are an Array of AccountTemplate() values, a type distinct from the Account() type
	 * of the numbered slots.
	 */
	AccountTemplates(Array(AccountTemplate()),						ESettingOwner.User),
	AudioFixFeature(Boolean(),										ESettingOwner.User),
	EmergencyNumbers(Array(String()),								ESettingOwner.User),
	EmergencyButtonEnabled(Boolean(),								ESettingOwner.User),
	EmergencyButtonNumber(String(),									ESettingOwner.User),
	EmergencyButtonUrl(String(),									ESettingOwner.User),
	AppCenterPublicId(String(),										ESettingOwner.User),
	ProvisioningUsernameUrl(String(),								ESettingOwner.User),
	ProvisioningPasswordUrl(String(),								ESettingOwner.User),
	ProvisioningRegisterUrl(String(),								ESettingOwner.User),
	/**
	 * Each element pairs a String() key with an Xml() value.
	 */
	CustomGuiViews(Array(KeyValuePair(String(), Xml())),			ESettingOwner.User),
	CustomWebTabs(Array(AnnotatedClass(CustomWebTab.class)),		ESettingOwner.User),
	PublicKey(EncryptedString(),									ESettingOwner.User),
	DisableNativeKeyboardOnDialpad(Boolean(),						ESettingOwner.User),
	HtmlEula(Boolean(),												ESettingOwner.User),
	CcsOnboardingCookies(String(),									ESettingOwner.User),
	OnboardingInProgress(Boolean(),									ESettingOwner.Application),
	RegisterOnboardingComplete(Boolean(),							ESettingOwner.Application),
	ShowProvisErrorMessageOnOnboarding(Boolean(),					ESettingOwner.Application),
	DisableEditMenuOnDialpad(Boolean(),								ESettingOwner.User),
	HideInitialCursorOnDialpad(Boolean(),							ESettingOwner.User),
	ShowLogOutOnSettingsAndSystemMenu(Boolean(),					ESettingOwner.User),
	ShowProvisioningLoginOptionsDialog(Boolean(),					ESettingOwner.User),
	/**
	 * AboutUrl0 to AboutUrl2 are three String() slots. getValue("AboutUrl" + 3) returns null.
	 */
	AboutUrl0(String(),												ESettingOwner.User),
	AboutUrl1(String(),												ESettingOwner.User),
	AboutUrl2(String(),												ESettingOwner.User),
	UpdateEmergencyAddressUrl(String(),								ESettingOwner.User),

	//when set to false doesnt check device type
	CheckDeviceType(Boolean(),										ESettingOwner.User),

	WebUrl(String(),												ESettingOwner.User),
	WebName(String(),												ESettingOwner.User),
	ShowDlgOnceAfterProvLoggedin(Boolean(),							ESettingOwner.Application),
	ShowDlgPopUp(Boolean(),											ESettingOwner.User),

	/***
	 * 	CALL URL SCHEME SETTINGS
	 */
	CallBackUrl(String(),											ESettingOwner.User),
	CallBackServiceId(String(),										ESettingOwner.User),
	CallBackLocalNumber(String(),									ESettingOwner.User),
	CallBackUserId(String(),										ESettingOwner.User),
	CallBackPassword(String(),										ESettingOwner.User),
	ShowUrlHandlerOptions(Boolean(),								ESettingOwner.User),
	ShowPreferenceAutoRecordCallWarning(Boolean(),					ESettingOwner.User),
	CallParkExtension(String(),										ESettingOwner.User),
	CallParkLocation(String(),										ESettingOwner.User),
	CallParkMode(Integer(),											ESettingOwner.User),

	/***
	 * 	MIGRATION ACTIVITY SETTINGS
	 */
	@Deprecated
	ImportDecision(Enum(EImportDecision.class),ESettingOwner.User),
	/**
	 * Deprecated like ImportDecision above it, and written with the owner on the same line as the
	 * type.
	 */
	@Deprecated
	ImportCompleted(Boolean(),ESettingOwner.User),

	GpsSipHeaderName(String(),										ESettingOwner.User),
	OneToOneIntercomEnabled(Boolean(),								ESettingOwner.User),
	GroupIntercomEnabled(Boolean(),									ESettingOwner.User),
	IntercomDirectServiceCode(String(),								ESettingOwner.User),
	/**
	 * Despite the word Map in the name, IntercomIndexMap and IntercomGroupIndexMap are declared as
	 * Array(String()), not as EnumMap or KeyValuePair shapes.
	 */
	IntercomIndexMap(Array(String()),								ESettingOwner.User),
	IntercomGroupIndexMap(Array(String()),							ESettingOwner.User),

	/***
	 * BriaX
	 */
	ColorBrandDefault(String(),										ESettingOwner.User),
	/**
	 * Every Color entry in this group is String(). No colour format is checked in this enum.
	 */
	ColorBrandTint(String(),										ESettingOwner.User),
	ColorSelection(String(),										ESettingOwner.User),
	ColorTabBar(String(),											ESettingOwner.User),
	ColorTabBarSelection(String(),									ESettingOwner.User),
	ColorNavBar(String(),											ESettingOwner.User),
	ColorCallNavBar(String(),										ESettingOwner.User),
	ColorAuxNavBar(String(),										ESettingOwner.User),
	ColorSearchBar(String(),										ESettingOwner.User),
	ColorSegControl(String(),										ESettingOwner.User),
	ColorTabNormal(String(),										ESettingOwner.User),
	ColorTabSelected(String(),										ESettingOwner.User),
	ColorPhoneCall(String(),										ESettingOwner.User),
	ColorPhoneNumberBackground(String(),							ESettingOwner.User),
	ColorPhoneNumberText(String(),									ESettingOwner.User),
	ColorPhoneBackground(String(),									ESettingOwner.User),
	ColorPhoneBackgroundExt(String(),								ESettingOwner.User),
	ColorPhoneBackgroundDividers(String(),							ESettingOwner.User),
	ColorPhoneText(String(),										ESettingOwner.User),
	ColorPhoneSelection(String(),									ESettingOwner.User),
	ColorCallKeypadBackground(String(),								ESettingOwner.User),
	ColorCallText(String(),											ESettingOwner.User),
	ColorCallBackground(String(),									ESettingOwner.User),
	ColorAboutText(String(),										ESettingOwner.User),
	ColorCallSelection(String(),									ESettingOwner.User),
	ColorTabIcon(String(),											ESettingOwner.User),
	ColorFilterIcon(String(),										ESettingOwner.User),
	ColorBlack(String(),											ESettingOwner.User),
	ColorLtGray(String(),											ESettingOwner.User),
	/**
	 * As with every key, the lookup name is the constant spelled exactly as declared, here
	 * "ColorDkGary".
	 */
	ColorDkGary(String(),											ESettingOwner.User),
	ColorWhite(String(),											ESettingOwner.User),
	ColorTransparent(String(),										ESettingOwner.User),
	ColorHangup(String(),											ESettingOwner.User),
	UseRawLogoImages(Boolean(),										ESettingOwner.User),
	/**
	 * The only Application-owned entry in the BriaX group.
	 */
	FeatureRecolorNavigationBar(Boolean(),							ESettingOwner.Application),

	/**
	* 	BRIA LDAP & NabSync
	 */
	DisplayName(String(),											ESettingOwner.User),
	FirstName(String(),												ESettingOwner.User),
	LastName(String(),												ESettingOwner.User),
	Softphone(String(),												ESettingOwner.User),
	JobTitle(String(),												ESettingOwner.User),
	Department(String(),											ESettingOwner.User),
	City(String(),													ESettingOwner.User),
	WorkPhone(String(),												ESettingOwner.User),
	OfficePhone(String(),											ESettingOwner.User),
	HomePhone(String(),												ESettingOwner.User),
	MobilePhone(String(),											ESettingOwner.User),
	Email(String(),													ESettingOwner.User),
	Jabber(String(),												ESettingOwner.User),

	/***
	 * 	BUSY LAMP FIELD
	 */
	BlfAllowFeature(Boolean(),										ESettingOwner.User),
	/**
	 * The maximum is an Integer(), and the monitored lines are an Array(String()). Nothing here
	 * ties the array's length to the maximum. The SCA group below follows the same pattern.
	 */
	BlfMaxNumberOfMonitoredLines(Integer(),							ESettingOwner.User),
	BlfMonitoredLines(Array(String()),								ESettingOwner.User),
	BlfAllowNormalBargeIn(Boolean(),								ESettingOwner.User),
	BlfAllowWhisperBargeIn(Boolean(),								ESettingOwner.User),
	BlfAllowListenBargeIn(Boolean(),								ESettingOwner.User),
	BlfAllowSilentAlert(Boolean(),									ESettingOwner.User),

	/***
	 * 	SHARED CALL APPEARANCE (SCA)
	 */
	ScaAllowFeature(Boolean(),										ESettingOwner.User),
	ScaMaxNumberOfMonitoredLines(Integer(),							ESettingOwner.User),
	ScaMonitoredLines(Array(String()),								ESettingOwner.User),
	ScaHoldUri(String(),											ESettingOwner.User),

	/**
	 * This entry and the four after it are deprecated. All of them still resolve by name and keep
	 * their User owner.
	 */
	@Deprecated
	BriaXUserType(Enum(EBriaXUserType.class),ESettingOwner.User),
	@Deprecated
	SettingsExportEnabled(Boolean(),ESettingOwner.User),
	@Deprecated
	SettingsImportEnabled(Boolean(),ESettingOwner.User),
	@Deprecated
	HttpsPubKey1(String(),ESettingOwner.User),
	@Deprecated
	NumOfHttpsPubKey(Integer(),ESettingOwner.User),

	/**
	 * FLAGS
	 */
	@Deprecated
	DoNotDisturbDialogShow(Boolean(),ESettingOwner.User),
	/**
	 * Not deprecated, unlike DoNotDisturbDialogShow on the line above.
	 */
	WiFiWarningDialogShow(Boolean(),ESettingOwner.User),

	DtmfTransferSequence(String(), ESettingOwner.User),

	/* What's new window */
	WhatsNewFeature(Boolean(),	ESettingOwner.Application),

	WhatsNewRevision(String(), ESettingOwner.Application),

	/* Logout when charging */
	LogoutWhenCharging(Boolean(), ESettingOwner.Application),

	LogoutWhenChargingTimeInterval(Integer(), ESettingOwner.Application),

	//ACCOUNT BALANCE
	FeatureAccountBalance(Boolean(),								ESettingOwner.Application),
	/**
	 * Owned by User, while FeatureAccountBalance before it and AccountBalanceTimeInterval after it
	 * are owned by Application.
	 */
	AccountBalancePresentation(Boolean(),							ESettingOwner.User),
	AccountBalanceTimeInterval(Integer(),							ESettingOwner.Application),

	FeatureApplicationRaterPrompt(Boolean(),						ESettingOwner.Application),

	/**
	 * Each pinning pair is a Boolean() switch plus an Array(String()) key list, both owned by
	 * Application. The provisioning pair below has the same shape.
	 */
	PushStrictSslCertPinning(Boolean(),								ESettingOwner.Application),
	PushSslPublicKeys(Array(String()),								ESettingOwner.Application),

	ProvisioningStrictSslCertPinning(Boolean(),						ESettingOwner.Application),
	ProvisioningSslPublicKeys(Array(String()),						ESettingOwner.Application),

	/**
	 * All call-blocking switches are owned by Application. CallBlockingList, the Array of
	 * CallBlockingItem below, is owned by User.
	 */
	CallBlockingFeature(Boolean(),									ESettingOwner.Application),
	CallBlockingUnknownEnabled(Boolean(),							ESettingOwner.Application),
	CallBlockingNoName(Boolean(),									ESettingOwner.Application),
	ShowCallBlock(Boolean(),										ESettingOwner.Application),
	SupportsCallBlockUserEntries(Boolean(),							ESettingOwner.Application),
	CallBlockingList(Array(AnnotatedClass(CallBlockingItem.class)), ESettingOwner.User),

	/* Push to talk */
	PushToTalkEnabled(Boolean(),									ESettingOwner.User),
	/**
	 * The operation mode is a plain Integer(). What each number selects is not defined here.
	 */
	PttOperationMode(Integer(),										ESettingOwner.User),
	PushToTalkOnly(Boolean(),										ESettingOwner.User),
	PushToTalkChannelsEnabled(Boolean(),							ESettingOwner.User),
	PushToTalkOneToOneEnabled(Boolean(),							ESettingOwner.User),
	PttChannels(Array(String()),									ESettingOwner.User),
	PttUnicastPort(Integer(),										ESettingOwner.User),
	/**
	 * Array(AnnotatedClass(PttUnicastIpRange.class)) describes a list whose element shape comes
	 * from that class. The owner is on the continuation line.
	 */
	PttUnicastIpRanges(Array(AnnotatedClass(PttUnicastIpRange.class)),
																	ESettingOwner.User),
	PttAuthServiceAddress(String(),									ESettingOwner.User),
	PttAuthServiceApiKey(String(),									ESettingOwner.User),
	PttConfServiceAddress(String(),									ESettingOwner.User),
	PttMuteAllowed(Boolean(),										ESettingOwner.User),
	PttPinnedChannels(Array(String()),								ESettingOwner.User),
	PttEnabledChannels(Array(String()),								ESettingOwner.User),
	PttDefaultChannel(String(),										ESettingOwner.User),
	PttSessionTimeout(Integer(),									ESettingOwner.User),
	PttCallHeadsAllowed(Boolean(),									ESettingOwner.User),
	/**
	 * Long(), so it has a 64-bit range, unlike PttSessionTimeout and the other Integer() timing
	 * values in this group.
	 */
	PttMuteUntil(Long(),											ESettingOwner.User),
	/**
	 * Enum(EPhoneAudioOutput.class) uses the phone package's audio output enum as the value shape.
	 */
	PttDefaultAudioDevice(Enum(EPhoneAudioOutput.class),			ESettingOwner.User),
	PttKeepAlive(Boolean(),											ESettingOwner.User),
	PttMediaInactivityIntervalSeconds(Integer(),					ESettingOwner.User),
	PttSignallingDscp(Integer(),									ESettingOwner.User),
	PttMediaDscp(Integer(),											ESettingOwner.User),
	PttAinaImplementation(Integer(),								ESettingOwner.User),

	/* Auto update */
	AutoUpdateEnabled(Boolean(),									ESettingOwner.Application),
	/**
	 * The auto-update group is owned by Application throughout.
	 */
	AutoUpdateServerUrl(String(),									ESettingOwner.Application),
	AutoUpdateInitialTime(Integer(),								ESettingOwner.Application),
	AutoUpdateHashCheck(Boolean(),									ESettingOwner.Application),

	/* Device restriction */
	DeviceVendorAllowList(Array(String()),							ESettingOwner.User),
	/**
	 * Allow and forbid lists for vendors and models are four separate Array(String()) keys. The
	 * enum does not define which wins if a value appears in both.
	 */
	DeviceVendorForbidList(Array(String()),							ESettingOwner.User),
	DeviceModelAllowList(Array(String()),							ESettingOwner.User),
	DeviceModelForbidList(Array(String()),							ESettingOwner.User),
	DeviceRestrictionWarningOnly(Boolean(),							ESettingOwner.User),

	//BRIA API
	BriaApiEnabled(Boolean(),										ESettingOwner.User),
	/**
	 * The constant has the same name as the imported ApiAccessControl type. In
	 * Enum(ApiAccessControl.class), the class literal takes the type, so the two do not clash.
	 */
	ApiAccessControl(Enum(ApiAccessControl.class),					ESettingOwner.User),
	/**
	 * LocalWebSocketApiUserList and ProvisionedWebSocketApiUserList share the same element shape,
	 * an AnnotatedClass of WebSocketApiUser, and differ only by key.
	 */
	LocalWebSocketApiUserList(Array(AnnotatedClass(WebSocketApiUser.class)),
																	ESettingOwner.User),
	ProvisionedWebSocketApiUserList(Array(AnnotatedClass(WebSocketApiUser.class)),
																	ESettingOwner.User),
	AllowOnlyWhitelistedUsers(Boolean(),							ESettingOwner.User),
	/**
	 * The listen port is an Integer() with no range set in this enum.
	 */
	BriaApiListenPort(Integer(),									ESettingOwner.User),

	DisableCallMediaInputWhenFaceDownEnabled(Boolean(),				ESettingOwner.User),

	/* Star codes */
	StarCodes(Array(AnnotatedClass(StarCodes.class)), ESettingOwner.Application),

	StrettoNotificationServiceEnabled(Boolean(), ESettingOwner.User),

	/**
	 * SnsType is an Enum(ESnsType.class). The other Sns entries are String().
	 */
	SnsType(Enum(ESnsType.class), ESettingOwner.User),

	SnsGroup(String(), ESettingOwner.User),

	SnsWebSocketUrl(String(), ESettingOwner.User),

	SnsPostUrl(String(), ESettingOwner.User),

	/**
	 * As the last constant, this entry ends without a comma, and the semicolon below closes the
	 * constant list. A new constant added after it needs a comma here first.
	 */
	FlipToSilence(Boolean(), ESettingOwner.Application)

	;

	/***
	 * VALUES & GETTERS GO HERE.
	 */

	private static final String TAG = "ESetting";

	/**
	 * Returned by getSettingsVersion. The value is a compile-time constant and is the same for
	 * every constant.
	 */
	private static final int sSettingsVersion = 5;

	/**
	 * Filled once by the static block below and only read afterwards, by getValue.
	 */
	private static final Map<String, ESetting> sValues;

	static {
        // An enum's static initializer runs after all constants are built, so values() here
        // already holds every constant. Each call to values() returns a new array.
        final ESetting[] values = ESetting.values();
        // The map is given an initial capacity equal to the number of constants.
        sValues = new HashMap<String, ESetting>(values.length);

        // Keys come from name(), and enum constant names are unique, so no put replaces an earlier
        // entry.
        for (ESetting v: values) {
        	sValues.put(v.name(), v);
        }
    }

    /**
     * Looks up the exact, case-sensitive constant name: getValue("VideoEnabled") returns
     * VideoEnabled, while getValue("videoenabled"), an unknown name or null all return null.
     * Callers must therefore handle null.
     */
    public static ESetting getValue(String v) {
        return sValues.get(v);
    }

    /**
     * Enum constructors are implicitly private and run during class initialization. They cannot
     * read sValues, because Java forbids an enum constructor from referring to a static field that
     * is not a constant.
     */
    ESetting(SettingType type, ESettingOwner owner) {
    	mType = type;
    	mOwner = owner;
    }

    public SettingType getType() {
    	return mType;
    }

    /**
     * Returns name(), the identifier as declared. So getValue(s.getName()) returns s for every
     * constant s, and renaming a constant makes getValue return null for the old name.
     */
    public String getName() {
    	return name();
    }

    public ESettingOwner getOwner() {
    	return mOwner;
    }

    /**
     * @return Get the version of settings enum.
     */
    public static int getSettingsVersion() {
		// A static method, so it needs no constant and returns the same number whichever constant
		// is in use.
		return sSettingsVersion;
	}

    /**
     * Set only by the constructor. This enum has no setter, so each constant's type stays as
     * declared.
     */
    private SettingType mType;
    /**
     * Set only by the constructor alongside mType, and read through getOwner.
     */
    private ESettingOwner mOwner;
}
