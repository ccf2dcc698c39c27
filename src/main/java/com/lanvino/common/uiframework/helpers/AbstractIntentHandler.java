package com.lanvino.common.uiframework.helpers;

import android.app.Activity;
import android.content.Intent;

import com.lanvino.common.uiframework.screens.ICoordinator;
import com.lanvino.common.uiframework.screens.ScreenManager;

/**
 * Handles the intents that reach a coordinator's activity; the screen manager hands it each
 * pending intent once the coordinator is resumed.
 */
public abstract class AbstractIntentHandler {

	private final Activity mActivity;
	private final ScreenManager mManager;
	private final ICoordinator mCoordinator;

	public AbstractIntentHandler(Activity activity, ScreenManager manager, ICoordinator coordinator) {
		mActivity = activity;
		mManager = manager;
		mCoordinator = coordinator;
	}

	/**
	 * @return true if the intent was handled; false leaves it to be handled later
	 */
	public abstract boolean handle(Intent intent);

	public Activity getActivity() {
		return mActivity;
	}

	public ScreenManager getManager() {
		return mManager;
	}

	public ICoordinator getCoordinator() {
		return mCoordinator;
	}
}
