/*
 * Static helpers that read device configuration, resources and system services for callers that
 * hold a Context or Activity. The device class comes from a resource integer, so resource
 * qualifiers decide phone versus tablet, and Screen builds its predicates on that one lookup. The
 * other helpers convert drawables, read raw resources, resolve intents, wrap version-gated
 * platform calls, substitute string references and detect a spoken-feedback screen reader. No
 * state is kept between calls; every method queries the context again.
 */
package com.lanvino.common.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.lanvino.common.R;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

public class AndroidUtils {
	private static final String TAG = "AndroidUtils";
	private static final String RESOURCE_STRING_PREFIX = "@string/";

	/**
	 * Limits annotated ints to the six Screen constants at compile time only; SOURCE retention
	 * means nothing of it exists at runtime.
	 */
	@IntDef({Screen.PHONE_PORT, Screen.PHONE_LAND, Screen.TAB_PORT, Screen.TAB_LAND, Screen.TABLET_PORT, Screen.TABLET_LAND})
	@Retention(RetentionPolicy.SOURCE)
	public @interface DeviceType {
	}

	/**
	 * Each constant pairs a size class with an orientation, so every size has a portrait and a
	 * landscape value and each predicate below accepts both.
	 */
	public static final class Screen {

		public static final int PHONE_PORT = 1;
		public static final int PHONE_LAND = 2;
		public static final int TAB_PORT = 3;
		public static final int TAB_LAND = 4;
		public static final int TABLET_PORT = 5;
		public static final int TABLET_LAND = 6;

		public static boolean isPhone(Context context) {
			return (getDeviceType(context) == PHONE_PORT) || (getDeviceType(context) == PHONE_LAND);
		}

		public static boolean isSmallTablet(Context context) {
			return (getDeviceType(context) == TAB_PORT) || (getDeviceType(context) == TAB_LAND);
		}

		public static boolean isLargeTablet(Context context) {
			return (getDeviceType(context) == TABLET_PORT) || (getDeviceType(context) == TABLET_LAND);
		}

		/**
		 * Defined as "not a phone", so it is true for small and large tablet values and also for
		 * any value outside the six constants.
		 */
		public static boolean isTablet(Context context) {
			return !isPhone(context);
		}

		/**
		 * Read from the resources' display metrics, so the result follows the current
		 * configuration and width and height change places on rotation.
		 */
		public static Point getScreenSize(Context context) {
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int height = context.getResources().getDisplayMetrics().heightPixels;
			return new Point(width, height);
		}

		public static int getDensityDpi(Context context) {
			return context.getResources().getDisplayMetrics().densityDpi;
		}
	}

	@DeviceType
	@SuppressWarnings("WrongConstant")
	public static int getDeviceType(Context context) {
		// Which constant comes back depends on which qualified resource folder supplies
		// config_device_type; the lint suppression is needed because getInteger is not known to
		// return a DeviceType value.
		return context.getResources().getInteger(R.integer.config_device_type);
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
		// when it does not exist, leaving the result at 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		// Same lookup for navigation_bar_height; the value is the resource size only and does not
		// check whether the bar is currently shown.
		int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id, context.getTheme());
	}

	public static Bitmap drawableToBitmap(Drawable d, int width, int height) {
		Bitmap bitmap = null;

		// A BitmapDrawable hands back its own backing bitmap, so width and height are ignored in
		// that case.
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}

		// Other drawables are drawn into a new ARGB_8888 bitmap of the requested size; a width or
		// height of 0 makes createBitmap throw.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the canvas before draw, otherwise the drawable paints into whatever
		// bounds it had before.
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);

		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public static boolean drawableEquals(Drawable a, Drawable b) {
		// The same instance, including both being null, counts as equal.
		if (a == b) return true;

		if (a == null || b == null) return false;

		ConstantState constantStateA = a.getConstantState();
		ConstantState constantStateB = b.getConstantState();
		// Equality rests on the shared constant state, so drawables with no constant state are
		// equal only when they are the same instance.
		return constantStateA != null && constantStateA.equals(constantStateB);
	}

	public static void setPadding(final View v, final int start, final int top, final int end, final int bottom) {
		// Relative padding: start and end follow the layout direction, so in right-to-left layouts
		// start is the right edge.
		v.setPaddingRelative(start, top, end, bottom);
	}

	public static void setPadding(final View v, final int p) {
		setPadding(v, p, p, p, p);
	}

	/**
	 * Scales by display density, e.g. 16 dp at densityDpi 480 (scale 3.0) gives 48.0 px; the
	 * result is not rounded.
	 */
	public static float convertDpsToPixels(Context c, int i) {
		Resources r = c.getResources();
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, r.getDisplayMetrics());
		return px;
	}

	public static boolean isRawResourceEmpty(Context context, int rawRes) {
		try (final InputStream is = openRawResource(context, rawRes)) {
			// available() is taken as the size; any failure to open or read, such as an unknown
			// id, is logged and reported as empty.
			return is.available() <= 0;
		} catch (Exception e) {
			AndroidLog.e(TAG, "isRawResourceEmpty: FAILED!", e);
		}
		return true;
	}

	public static String readRawResource(Context context, int rawRes) {
		try (final InputStream is = openRawResource(context, rawRes)){
			// The whole resource is read in one call into a buffer sized by available() and
			// decoded with the default charset; on failure an empty string is returned, so callers
			// cannot tell an error from an empty file.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			return new String(buffer);
		} catch (Exception e) {
			AndroidLog.e(TAG, "readRawResource: FAILED!", e);
		}
		return "";
	}

	public static InputStream openRawResource(Context context, int resId) {
		return context.getResources().openRawResource(resId);
	}

	public static boolean isThisMainThread() {
		// Compares threads, not loopers, so it works from threads that have no looper.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static boolean hasProximitySensor(Context context) {
		PackageManager packagemanager = context.getPackageManager();
		return packagemanager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
	}

	public static boolean canAlertInDndMode(Context context) {
		boolean canAlertInDndMode = true;
		// Before N the method returns true without asking the notification manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// When any filter other than ALL is active, alerting is allowed only if notification
			// policy access has been granted.
			if (notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) {
				canAlertInDndMode = notificationManager.isNotificationPolicyAccessGranted();
			}
			Log.d(TAG, "canAlertInDndMode dnd mode = " + canAlertInDndMode);
		}
		return canAlertInDndMode;
	}

	public static boolean checkDozeModeWhitelist(Context context) {

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// True when this package is exempt from battery optimisations.
		return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
	}

	/**
	 * Check if the intent have suitable handlers
	 *
	 * @param intent intent
	 * @return Number of intent handlers
	 */
	public static int countIntentHandlers(Intent intent, Context c) {
		int res = 0;

		if (intent == null) return res;

		PackageManager packageManager = c.getPackageManager();
		// Flags 0 means activities without the default category are counted too.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		if (null != list) {
			res = list.size();
		}

		return res;
	}

	/**
	 * Check if the intent have suitable handlers
	 *
	 * @param intent intent
	 * @return True if there are suitable handlers, false otherwise
	 */
	public static boolean canHandleIntent(Intent intent, Context c) {
		return intent != null && countIntentHandlers(intent, c) > 0;
	}

	public static boolean isVoiceInputEnabled(Context c) {
		// Voice input counts as available when any activity resolves the speech recognition
		// action.
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		return canHandleIntent(intent, c);
	}

	public static boolean isInPictureInPictureMode(Activity a) {
		// Returns false before N or for a null activity.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && a != null && a.isInPictureInPictureMode();
	}

	public static boolean isInMultiWindowMode(Activity a) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && a != null && a.isInMultiWindowMode();
	}

	public static boolean isActivityLiving(Activity activity) {
		return activity != null && !activity.isDestroyed() && !activity.isFinishing();
	}

	public static void setHtml(TextView textView, String htmlString) {
		textView.setText(AndroidUtils.getHtml(htmlString));
	}

	public static Spanned getHtml(String htmlString) {
		// From N compact mode separates block elements with single line breaks; older versions use
		// the legacy parser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT);
		} else {
			return Html.fromHtml(htmlString);
		}
	}

	@SuppressWarnings("ConstantConditions")
	public static void startServiceCompat(@NonNull Context context, @NonNull Intent intent, @NonNull final String caller) {
		Log.d(TAG, "Starting service. Caller: " + caller);

		// From O, background apps may not use startService, so startForegroundService is used,
		// which obliges the service to call startForeground shortly after it starts.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Keep the device awake ~10 seconds so the service gets a chance to start
			PowerManager powMan = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			final long wakeDuration = 10 * 1000;
			// The partial wake lock keeps the CPU running and is released automatically after 10
			// 000 ms because acquire is given a timeout; there is no explicit release.
			PowerManager.WakeLock wakeLock = powMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bria:startBriaVoipService");
			Log.d(TAG, "Acquiring wake lock...");
			wakeLock.acquire(wakeDuration);
			Log.d(TAG, "startForegroundService");
			context.startForegroundService(intent);
		} else {
			Log.d(TAG, "startService");
			context.startService(intent);
		}
	}

	public static Locale getCurrentLocale(Context context) {
		Locale locale = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From N the first entry of the locale list, the user's top preference, is used.
			locale = context.getResources().getConfiguration().getLocales().get(0);
		} else {
			//noinspection deprecation
			locale = context.getResources().getConfiguration().locale;
		}
		return locale;
	}

	public static boolean isLandscape(Activity activity) {
		// Only the configuration orientation is checked, so an undefined orientation gives false
		// here and from isPortrait as well.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Parses and replaces string reference in a string.
	 * Can handle letters, digits and underscore as string IDs.
	 */
	public static String replaceStringResource(Context context, String s) {
		String result = null;
		// A null input gives null.
		if (s == null) return result;
		int start = -1, length = 0;
		result = s;
		// Each pass takes the longest run of letters, digits and underscores after "@string/",
		// e.g. "Hi @string/app_name!" yields key "app_name" and stops at "!". All occurrences of
		// that reference are replaced at once and the search restarts from the beginning, so text
		// inserted from a resolved string is scanned again.
		start = result.indexOf(RESOURCE_STRING_PREFIX);
		while (start != -1) {
			start += RESOURCE_STRING_PREFIX.length();
			length = 0;
			while (start + length < result.length() && (Character.isLetterOrDigit(result.charAt(start + length)) || result.charAt(start + length) == '_')) {
				length++;
			}
			String key = result.substring(start, start + length);
			int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
			String value = key;
			// An unknown key is replaced by the bare key, e.g. "@string/foo" becomes "foo";
			// removing the prefix is what lets the loop move on.
			if (resourceId == 0) {
				Log.d(TAG, "Could not find string resource, name = " + key);
			} else {
				value = context.getString(resourceId);
			}
			result = result.replace(RESOURCE_STRING_PREFIX + key, value);
			start = result.indexOf(RESOURCE_STRING_PREFIX);
		}
		return result;
	}

	public static void copyTextToClipboard(Context context, String textToCopy, String clipLabel) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(clipLabel, textToCopy);
		// Without a clipboard service the call does nothing.
		if (clipboard != null) {
			clipboard.setPrimaryClip(clip);
		}
	}

	private static final String HUAWEI_SCREEN_READER = "com.bjbyhd.screenreader_huawei";
	private static final String ANDROID_ACCESSIBILITY_SERVICE = "com.google.android.marvin.talkback";

	public static boolean isTalkBackEnabled(Context ctx) {

		boolean talkback = false;

		boolean screenreader = false;

		Boolean isAccessibilityEnabled = false;

		AccessibilityManager accessibilityManager =
				(AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);

		if (accessibilityManager != null) {
			isAccessibilityEnabled = accessibilityManager.isEnabled();

			if (isAccessibilityEnabled) {

				Log.d(TAG, "accessibility: isAccessibilityEnabled " + isAccessibilityEnabled);

				List<AccessibilityServiceInfo> runningServices = accessibilityManager
						.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

				for (AccessibilityServiceInfo service : runningServices) {

					// Matches the spoken-feedback service by process name and stops at the first
					// of the two known screen readers.
					if (HUAWEI_SCREEN_READER.equals(service.getResolveInfo().serviceInfo.processName)) {
						screenreader = true;
						Log.d(TAG, "accessibility: Screen Reader enabled.");
						break;
					}

					if (ANDROID_ACCESSIBILITY_SERVICE.equals(service.getResolveInfo().serviceInfo.processName)) {
						screenreader = true;
						break;
					}

				}

				boolean isTouchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
				Log.d(TAG, "accessibility: isTouchExplorationEnabled " + isTouchExplorationEnabled);

				// Both a known screen reader and touch exploration are required; other
				// spoken-feedback services, or touch exploration alone, give false.
				if (screenreader && isTouchExplorationEnabled) {
					talkback = true;
				}

			}
		}

		Log.d(TAG, "accessibility: isTalkBackEnabled " + talkback);

		return talkback;
	}
	public static String colorThemeMode(Context context){
		String currentThemeMode = "Unknown";
		// Masking uiMode keeps only the night bits; any value not listed below leaves the label
		// "Unknown".
		int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (currentNightMode) {
			case Configuration.UI_MODE_NIGHT_NO:
				currentThemeMode = "Light";
				break;
			case Configuration.UI_MODE_NIGHT_YES:
				currentThemeMode = "Dark";
				break;
			case Configuration.UI_MODE_NIGHT_UNDEFINED:
				// No break here, but only the empty default follows, so "Unspecified" stands.
				currentThemeMode = "Unspecified";
			default:
				break;
		}
		return currentThemeMode;
	}
}
