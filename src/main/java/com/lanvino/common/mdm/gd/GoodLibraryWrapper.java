/*
 * A static facade that callers go through for the MDM library's screen, listeners, config and
 * policy. Setting a listener replaces the previous one in its static field, so the process holds
 * one listener of each kind. The getters return empty maps, so callers find no config or policy
 * keys.
 */
package com.lanvino.common.mdm.gd;

import android.app.Activity;

import com.lanvino.common.mdm.gd.wrapper_interfaces.IGoodAppEventListenerWrapper;
import com.lanvino.common.mdm.gd.wrapper_interfaces.IGoodStateListenerWrapper;
import com.lanvino.common.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * The app's single entry to the Good Dynamics (MDM) library. This build carries no such library:
 * the listeners are kept, no GD screen is started, and config and policy are empty.
 */
public final class GoodLibraryWrapper {
	private static final String TAG = "GoodLibraryWrapper";

	private static IGoodStateListenerWrapper sStateListener;
	private static IGoodAppEventListenerWrapper sAppEventListener;
	private static GoodServiceListener sServiceListener;

	private GoodLibraryWrapper() {
	}

	/** Starts the GD library's authorization UI for the activity; none without the library. */
	public static void startGdFragment(Activity activity) {
		Log.d(TAG, "startGdFragment: no GD library in this build");
	}

	public static void setGoodStateListener(IGoodStateListenerWrapper listener) {
		sStateListener = listener;
	}

	public static void setGDAppEventListener(IGoodAppEventListenerWrapper listener) {
		sAppEventListener = listener;
	}

	public static void setServiceClientListener(GoodServiceListener listener) {
		sServiceListener = listener;
	}

	public static Map<String, Object> getApplicationConfig() {
		// Collections.emptyMap is immutable, so a caller that puts into the result gets
		// UnsupportedOperationException.
		return Collections.emptyMap();
	}

	public static Map<String, Object> getApplicationPolicy() {
		return Collections.emptyMap();
	}
}
