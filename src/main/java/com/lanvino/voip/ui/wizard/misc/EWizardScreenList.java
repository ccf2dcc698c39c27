/*
 * Lists the setup wizard's screens as IScreenEnum constants, each linking to the screen class the
 * UI framework should show. Every constant reports the GENERAL screen set and a null parent.
 * PAGE_NEXT and PAGE_KILL carry no screen class, so getScreenClass returns null for them.
 */
package com.lanvino.voip.ui.wizard.misc;

import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.uiframework.screens.IScreenSetEnum;
import com.lanvino.voip.ui.wizard.screens.CallHeadScreen;
import com.lanvino.voip.ui.wizard.screens.DataCollectionScreen;
import com.lanvino.voip.ui.wizard.screens.DozeModeScreen;
import com.lanvino.voip.ui.wizard.screens.EulaScreen;
import com.lanvino.voip.ui.wizard.screens.LocationPermissionScreen;
import com.lanvino.voip.ui.wizard.screens.LocationServicesScreen;
import com.lanvino.voip.ui.wizard.screens.MicrophonePermissionScreen;
import com.lanvino.voip.ui.wizard.screens.PhoneStateScreen;
import com.lanvino.voip.ui.wizard.screens.SubscriptionIntroScreen;
import com.lanvino.voip.ui.wizard.screens.SubscriptionPhoneStateScreen;
import com.lanvino.voip.ui.wizard.screens.SubscriptionScreen;
import com.lanvino.voip.ui.wizard.screens.WhatsNewScreen;
import com.lanvino.voip.ui.wizard.screens.WizardCoordinatorScreen;

public enum EWizardScreenList implements IScreenEnum
{
	
		WIZARD_COORDINATOR(WizardCoordinatorScreen.class, null),
		
		EULA					(EulaScreen.class,					null),
		SUBSCRIPTION_PHONE_STATE(SubscriptionPhoneStateScreen.class, null),
		PHONE_STATE				(PhoneStateScreen.class,			null),
		LOCATION_PERMISSION		(LocationPermissionScreen.class,	null),
		LOCATION_SERVICES		(LocationServicesScreen.class,		null),
		DOZE_MODE				(DozeModeScreen.class,				null),
		CALL_HEAD				(CallHeadScreen.class,				null),
		MICROPHONE_PERMISSION	(MicrophonePermissionScreen.class,	null),
		WHATS_NEW				(WhatsNewScreen.class,				null),
		SUBSCRIPTION_INTRO		(SubscriptionIntroScreen.class,		null),
		SUBSCRIPTION			(SubscriptionScreen.class,			null),
		DATA_COLLECTION			(DataCollectionScreen.class,		null),

		/**
		 * These two constants have no screen class, so code resolving them must not expect a class
		 * to show.
		 */
		PAGE_NEXT(null, null),
		PAGE_KILL(null, null);
	
	/**
	 * Null for PAGE_NEXT and PAGE_KILL.
	 */
	private Class<? extends AbstractScreen>	mClass;
	/**
	 * Null for every constant declared here, so getParent always returns null.
	 */
	private EWizardScreenList						mParent;
	
	EWizardScreenList( Class<? extends AbstractScreen> c, EWizardScreenList parent )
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
    public IScreenSetEnum getScreenSet() {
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
		return "Screen name: " + this.name() + " | Class: " + mClass;
	}
}
