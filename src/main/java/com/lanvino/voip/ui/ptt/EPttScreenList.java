/*
 * Maps each push-to-talk screen constant to its screen class. Every constant is in the GENERAL
 * screen set and has no parent screen.
 */
package com.lanvino.voip.ui.ptt;

import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenEnum;

/**
 * Screens of the push-to-talk activity: the call screen is its coordinator, the two choices are
 * shown in dialogs over it.
 */
public enum EPttScreenList implements IScreenEnum
{
	PTT_CALL_SCREEN			(PttCallScreen.class),
	PTT_MUTE_CHOICES		(PttMuteChoicesScreen.class),
	PTT_AUDIO_DEVICE_CHOICE	(PttAudioDeviceChoiceScreen.class);

	/**
	 * Set once per constant by the constructor and returned by getScreenClass.
	 */
	private final Class<? extends AbstractScreen> mClass;

	EPttScreenList(Class<? extends AbstractScreen> c)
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
		return null;
	}
}
