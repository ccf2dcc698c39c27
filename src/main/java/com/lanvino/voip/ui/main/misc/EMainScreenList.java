/*
 * Lists every screen the main activity can show and implements IScreenEnum, so for any entry it
 * can be looked up which AbstractScreen subclass to create, which EScreenSet the entry belongs to
 * and which entry sits above it. The parent links form chains that end in null. For example,
 * SINGLE_COLOR_PICKER leads to COLOR_PICKER, then PREFERENCES, then SETTINGS, then null. Several
 * entries share one screen class, so the entry, not the class, is what a caller navigates to.
 * Parents can be changed through setParent. Each enum constant exists once, so such a change is
 * seen by every later lookup.
 */
package com.lanvino.voip.ui.main.misc;

import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.voip.ui.call.VoiceMailScreen;
import com.lanvino.voip.ui.call.vccs.PinEntryScreen;
import com.lanvino.voip.ui.main.applicationrater.ApplicationRaterScreen;
import com.lanvino.voip.ui.main.calllog.details.CallLogDetailsScreen;
import com.lanvino.voip.ui.main.calllog.master.CallLogListScreen;
import com.lanvino.voip.ui.main.calllog.master.broadworks.BroadWorksCallLogListScreen;
import com.lanvino.voip.ui.main.calllog.master.genband.GenbandCallLogListScreen;
import com.lanvino.voip.ui.main.contacts.AddXmppBuddyScreen;
import com.lanvino.voip.ui.main.contacts.BuddyRequestActionScreen;
import com.lanvino.voip.ui.main.contacts.ChooseNumberOfBuddyScreen;
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen;
import com.lanvino.voip.ui.main.contacts.ContactEditScreen;
import com.lanvino.voip.ui.main.contacts.FavoriteTabScreen;
import com.lanvino.voip.ui.main.contacts.PhoneNumberActionsScreen;
import com.lanvino.voip.ui.main.contacts.XmppBuddyDisplayScreen;
import com.lanvino.voip.ui.main.contacts.genband.FriendEditScreen;
import com.lanvino.voip.ui.main.contacts.genband.GenbandBuddyRequestActionScreen;
import com.lanvino.voip.ui.main.contacts.genband.GenbandCallModeScreen;
import com.lanvino.voip.ui.main.contacts.genband.GenbandDialerScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.BroadworksTabScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.BuddyTabScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.ContactRootScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.ContactTabScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.FriendDirectoryTabScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.FriendTabScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.LdapTabScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.PttTabScreen;
import com.lanvino.voip.ui.main.contacts.tabscreen.TeamsTabScreen;
import com.lanvino.voip.ui.main.coordinator.PhoneCoordinatorScreen;
import com.lanvino.voip.ui.main.coordinator.PushToTalkCoordinatorScreen;
import com.lanvino.voip.ui.main.coordinator.TabletCoordinatorScreen;
import com.lanvino.voip.ui.main.dialer.DialerScreen;
import com.lanvino.voip.ui.main.dialer.LuckyMobileDialerScreen;
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartScreen;
import com.lanvino.voip.ui.main.dialer.starcodes.StarCodesScreen;
import com.lanvino.voip.ui.main.im.ConvScreen;
import com.lanvino.voip.ui.main.im.ConversationListScreen;
import com.lanvino.voip.ui.main.im.GenbandConvScreen;
import com.lanvino.voip.ui.main.im.PresenceChangeScreen;
import com.lanvino.voip.ui.main.im.chatroom.add.ChatRoomCreationScreen;
import com.lanvino.voip.ui.main.im.chatroom.details.ChatRoomDetailsScreen;
import com.lanvino.voip.ui.main.im.chatroom.edit.ChatRoomEditScreen;
import com.lanvino.voip.ui.main.im.chatroom.join.JoinRoomScreen;
import com.lanvino.voip.ui.main.im.chatroom.members.ChatRoomMembersScreen;
import com.lanvino.voip.ui.main.im.chatroom.notifications.ChatRoomNotificationsSettingsScreen;
import com.lanvino.voip.ui.main.im.filetransfer.FilePickerScreen;
import com.lanvino.voip.ui.main.im.filetransfer.GalleryScreen;
import com.lanvino.voip.ui.main.pttonly.PttOnlyChannelsScreen;
import com.lanvino.voip.ui.main.settings.SettingsScreen;
import com.lanvino.voip.ui.main.settings.about.AboutScreen;
import com.lanvino.voip.ui.main.settings.accountdetails.AccountDetailsScreen;
import com.lanvino.voip.ui.main.settings.accountlist.AccountListScreen;
import com.lanvino.voip.ui.main.settings.accountlist.AccountTemplateListScreen;
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen;
import com.lanvino.voip.ui.main.settings.bw.BwSettingsScreen;
import com.lanvino.voip.ui.main.settings.collaboration.CollabSettingsScreen;
import com.lanvino.voip.ui.main.settings.colorpicker.ColorPickerScreen;
import com.lanvino.voip.ui.main.settings.developer.DeveloperScreen;
import com.lanvino.voip.ui.main.settings.hda.MoreHdaScreen;
import com.lanvino.voip.ui.main.settings.developer.settings.DeveloperSettingsScreen;
import com.lanvino.voip.ui.main.settings.developer.settings2.SettingsViewerScreen;
import com.lanvino.voip.ui.main.settings.preferences.AdvancedSettingsScreen;
import com.lanvino.voip.ui.main.settings.preferences.PreferencesScreen;
import com.lanvino.voip.ui.main.settings.premium.PremiumFeaturesScreen;
import com.lanvino.voip.ui.main.settings.security.SecurityScreen;
import com.lanvino.voip.ui.main.settings.sendlog.SendLogScreen;
import com.lanvino.voip.ui.main.settings.singlecolorpicker.SingleColorPickerScreen;
import com.lanvino.voip.ui.main.settings.webview.SsmWebViewScreen;
import com.lanvino.voip.ui.main.settings.webview.WebViewScreen;
import com.lanvino.voip.ui.ptt.PttAudioDeviceChoiceScreen;
import com.lanvino.voip.ui.ptt.PttDebugScreen;
import com.lanvino.voip.ui.ptt.PttMuteChoicesScreen;
import com.lanvino.voip.ui.shared.pickers.BuddyPickerScreen;
import com.lanvino.voip.ui.shared.pickers.ChatRoomMembersPickerScreen;
import com.lanvino.voip.ui.shared.pickers.ContactPickerScreen;
import com.lanvino.voip.ui.shared.pickers.ContactPresenceSelectScreen;
import com.lanvino.voip.ui.shared.pickers.FavoritePickerScreen;
import com.lanvino.voip.ui.shared.pickers.FriendPickerScreen;
import com.lanvino.voip.ui.shared.pickers.SmsPickerScreen;

/**
 * Screens of the main activity: each entry names its screen class, the screen set (tab) it
 * belongs to and its parent, which the up button and the back stack return to. Root screens of
 * the tabs and the coordinators have no parent. The GENBAND_, BROADWORKS_ and LUCKY_MOBILE_
 * entries are the branded variants ScreenBrandingImpl puts in place of the plain ones.
 */
public enum EMainScreenList implements IScreenEnum
{
	/**
	 * Entries in GENERAL are outside any tab's set. These three have no parent, so a parent chain
	 * that reaches them ends there.
	 */
	PHONE_PORTRAIT_COORDINATOR			(PhoneCoordinatorScreen.class,				EScreenSet.GENERAL,		null),
	TABLET_COORDINATOR					(TabletCoordinatorScreen.class,				EScreenSet.GENERAL,		null),
	PUSH_TO_TALK_COORDINATOR			(PushToTalkCoordinatorScreen.class,			EScreenSet.GENERAL,		null),

	// Dialer
	DIALER								(DialerScreen.class,						EScreenSet.DIALER,		null),
	/**
	 * The branded dialers are separate roots of the DIALER set. No entry names them as a parent.
	 */
	GENBAND_DIALER						(GenbandDialerScreen.class,					EScreenSet.DIALER,		null),
	LUCKY_MOBILE_DIALER					(LuckyMobileDialerScreen.class,				EScreenSet.DIALER,		null),
	/**
	 * These declare the plain DIALER as their parent, never GENBAND_DIALER or LUCKY_MOBILE_DIALER.
	 */
	STAR_CODES							(StarCodesScreen.class,						EScreenSet.DIALER,		DIALER),
	QUICK_START							(QuickStartScreen.class,					EScreenSet.DIALER,		DIALER),
	VOICE_MAIL							(VoiceMailScreen.class,						EScreenSet.DIALER,		DIALER),
	/**
	 * Listed among the dialer entries but assigned to GENERAL, so getScreenSet reports them
	 * outside the dialer set.
	 */
	PIN_ENTRY							(PinEntryScreen.class,						EScreenSet.GENERAL,		null),
	GENBAND_CALL_MODE_SCREEN			(GenbandCallModeScreen.class,				EScreenSet.GENERAL,		null),
	/**
	 * In the DIALER set, but with no parent, so a parent chain ends here.
	 */
	ACCOUNT_SELECT						(AccountSelectScreen.class,					EScreenSet.DIALER,		null),

	// Contacts
	CONTACT_ROOT_SCREEN					(ContactRootScreen.class,					EScreenSet.CONTACTS,	null),
	/**
	 * Each contacts tab is a root of the CONTACTS set with a null parent, next to
	 * CONTACT_ROOT_SCREEN.
	 */
	CONTACT_TAB_SCREEN					(ContactTabScreen.class,					EScreenSet.CONTACTS,	null),
	BUDDY_TAB_SCREEN					(BuddyTabScreen.class,						EScreenSet.CONTACTS,	null),
	FRIEND_TAB_SCREEN					(FriendTabScreen.class,						EScreenSet.CONTACTS,	null),
	GENBAND_DIRECTORY_TAB_SCREEN		(FriendDirectoryTabScreen.class,			EScreenSet.CONTACTS,	null),
	BROADWORKS_TAB_SCREEN				(BroadworksTabScreen.class,					EScreenSet.CONTACTS,	null),
	LDAP_TAB_SCREEN						(LdapTabScreen.class,						EScreenSet.CONTACTS,	null),
	FAVORITE_TAB_SCREEN					(FavoriteTabScreen.class,					EScreenSet.CONTACTS,	null),
	TEAMS_TAB_SCREEN					(TeamsTabScreen.class,						EScreenSet.CONTACTS,	null),
	PTT_TAB_SCREEN						(PttTabScreen.class,						EScreenSet.CONTACTS,	null),
	/**
	 * Detail and edit screens declare CONTACT_ROOT_SCREEN as their parent, not a specific tab such
	 * as BUDDY_TAB_SCREEN.
	 */
	CONTACT_DISPLAY						(ContactDisplayScreen.class,				EScreenSet.CONTACTS,	CONTACT_ROOT_SCREEN),
	CONTACT_EDIT						(ContactEditScreen.class,					EScreenSet.CONTACTS,	CONTACT_ROOT_SCREEN),
	XMPP_BUDDY_DISPLAY					(XmppBuddyDisplayScreen.class,				EScreenSet.CONTACTS,	CONTACT_ROOT_SCREEN),
	XMPP_BUDDY_ADD						(AddXmppBuddyScreen.class,					EScreenSet.CONTACTS,	CONTACT_ROOT_SCREEN),
	FRIEND_EDIT_SCREEN					(FriendEditScreen.class,					EScreenSet.CONTACTS,	CONTACT_ROOT_SCREEN),
	/**
	 * These belong to CONTACTS but have no parent, unlike the display and edit screens above.
	 */
	CHOOSE_NUMBER_OF_BUDDY				(ChooseNumberOfBuddyScreen.class,			EScreenSet.CONTACTS,	null),
	PHONE_ACTION_SELECT					(PhoneNumberActionsScreen.class,			EScreenSet.CONTACTS,	null),
	GENBAND_BUDDY_REQUEST_ACTIONS		(GenbandBuddyRequestActionScreen.class,		EScreenSet.CONTACTS,	null),
	BUDDY_REQUEST_ACTIONS				(BuddyRequestActionScreen.class,			EScreenSet.CONTACTS,	null),

	// Pickers (shown for a result)
	CONTACT_PICKER						(ContactPickerScreen.class,					EScreenSet.GENERAL,		null),
	/**
	 * Pickers sit in GENERAL without a parent, whichever tab opens them.
	 */
	BUDDY_PICKER						(BuddyPickerScreen.class,					EScreenSet.GENERAL,		null),
	FRIEND_PICKER						(FriendPickerScreen.class,					EScreenSet.GENERAL,		null),
	FAVORITES_PICKER					(FavoritePickerScreen.class,				EScreenSet.GENERAL,		null),
	SMS_PICKER							(SmsPickerScreen.class,						EScreenSet.GENERAL,		null),
	CONTACT_PRESENCE_SELECT				(ContactPresenceSelectScreen.class,			EScreenSet.GENERAL,		null),
	CHAT_ROOMS_MEMBERS_PICKER_SCREEN	(ChatRoomMembersPickerScreen.class,			EScreenSet.GENERAL,		null),

	// Call history
	CALL_LOG_LIST						(CallLogListScreen.class,					EScreenSet.HISTORY,		null),
	/**
	 * The branded call log lists are further roots of HISTORY.
	 */
	GENBAND_CALL_LOG_LIST				(GenbandCallLogListScreen.class,			EScreenSet.HISTORY,		null),
	BROADWORKS_CALL_LOG_LIST			(BroadWorksCallLogListScreen.class,			EScreenSet.HISTORY,		null),
	/**
	 * The declared parent is CALL_LOG_LIST, not the Genband or BroadWorks list.
	 */
	CALL_LOG_DETAILS					(CallLogDetailsScreen.class,				EScreenSet.HISTORY,		CALL_LOG_LIST),

	// Messages
	CONVERSATION_LIST					(ConversationListScreen.class,				EScreenSet.CHAT,		null),
	/**
	 * The conversation, presence and Genband conversation screens all lead back to
	 * CONVERSATION_LIST.
	 */
	CONVERSATION						(ConvScreen.class,							EScreenSet.CHAT,		CONVERSATION_LIST),
	PRESENCE_CHANGE						(PresenceChangeScreen.class,				EScreenSet.CHAT,		CONVERSATION_LIST),
	GENBAND_CONVERSATION				(GenbandConvScreen.class,					EScreenSet.CHAT,		CONVERSATION_LIST),
	CHAT_ROOM_CREATION_SCREEN			(ChatRoomCreationScreen.class,				EScreenSet.CHAT,		CONVERSATION_LIST),
	JOIN_CHAT_ROOM_SCREEN				(JoinRoomScreen.class,						EScreenSet.CHAT,		CONVERSATION_LIST),
	/**
	 * This starts the deepest chain in CHAT: CHAT_ROOM_EDIT_SCREEN leads to
	 * CHAT_ROOM_DETAILS_SCREEN, then CONVERSATION, then CONVERSATION_LIST, then null.
	 */
	CHAT_ROOM_DETAILS_SCREEN			(ChatRoomDetailsScreen.class,				EScreenSet.CHAT,		CONVERSATION),
	CHAT_ROOM_EDIT_SCREEN				(ChatRoomEditScreen.class,				EScreenSet.CHAT,		CHAT_ROOM_DETAILS_SCREEN),
	/**
	 * Two entries open the same ChatRoomMembersScreen and differ only in parent. A caller picks
	 * the entry that matches where the members list was opened from.
	 */
	CHAT_ROOM_MEMBERS_SCREEN_PARENT_CONV_SCREEN			(ChatRoomMembersScreen.class,	EScreenSet.CHAT,	CONVERSATION),
	CHAT_ROOM_MEMBERS_SCREEN_PARENT_CHAT_ROOM_DETAILS	(ChatRoomMembersScreen.class,	EScreenSet.CHAT,	CHAT_ROOM_DETAILS_SCREEN),
	CHAT_ROOM_NOTIFICATION_SETTINGS_SCREEN	(ChatRoomNotificationsSettingsScreen.class,	EScreenSet.CHAT,	CHAT_ROOM_DETAILS_SCREEN),
	/**
	 * GALLERY and FILE_PICKER have no parent. Both end by publishing a Result and closing their
	 * dialog instead of navigating up.
	 */
	GALLERY								(GalleryScreen.class,						EScreenSet.CHAT,		null),
	FILE_PICKER							(FilePickerScreen.class,					EScreenSet.CHAT,		null),

	// Settings
	SETTINGS							(SettingsScreen.class,						EScreenSet.SETTINGS,	null),
	/**
	 * Settings entries form a tree under SETTINGS, with ACCOUNT_LIST, PREFERENCES and
	 * DEVELOPER_SCREEN as inner nodes.
	 */
	ACCOUNT_LIST						(AccountListScreen.class,					EScreenSet.SETTINGS,	SETTINGS),
	ACCOUNT_TEMPLATES_LIST				(AccountTemplateListScreen.class,			EScreenSet.SETTINGS,	ACCOUNT_LIST),
	ACCOUNT_DETAILS						(AccountDetailsScreen.class,				EScreenSet.SETTINGS,	ACCOUNT_LIST),
	PREFERENCES							(PreferencesScreen.class,					EScreenSet.SETTINGS,	SETTINGS),
	ADVANCED							(AdvancedSettingsScreen.class,				EScreenSet.SETTINGS,	SETTINGS),
	SECURITY							(SecurityScreen.class,						EScreenSet.SETTINGS,	SETTINGS),
	BROADWORKS							(BwSettingsScreen.class,					EScreenSet.SETTINGS,	SETTINGS),
	COLLAB_SETTINGS						(CollabSettingsScreen.class,				EScreenSet.SETTINGS,	SETTINGS),
	/**
	 * Two levels deep: SINGLE_COLOR_PICKER leads to COLOR_PICKER, which leads to PREFERENCES.
	 */
	COLOR_PICKER						(ColorPickerScreen.class,					EScreenSet.SETTINGS,	PREFERENCES),
	SINGLE_COLOR_PICKER					(SingleColorPickerScreen.class,				EScreenSet.SETTINGS,	COLOR_PICKER),
	PREMIUM_FEATURES					(PremiumFeaturesScreen.class,				EScreenSet.SETTINGS,	SETTINGS),
	SEND_LOG							(SendLogScreen.class,						EScreenSet.SETTINGS,	SETTINGS),
	ABOUT_SCREEN						(AboutScreen.class,							EScreenSet.SETTINGS,	SETTINGS),
	HELP_DESK							(MoreHdaScreen.class,						EScreenSet.SETTINGS,	SETTINGS),
	/**
	 * WEBVIEW and EMERGENCY_WEBVIEW share WebViewScreen. Both declare SETTINGS as their parent
	 * until setParent changes it.
	 */
	WEBVIEW								(WebViewScreen.class,						EScreenSet.SETTINGS,	SETTINGS),
	EMERGENCY_WEBVIEW					(WebViewScreen.class,						EScreenSet.SETTINGS,	SETTINGS),
	SSM_WEBVIEW							(SsmWebViewScreen.class,					EScreenSet.SETTINGS,	SETTINGS),
	DEVELOPER_SCREEN					(DeveloperScreen.class,						EScreenSet.SETTINGS,	SETTINGS),
	/**
	 * Developer tools hang below DEVELOPER_SCREEN rather than directly under SETTINGS.
	 */
	DEVELOPER_SETTINGS					(DeveloperSettingsScreen.class,				EScreenSet.SETTINGS,	DEVELOPER_SCREEN),
	DEV_SETTINGS_VIEWER					(SettingsViewerScreen.class,				EScreenSet.SETTINGS,	DEVELOPER_SCREEN),
	/**
	 * Placed among the settings entries but assigned to GENERAL with no parent.
	 */
	APPLICATION_RATER_SCREEN			(ApplicationRaterScreen.class,				EScreenSet.GENERAL,		null),

	// Push-to-talk only mode
	PTT_ONLY_CHANNELS					(PttOnlyChannelsScreen.class,				EScreenSet.GENERAL,		null),
	/**
	 * These reuse the screen classes of the settings entries under another set and parent, so
	 * push-to-talk only mode gets separate entries for the same screens.
	 */
	PTT_ONLY_PREFERENCE					(PreferencesScreen.class,					EScreenSet.GENERAL,		PTT_ONLY_CHANNELS),
	PTT_ONLY_ADVANCED_SETTINGS_SCREEN	(PreferencesScreen.class,					EScreenSet.GENERAL,		PTT_ONLY_CHANNELS),
	PTT_ONLY_ABOUT_SCREEN				(AboutScreen.class,							EScreenSet.GENERAL,		PTT_ONLY_CHANNELS),
	PTT_ONLY_HELP_DESK					(MoreHdaScreen.class,						EScreenSet.GENERAL,		PTT_ONLY_CHANNELS),
	/**
	 * The push-to-talk choice and debug screens have no parent, so their parent chains end at
	 * once.
	 */
	PTT_MUTE_OPTIONS					(PttMuteChoicesScreen.class,				EScreenSet.GENERAL,		null),
	PTT_AUDIO_DEVICE_CHOICE				(PttAudioDeviceChoiceScreen.class,			EScreenSet.GENERAL,		null),
	PTT_DEBUG_SCREEN					(PttDebugScreen.class,						EScreenSet.GENERAL,		null);

	/**
	 * Fixed per entry. The bounded type admits only screen classes.
	 */
	private final Class<? extends AbstractScreen> mClass;
	private final EScreenSet mScreenSet;
	/**
	 * Not final, unlike the two fields above, so setParent can change it. Because each constant
	 * exists once, the change lasts until the next setParent.
	 */
	private IScreenEnum mParent;

	/**
	 * An enum constant's arguments cannot name a constant declared after it, since Java rejects
	 * that as an illegal forward reference. This is why every parent is declared above the entries
	 * that name it.
	 */
	EMainScreenList(Class<? extends AbstractScreen> c, EScreenSet screenSet, IScreenEnum parent)
	{
		mClass = c;
		mScreenSet = screenSet;
		mParent = parent;
	}

	@Override
	public Class<? extends AbstractScreen> getScreenClass()
	{
		return mClass;
	}

	@Override
	public EScreenSet getScreenSet()
	{
		return mScreenSet;
	}

	@Override
	public IScreenEnum getParent()
	{
		// Returns null for entries that were declared without a parent and never re-parented, so
		// callers must handle null.
		return mParent;
	}

	/**
	 * Screens reached from several places (web views) are re-parented by the caller before
	 * navigating, so that up and back return where the user came from.
	 */
	public void setParent(IScreenEnum parent)
	{
		// Changes the single shared constant, so every caller sees the new parent, not just the
		// one that set it.
		mParent = parent;
	}

	@Override
	public String toString()
	{
		// Class.toString adds "class " in front of the name, so DIALER gives "Screen name: DIALER
		// | Class: class com.lanvino.voip.ui.main.dialer.DialerScreen".
		return "Screen name: " + this.name() + " | Class: " + mClass;
	}
}
