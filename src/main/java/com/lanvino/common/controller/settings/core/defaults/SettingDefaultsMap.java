/*
 * Holds fixed default values for global settings and for per-account settings, plus lists of
 * settings marked as always forced, all built once in the static initializer when the class loads.
 * Lookups go by enum key through the static get and contains overloads. Many defaults are null, so
 * get alone cannot tell a null default from a key that was never given one; contains is the way to
 * check whether a default exists. The class never changes the maps after loading, but the forced
 * lists are handed out as the same instances it holds.
 */
package com.lanvino.common.controller.settings.core.defaults;

import com.lanvino.common.controller.migrate.EImportDecision;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EBriaXUserType;
import com.lanvino.common.controller.settings.branding.EPushNagState;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Provides map of default values for settings and account settings,
 * and the lists of settings that are always forced.
 */
public class SettingDefaultsMap {

	/**
	 * Keyed by ESetting; values are of mixed boxed types (String, Integer, Boolean, Long or enum
	 * constants) or null, so a caller must cast to the exact type stored for that key.
	 */
	static private Map<ESetting,Object> mDefaults;
	static private Map<EAccountSetting,Object> mAccountDefaults;
	/**
	 * Order of insertion is kept, and ArrayList would accept the same key twice.
	 */
	static private List<ESetting> mAlwaysForcedSettings;
	static private List<EAccountSetting> mAlwaysForcedAccountSettings;
	
	static {
		// EnumMap accepts null values, which several entries below rely on, but throws
		// NullPointerException for a null key on put.
		mDefaults = new EnumMap<ESetting,Object>(ESetting.class);

		// Text settings default to the empty string, which is distinct from the null used by
		// entries such as ProvisioningStoredProfiles.
		mDefaults.put(ESetting.ProvisioningUsername,"");
		mDefaults.put(ESetting.StoredProvisioningUsername,"");
		mDefaults.put(ESetting.ProvisioningPassword,"");
		mDefaults.put(ESetting.StoredProvisioningPassword,"");
		mDefaults.put(ESetting.ProvisioningRefreshUrl,"");
		// Int literals box to Integer, so this default is Integer 0; reading it as a Long would
		// throw ClassCastException.
		mDefaults.put(ESetting.ProvisioningLoginExpiration,0);
		// Storing null still creates the key, so contains returns true for this setting while get
		// returns null.
		mDefaults.put(ESetting.ProvisioningStoredProfiles, null);
		mDefaults.put(ESetting.ProvisioningState, EProvisioningState.LoggedOut);
		mDefaults.put(ESetting.ProvisioningRefreshTime, 0);
		mDefaults.put(ESetting.ProvisioningLastSuccessRequest, null);
		mDefaults.put(ESetting.ProvisioningLastFailRequest, null);
		mDefaults.put(ESetting.ActivationCode, "");
		mDefaults.put(ESetting.VQmonFeedbackPostUrl, "");
		mDefaults.put(ESetting.VQmonFeedbackUsername, "");
		mDefaults.put(ESetting.VQmonFeedbackPassword, "");

		mDefaults.put(ESetting.ItspServerUsername, "");
		mDefaults.put(ESetting.ItspServerPassword, "");
		mDefaults.put(ESetting.SipCustomHeaders, null);

		mDefaults.put(ESetting.LastPresenceWasDnd, false);
		mDefaults.put(ESetting.LastSsmMessageId, 0);

		mDefaults.put(ESetting.MarketLicenseFailures, 0);
		mDefaults.put(ESetting.MarketLicenseFailuresTreshold, 3);
		mDefaults.put(ESetting.MarketLicenseFailuresRecheckInterval, 3600);

		mDefaults.put(ESetting.EulaAccepted, false);
		mDefaults.put(ESetting.BroadWorksMissedCallsIdMap, null);

		mDefaults.put(ESetting.BillingPurchasedItems, "");
		mDefaults.put(ESetting.BillingSuppressedNotifications, null);
		mDefaults.put(ESetting.BillingWasSubscribed, false);
		
		mDefaults.put(ESetting.SettingsMetaData, null);

		mDefaults.put(ESetting.PrimaryAccountNickname, "");
		// A -1 default here matches the -1 default of EAccountSetting.Id below.
		mDefaults.put(ESetting.PrimarySipAccountId, -1);
		mDefaults.put(ESetting.RcsAccountNickname, "");

		// Each of the 26 slots Account0 through Account25 gets a null default, so contains is true
		// for each of them and get returns null.
		mDefaults.put(ESetting.Account0, null);
		mDefaults.put(ESetting.Account1, null);
		mDefaults.put(ESetting.Account2, null);
		mDefaults.put(ESetting.Account3, null);
		mDefaults.put(ESetting.Account4, null);
		mDefaults.put(ESetting.Account5, null);
		mDefaults.put(ESetting.Account6, null);
		mDefaults.put(ESetting.Account7, null);
		mDefaults.put(ESetting.Account8, null);
		mDefaults.put(ESetting.Account9, null);
		mDefaults.put(ESetting.Account10, null);
		mDefaults.put(ESetting.Account11, null);
		mDefaults.put(ESetting.Account12, null);
		mDefaults.put(ESetting.Account13, null);
		mDefaults.put(ESetting.Account14, null);
		mDefaults.put(ESetting.Account15, null);
		mDefaults.put(ESetting.Account16, null);
		mDefaults.put(ESetting.Account17, null);
		mDefaults.put(ESetting.Account18, null);
		mDefaults.put(ESetting.Account19, null);
		mDefaults.put(ESetting.Account20, null);
		mDefaults.put(ESetting.Account21, null);
		mDefaults.put(ESetting.Account22, null);
		mDefaults.put(ESetting.Account23, null);
		mDefaults.put(ESetting.Account24, null);
		mDefaults.put(ESetting.Account25, null);

		mDefaults.put(ESetting.CustomGuiViews, null);

		mDefaults.put(ESetting.CcsOnboardingCookies, "");
		mDefaults.put(ESetting.OnboardingInProgress, false);

		mDefaults.put(ESetting.ShowDlgPopUp, true);
		mDefaults.put(ESetting.CallParkExtension,"");
		mDefaults.put(ESetting.CallParkLocation,"");
		mDefaults.put(ESetting.CallParkMode, 0);

		mDefaults.put(ESetting.ImportDecision, EImportDecision.UNDECIDED);
		mDefaults.put(ESetting.ImportCompleted, false);

		// Colors are kept as strings of eight hex digits with the alpha pair first;
		// ColorTransparent has alpha 00.
		mDefaults.put(ESetting.ColorBlack,"#FF000000");
		mDefaults.put(ESetting.ColorLtGray,"#FFCCCCCC");
		mDefaults.put(ESetting.ColorDkGary,"#FF808080");
		mDefaults.put(ESetting.ColorWhite,"#FFFFFFFF");
		mDefaults.put(ESetting.ColorTransparent,"#00000000");
		mDefaults.put(ESetting.ColorHangup,"#80FF0000");

		mDefaults.put(ESetting.WhatsNewRevision,"");
		mDefaults.put(ESetting.AppVersionRated,"");
		mDefaults.put(ESetting.AppRatingCallCounter,0);

		mDefaults.put(ESetting.BriaXUserType, EBriaXUserType.None);
		mDefaults.put(ESetting.PushNagState, EPushNagState.PendingNextLaunch);
		// Long.MAX_VALUE boxes to Long, unlike the Integer values most numeric entries get from
		// int literals.
		mDefaults.put(ESetting.PushNagLaterTime, Long.MAX_VALUE);

		mDefaults.put(ESetting.PushToTalkEnabled,false);
		mDefaults.put(ESetting.PushToTalkOnly,false);
		mDefaults.put(ESetting.PushToTalkChannelsEnabled,true);
		mDefaults.put(ESetting.PushToTalkOneToOneEnabled,true);
		mDefaults.put(ESetting.PttKeepAlive,true);
		mDefaults.put(ESetting.PttMediaInactivityIntervalSeconds,0);
		mDefaults.put(ESetting.PttMuteAllowed,true);
		mDefaults.put(ESetting.PttCallHeadsAllowed,true);
		mDefaults.put(ESetting.PttSessionTimeout,15);
		mDefaults.put(ESetting.PttAinaImplementation,0);
		mDefaults.put(ESetting.PttSignallingDscp,26);
		mDefaults.put(ESetting.PttMediaDscp,46);

		mDefaults.put(ESetting.EmergencyButtonEnabled,false);
		mDefaults.put(ESetting.EmergencyButtonNumber,"");
		mDefaults.put(ESetting.EmergencyButtonUrl,"");

		mDefaults.put(ESetting.LocationServicesNeverShow,false);
		mDefaults.put(ESetting.SnsPostUrl, "");

		//Account settings
		mAccountDefaults = new EnumMap<EAccountSetting,Object>(EAccountSetting.class);
		// Per-account defaults live in their own EnumMap, and the get and contains overloads
		// choose this map or mDefaults by the argument's static type.
		mAccountDefaults.put(EAccountSetting.Id, -1);
		mAccountDefaults.put(EAccountSetting.AccountName,"");
		mAccountDefaults.put(EAccountSetting.EnabledBefore,false);
		mAccountDefaults.put(EAccountSetting.TemplateId,"");
		mAccountDefaults.put(EAccountSetting.SeenRegistered, false);
		mAccountDefaults.put(EAccountSetting.Hardwired, false);
		mAccountDefaults.put(EAccountSetting.PushAccountCreated, false);
		mAccountDefaults.put(EAccountSetting.IsPushRegistrationFailure, false);
		mAccountDefaults.put(EAccountSetting.IsPushActive, false);
		mAccountDefaults.put(EAccountSetting.PushAccountUUID,"");
		mAccountDefaults.put(EAccountSetting.ServingClusterUrl,"");
		mAccountDefaults.put(EAccountSetting.AlsoSendInband,false);
		mAccountDefaults.put(EAccountSetting.CapabilityList, null);
		mAccountDefaults.put(EAccountSetting.HandOffNumber, "");
		mAccountDefaults.put(EAccountSetting.HandOffMethod, "");
		mAccountDefaults.put(EAccountSetting.CertPublicKeysRequired,null);
		mAccountDefaults.put(EAccountSetting.CertPublicKeysAccepted,null);
		mAccountDefaults.put(EAccountSetting.GenbandMobileDnProvisioned,false);
		mAccountDefaults.put(EAccountSetting.CallNumberDisplayBlocking,false);
		mAccountDefaults.put(EAccountSetting.BwEnterpriseCall,false);

		mAccountDefaults.put(EAccountSetting.BwXsp,"");
		mAccountDefaults.put(EAccountSetting.BwUserName,"");
		mAccountDefaults.put(EAccountSetting.BwPassword,"");

		mAccountDefaults.put(EAccountSetting.IMEISecurityCode,"");
		mAccountDefaults.put(EAccountSetting.MwiWaitingMsg,"");
		// The null default here belongs to a key that is also put in the always-forced account
		// list below.
		mAccountDefaults.put(EAccountSetting.RegistrationState,null);
		mAccountDefaults.put(EAccountSetting.MTLSClientPrivateKeyPEM, "");
		mAccountDefaults.put(EAccountSetting.MTLSClientCertificatePEM, "");

		//Always forced settings
		mAlwaysForcedSettings = new ArrayList<ESetting>();
		// This list holds only keys, not values; its order follows the add calls.
		mAlwaysForcedSettings.add(ESetting.GuiVisibilities);
		mAlwaysForcedSettings.add(ESetting.PushNagState);
		mAlwaysForcedSettings.add(ESetting.ProvisioningRefreshTime);

		// Account keys get their own list, returned by getAlwaysForcedAccountSettings.
		mAlwaysForcedAccountSettings = new ArrayList<EAccountSetting>();
		mAlwaysForcedAccountSettings.add(EAccountSetting.RegistrationState);
		// WhatsNewFeature is an ESetting, so it is added to the global forced list even though it
		// comes after the account list is built.
		mAlwaysForcedSettings.add(ESetting.WhatsNewFeature);
	}
	
	/**
	 * Returns null both for a key mapped to null and for a key never put; EnumMap also returns
	 * null for a null key instead of throwing.
	 */
	public static Object get(ESetting aKey) {
		return mDefaults.get(aKey);
	}

	/**
	 * Use this to tell a stored null default apart from a key with no default at all.
	 */
	public static boolean contains(ESetting aKey) {
		return mDefaults.containsKey(aKey);
	}

	/**
	 * Which overload runs depends on the static type of the argument, not on its runtime value.
	 */
	public static Object get(EAccountSetting aKey) {
		return mAccountDefaults.get(aKey);
	}

	public static boolean contains(EAccountSetting aKey) {
		return mAccountDefaults.containsKey(aKey);
	}
	
	/**
	 * Returns the held list itself, not a copy, so anything a caller adds or removes is seen by
	 * every later caller.
	 */
	public static List<ESetting> getAlwaysForcedSettings() {
		return mAlwaysForcedSettings;
	}
	
	/**
	 * Also returns the held list itself, so changes by a caller persist for all callers.
	 */
	public static List<EAccountSetting> getAlwaysForcedAccountSettings() {
		return mAlwaysForcedAccountSettings;
	}
}
