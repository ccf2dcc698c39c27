/*
 * Starts activities named by IActivityEnum values, keeping the Application so a launch works
 * without a live activity; get() returns the instance held by BriaGraph. When the current
 * activity's screen manager reports a state other than NONE or DESTROYED, the new activity starts
 * from it and the current one finishes. Otherwise the application context starts it with
 * FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity.
 */
package com.lanvino.common.uiframework.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.screens.ScreenManager;
import com.lanvino.common.util.Log;

public final class Orion {

	private static final String TAG = "Orion";
	private final Application mApplication;

	public Orion(Application application) {
		Log.i(TAG, "Created Orion");
		mApplication = application;
	}
	
	public static Orion get() {
		return BriaGraph.INSTANCE.getOrion();
	}
	
	public void showActivity(AbstractActivity currentActivity, IActivityEnum activity) {
		showActivity(currentActivity, activity, null);
	}
	
	public void showActivity(AbstractActivity currentActivity, IActivityEnum activity, Bundle bundle) {
		Log.d(TAG, "Starting activity: " + activity + ", current activity: " + currentActivity);
		
		ScreenManager screenManager = currentActivity == null ? null : currentActivity.getNewScreenManager();
		boolean instantCall = currentActivity != null && screenManager.getActivityState() != EActivityState.NONE && 
				screenManager.getActivityState() != EActivityState.DESTROYED;

		if (instantCall) {
			Intent i = new Intent(currentActivity, activity.getActivityClass());
			if (bundle != null) {
				i.putExtras(bundle);
			}
			currentActivity.startActivity(i);
			// Finishing makes the new activity replace the current one instead of stacking above
			// it.
			currentActivity.finish();
		} else {
			Intent intent = new Intent(mApplication, activity.getActivityClass());
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mApplication.startActivity(intent);
		}
	}
	
}
