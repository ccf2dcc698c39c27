/*
 * Ties each activity the app switches between to its Activity class, so the UI framework can start
 * an activity by enum constant and read the class back through getActivityClass.
 */
package com.lanvino.voip.ui.main.misc;

import android.app.Activity;

import com.lanvino.common.uiframework.activities.IActivityEnum;
import com.lanvino.voip.ui.login.LoginActivity;
import com.lanvino.voip.ui.main.MainActivity;

/**
 * Activities Orion switches between.
 */
public enum EPhoneActivityList implements IActivityEnum
{
	MAIN	(MainActivity.class),
	LOGIN	(LoginActivity.class);

	/**
	 * Set once by the constructor and never changed.
	 */
	private final Class<? extends Activity> mActivityClass;

	EPhoneActivityList(Class<? extends Activity> activityClass)
	{
		mActivityClass = activityClass;
	}

	@Override
	public Class<? extends Activity> getActivityClass()
	{
		return mActivityClass;
	}
}
