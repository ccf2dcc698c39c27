package com.lanvino.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.observers.IPermissionObserver;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.util.SyncObservableDelegate;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashSet;
import java.util.Set;

/**
 * It manages permission statuses
 */
public class PermissionHandler {

	/**
	 * Names are as in the file.
	 */
	private static final String TAG = PermissionHandler.class.getSimpleName();
	/**
	 * Observers are held weakly and shared process-wide, because every method here is static.
	 */
	private static SyncObservableDelegate<IPermissionObserver> observers = new SyncObservableDelegate<>();


	/**
	 * Checks permissions stored in a {@link Set}
	 *
	 * @param context     activity context or fragment context
	 * @param permissions permission to check
	 * @return permissions that need to be requested. If it's empty, nothing needs to be requested.
	 *
	 */
	public static Set<String> checkMultiplePermissions(final Context context, final Set<String> permissions) {
		// This returns a new set that is empty when everything is granted. An empty input set also
		// gives an empty result.
		Set<String> permissionsToRequest = new HashSet<>();

		for (String permission : permissions) {
			if (!checkPermission(context, permission)) {
				permissionsToRequest.add(permission);
			}
		}
		return permissionsToRequest;
	}

	/**
	 * Returns true if the permission is granted, otherwise false.
	 *
	 * @param context   activity context or fragment context
	 * @param permision permission to check
	 */
	public static boolean checkPermission(final Context context, final String permision) {
		return ContextCompat.checkSelfPermission(context, permision) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Resets the never-ask setting of the permission to false once the permission is granted
	 *
	 * @param context    activity
	 * @param permission to check
	 * @param settings   to use
	 */
	public static void setPermissionSetting(final Context context, final String permission, final Settings settings) {
		// Only contact permissions have a never-ask setting, so any other permission leaves
		// settings untouched.
		ESetting eSetting = matchPermissionWithSetting(permission);
		if (eSetting != null) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
				settings.set(eSetting, false);
			}
		}
	}

	/**
	 * Attaches obserever to listen for {@link #notify(String, int, String)}
	 *
	 * @param observer to attach
	 */
	public static void attachObserver(IPermissionObserver observer) {
		observers.attachWeakObserver(observer);
	}

	/**
	 * Detaches observer from {@link #notify(String, int, String)}. <br>
	 *
	 * @param observer to detach
	 */
	public static void detachObserver(IPermissionObserver observer) {
		observers.detachObserver(observer);
	}

	/**
	 * It notifies observer to call the method for updating UI
	 *
	 * @param permission    permission and status
	 * @param requestCode   request code
	 * @param entityID      permission is asking for
	 */
	public static void notify(String permission, int requestCode, String entityID) {
		// Delivery is posted to the main thread and reaches only the foreground activity's
		// observers. Since it is asynchronous, the caller returns before observers run.
		Completable.fromAction(
				() -> observers.notifyForegroundActivity(iPermissionObserver -> iPermissionObserver.onPermissionRequest(permission, requestCode, entityID))
		)
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe();

	}

	/**
	 * Check if activity shows never ask again
	 *
	 * @param activity   sources activity to show dialog
	 * @param permission to identify setting
	 * @return true if never ask again is checked
	 */
	private static boolean isPermissionNeverAskCheckedSingle(final AbstractActivity activity, final String permission) {
		// Both conditions must hold: the stored flag is set and the system no longer offers a
		// rationale.
		boolean result = false;
		ESetting eSetting = matchPermissionWithSetting(permission);
		if (eSetting != null) {
			if (Settings.get(activity.getApplicationContext()).getBool(eSetting)) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * This checks whether any permission of the contacts group is granted.
	 *
	 * @param activity   activity
	 * @param permission to check
	 * @return true if any value exists
	 */
	public static boolean checkPermissionForGroup(final AbstractActivity activity, final String permission) {
		// Only contact permissions are checked here. For any other permission this returns false
		// even if it is granted.
		boolean checkpermission = false;
		if (permission.equals(Manifest.permission.WRITE_CONTACTS) || permission.equals(Manifest.permission.READ_CONTACTS)) {
			checkpermission =
					checkPermission(activity, Manifest.permission.WRITE_CONTACTS) ||
							checkPermission(activity, Manifest.permission.READ_CONTACTS);
		}
		return checkpermission;
	}

	/**
	 * Check if field shows never ask again
	 *
	 * @param activity   sources activity to show dialog
	 * @param permission to identify setting
	 * @return true if never ask again is checked
	 */
	public static boolean isPermissionNeverAskChecked(final AbstractActivity activity, final String permission) {
		boolean neverAskCheck = false;
		// Read and write contacts count as one group, so the never-ask state of either one applies
		// to both.
		if (permission.equals(Manifest.permission.WRITE_CONTACTS) || permission.equals(Manifest.permission.READ_CONTACTS)) {
			neverAskCheck =
					isPermissionNeverAskCheckedSingle(activity, Manifest.permission.WRITE_CONTACTS)
							|| isPermissionNeverAskCheckedSingle(activity, Manifest.permission.READ_CONTACTS);
		} else {
			neverAskCheck = isPermissionNeverAskCheckedSingle(activity, permission);
		}
		return neverAskCheck;
	}

	/**
	 * matching permission and setting
	 *
	 * @param permission permission
	 */
	private static ESetting matchPermissionWithSetting(final String permission) {
		ESetting eSetting = null;
		// Returns null for any permission without a stored setting, and every caller checks for
		// that.
		switch (permission) {
			case Manifest.permission.WRITE_CONTACTS:
			case Manifest.permission.READ_CONTACTS:
				eSetting = ESetting.ContactPermissionNeverAsk;
				break;
		}
		return eSetting;
	}

	/**
	 * It saves the never-ask setting of the permission
	 *
	 * @param activity            activity used to check the rationale
	 * @param permission          permission to identify setting
	 * @param isPermissionGranted flag combined with the rationale check
	 * @param settings            to use
	 */
	public static void savePermissionSetting(Activity activity, final String permission, final boolean isPermissionGranted, Settings settings) {
		// The flag is stored as true only when the caller passes true and no rationale would be
		// shown.
		boolean neverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && isPermissionGranted;
		ESetting eSetting = PermissionHandler.matchPermissionWithSetting(permission);
		if (eSetting != null) {
			settings.set(eSetting, neverAskAgain);
		}
	}

}
