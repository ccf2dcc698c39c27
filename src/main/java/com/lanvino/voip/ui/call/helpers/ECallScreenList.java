/*
 * Enumerates the call activity's screens as descriptors, each pairing an entry with the screen
 * class to instantiate and an optional parent entry. The call coordinator reads that parent: an
 * entry with a parent replaces the active screen in place, one without opens in a dialog, and
 * going up lands on the active screen's parent. Several entries share one class, so the entry, not
 * the class, identifies the screen.
 */
package com.lanvino.voip.ui.call.helpers;

import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.voip.ui.call.screens.CallPhoneCoordinatorScreen;
import com.lanvino.voip.ui.call.screens.CallPhoneScreen;
import com.lanvino.voip.ui.call.screens.CallPipCoordinatorScreen;
import com.lanvino.voip.ui.call.screens.CallTabletCoordinatorScreen;
import com.lanvino.voip.ui.call.screens.DtmfScreen;
import com.lanvino.voip.ui.call.screens.QuickResponseScreen;
import com.lanvino.voip.ui.call.screens.VideoPhoneScreen;
import com.lanvino.voip.ui.call.screens.VideoTabletScreen;
import com.lanvino.voip.ui.call.vccs.VccsParticipantListScreen;
import com.lanvino.voip.ui.call.vccs.VccsVideoResolutionScreen;
import com.lanvino.voip.ui.call.vccs.VccsVideoSettingsScreen;
import com.lanvino.voip.ui.main.contacts.genband.GenbandCallPhoneCoordinatorScreen;
import com.lanvino.voip.ui.main.contacts.genband.GenbandCallPhoneScreen;
import com.lanvino.voip.ui.main.contacts.genband.GenbandCallTabletCoordinatorScreen;
import com.lanvino.voip.ui.main.dialer.DialerScreen;
import com.lanvino.voip.ui.main.im.ConvScreen;
import com.lanvino.voip.ui.shared.callstats.CallStatsScreen;
import com.lanvino.voip.ui.shared.pickers.BuddyPickerScreen;

/**
 * Screens of the call activity. ADD_CALL, TRANSFER_CALL and DIALER_DTMF show the dialer over the
 * call; the dialer tells them apart by its descriptor. The GENBAND_ entries are the branded
 * variants ScreenBrandingImpl puts in place of the plain ones.
 */
public enum ECallScreenList implements IScreenEnum
{
	/**
	 * Coordinator entries have no parent, so when the call coordinator navigates to one, it opens
	 * in a dialog and the active screen is not swapped.
	 */
	CALL_COORDINATOR_PHONE			(CallPhoneCoordinatorScreen.class,			null),
	CALL_COORDINATOR_TABLET			(CallTabletCoordinatorScreen.class,			null),
	CALL_COORDINATOR_PIP			(CallPipCoordinatorScreen.class,			null),
	GENBAND_CALL_COORDINATOR_PHONE	(GenbandCallPhoneCoordinatorScreen.class,	null),
	GENBAND_CALL_COORDINATOR_TABLET	(GenbandCallTabletCoordinatorScreen.class,	null),

	CALL							(CallPhoneScreen.class,						null),
	GENBAND_CALL					(GenbandCallPhoneScreen.class,				null),
	VIDEO							(VideoPhoneScreen.class,					null),
	VIDEO_TABLET					(VideoTabletScreen.class,					null),
	DTMF							(DtmfScreen.class,							null),
	/**
	 * The parent CALL lets the coordinator swap these dialer modes in for the active screen, and
	 * lets going up from any of them land on CALL.
	 */
	DIALER_DTMF						(DialerScreen.class,						CALL),
	ADD_CALL						(DialerScreen.class,						CALL),
	TRANSFER_CALL					(DialerScreen.class,						CALL),
	QUICK_RESPONSES					(QuickResponseScreen.class,					null),
	CALL_STATS						(CallStatsScreen.class,						CALL),
	BUDDY_PICKER					(BuddyPickerScreen.class,					null),
	CONVERSATION					(ConvScreen.class,							null),
	COLLAB_PARTICIPANT_LIST			(VccsParticipantListScreen.class,			CALL),
	COLLAB_VIDEO_SETTINGS			(VccsVideoSettingsScreen.class,				null),
	/**
	 * Parent chains can be two deep. Going up from the resolution screen lands on
	 * COLLAB_VIDEO_SETTINGS, which has no parent itself, and not on CALL.
	 */
	COLLAB_VIDEO_RESOLUTION			(VccsVideoResolutionScreen.class,			COLLAB_VIDEO_SETTINGS);

	private final Class<? extends AbstractScreen> mClass;
	private final IScreenEnum mParent;

	ECallScreenList(Class<? extends AbstractScreen> c, IScreenEnum parent)
	{
		mClass = c;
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
		// Every entry reports the same set, so the set can't be used to tell call screens apart.
		return EScreenSet.GENERAL;
	}

	@Override
	public IScreenEnum getParent()
	{
		return mParent;
	}

	@Override
	public String toString()
	{
		// Includes the enum name, so entries that share a class, such as the three dialer modes,
		// still print differently.
		return "Screen name: " + this.name() + " | Class: " + mClass;
	}
}
