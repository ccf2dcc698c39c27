/*
 * Enumerates the login activity's screens, pairing each entry with the screen class to
 * instantiate; all entries share the general screen set.
 */
package com.lanvino.voip.ui.login.misc;

import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.voip.ui.login.authentication.LoginScreen;
import com.lanvino.voip.ui.login.coordinator.LoginCoordinatorScreen;
import com.lanvino.voip.ui.login.multiprofile.ProfileListScreen;
import com.lanvino.voip.ui.login.onboarding.OnboardingWebViewScreen;
import com.lanvino.voip.ui.main.settings.about.AboutScreen;

/**
 * Screens of the login activity; none has a parent, the login coordinator keeps its own stack.
 */
public enum ELoginScreenList implements IScreenEnum
{
	LOGIN_PORTRAIT_COORDINATOR	(LoginCoordinatorScreen.class),
	LOGIN_SCREEN				(LoginScreen.class),
	ONBOARDING_SCREEN			(OnboardingWebViewScreen.class),
	PROFILE_LIST_SCREEN			(ProfileListScreen.class),
	/**
	 * The class comes from the main settings package; this entry lets the login flow open it under
	 * its own name.
	 */
	LOGIN_ABOUT_SCREEN			(AboutScreen.class);

	private final Class<? extends AbstractScreen> mClass;

	ELoginScreenList(Class<? extends AbstractScreen> c)
	{
		mClass = c;
	}

	@Override
	public Class<? extends AbstractScreen> getScreenClass()
	{
		return mClass;
	}

	@Override
	public EScreenSet getScreenSet()
	{
		return EScreenSet.GENERAL;
	}

	@Override
	public IScreenEnum getParent()
	{
		// A null parent gives parent-based navigation, such as an up action, nowhere to go from
		// these screens.
		return null;
	}

	@Override
	public String toString()
	{
		// Names both the entry and its class, in the same format as the call screen list.
		return "Screen name: " + this.name() + " | Class: " + mClass;
	}
}
