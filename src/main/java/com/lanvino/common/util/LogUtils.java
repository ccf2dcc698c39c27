package com.lanvino.common.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.contacts.local.ContactsApi;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingType;
import com.lanvino.common.permission.PermissionChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Diagnostics written to the log before it is sent (and at start-up): the app and device, memory,
 * network, camera, permissions, configuration, settings and accounts. Values of string settings
 * are never written, only whether they are set.
 */
public final class LogUtils {
	private static final String TAG = "LogUtils";

	private LogUtils() {
	}

	/** A debug line that is written only when verbose logging is on. */
	public static void debug(String tag, String message) {
		if (Log.isLoggingEnabled()) {
			Log.d(tag, message);
		}
	}

	public static void logGeneralInfo(Context context) {
		Log.i(TAG, Log.getLogHeaderLines(context));
		Log.i(TAG, "Package: " + context.getPackageName()
				+ ", SDK " + Build.VERSION.SDK_INT
				+ ", ABIs " + java.util.Arrays.toString(Build.SUPPORTED_ABIS)
				+ ", device " + Build.DEVICE + "/" + Build.PRODUCT
				+ ", locale " + Locale.getDefault()
				+ ", time zone " + TimeZone.getDefault().getID());
	}

	public static void logMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			Log.i(TAG, "Memory: available " + info.availMem / 1024 + " KB of " + info.totalMem / 1024
					+ " KB, low " + info.lowMemory + " (threshold " + info.threshold / 1024 + " KB), memory class "
					+ am.getMemoryClass() + " MB");
		}
		Runtime runtime = Runtime.getRuntime();
		Log.i(TAG, "Java heap: max " + runtime.maxMemory() / 1024 + " KB, total " + runtime.totalMemory() / 1024
				+ " KB, free " + runtime.freeMemory() / 1024 + " KB");
	}

	public static void logDebugInfo() {
		Log.i(TAG, "Native heap: size " + Debug.getNativeHeapSize() / 1024 + " KB, allocated "
				+ Debug.getNativeHeapAllocatedSize() / 1024 + " KB, free " + Debug.getNativeHeapFreeSize() / 1024 + " KB");
	}

	public static void logLoadedClasses() {
		Log.i(TAG, "Loaded classes: " + Debug.getLoadedClassCount());
	}

	public static void logNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			@SuppressWarnings("deprecation")
			NetworkInfo active = cm.getActiveNetworkInfo();
			Log.i(TAG, "Active network: " + (active == null ? "none" : active.getTypeName() + " " + active.getSubtypeName()
					+ ", connected " + active.isConnected() + ", roaming " + active.isRoaming()));
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				StringBuilder sb = new StringBuilder("Interface ").append(ni.getName()).append(':');
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					sb.append(' ').append(address.getHostAddress());
				}
				Log.i(TAG, sb.toString());
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not list network interfaces", e);
		}
	}

	public static void logCamera2Info(Context context) {
		CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		if (cameraManager == null) {
			Log.i(TAG, "Cameras: no camera service");
			return;
		}
		try {
			for (String id : cameraManager.getCameraIdList()) {
				CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
				Log.i(TAG, "Camera " + id + ": facing " + c.get(CameraCharacteristics.LENS_FACING)
						+ ", hardware level " + c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
						+ ", orientation " + c.get(CameraCharacteristics.SENSOR_ORIENTATION));
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not read the cameras", e);
		}
	}

	public static void logPermissionsInfo(Context context, PermissionChecker permissionChecker) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					boolean granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
					Log.i(TAG, "Permission " + permission + ": " + (granted ? "granted" : "denied"));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Own package not found", e);
		}
		Log.i(TAG, "Permission " + Manifest.permission.SYSTEM_ALERT_WINDOW + ": "
				+ (permissionChecker.getSpecialPermissions().canDrawOverlays() ? "granted" : "denied"));
	}

	public static void logAndroidConfiguration(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Log.i(TAG, "Configuration: " + context.getResources().getConfiguration());
		Log.i(TAG, "Display: " + metrics.widthPixels + "x" + metrics.heightPixels + ", density " + metrics.density
				+ ", font scale " + context.getResources().getConfiguration().fontScale);
	}

	public static void logNotificationChannelSettings(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Log.i(TAG, "Notifications enabled: " + nm.areNotificationsEnabled());
		for (NotificationChannel channel : nm.getNotificationChannels()) {
			Log.i(TAG, "Notification channel " + channel.getId() + ": importance " + channel.getImportance()
					+ ", sound " + channel.getSound() + ", vibration " + channel.shouldVibrate()
					+ ", bypass DND " + channel.canBypassDnd());
		}
	}

	public static void logContactInfo(ContactsApi contactsApi) {
		try {
			Log.i(TAG, "Local contacts: " + contactsApi.count());
		} catch (Exception e) {
			Log.w(TAG, "Could not count the contacts", e);
		}
	}

	/** The provisioning settings (their names start with "Provisioning"). */
	public static void logProvisioningInfo(ISettingsReader<ESetting> settings) {
		StringBuilder sb = new StringBuilder("Provisioning settings:");
		for (ESetting setting : ESetting.values()) {
			if (setting.name().startsWith("Provisioning")) {
				appendSetting(sb, settings, setting);
			}
		}
		Log.i(TAG, sb.toString());
	}

	/** The codec settings (priorities and enabled codecs) the SDK is configured with. */
	public static void logSdkCodecsInfo() {
		ISettingsReader<ESetting> settings = com.lanvino.common.modules.BriaGraph.INSTANCE.getSettings();
		StringBuilder sb = new StringBuilder("Codec settings:");
		for (ESetting setting : ESetting.values()) {
			if (setting.name().contains("Codec")) {
				appendSetting(sb, settings, setting);
			}
		}
		Log.i(TAG, sb.toString());
	}

	/** All settings and the given accounts, to logcat only. */
	public static void logSettingsToLog(ISettingsReader<ESetting> settings, List<Account> accounts) {
		AndroidLog.d(TAG, settingsDump(null, settings, accounts));
	}

	/** All settings and the given accounts, into the app's own log (which is what gets sent). */
	public static void logSettingsToBriaLog(Context context, ISettingsReader<ESetting> settings, List<Account> accounts) {
		Log.i(TAG, settingsDump(context, settings, accounts));
	}

	private static String settingsDump(Context context, ISettingsReader<ESetting> settings, List<Account> accounts) {
		StringBuilder sb = new StringBuilder("Settings:");
		for (ESetting setting : ESetting.values()) {
			appendSetting(sb, settings, setting);
		}
		if (accounts != null) {
			for (Account account : accounts) {
				sb.append('\n').append(AccountsLog.getAccountInfo(account, context));
			}
		}
		return sb.toString();
	}

	private static void appendSetting(StringBuilder sb, ISettingsReader<ESetting> settings, ESetting setting) {
		sb.append("\n    ").append(setting.name()).append(": ");
		AbstractSettingValue value;
		try {
			value = settings.getSettingValue(setting);
		} catch (Exception e) {
			sb.append("(unreadable)");
			return;
		}
		if (value == null) {
			sb.append("null");
		} else if (setting.getType().getBaseType() == SettingType.EBaseType.ESTR) {
			String text = settings.getStr(setting);
			sb.append(text == null ? "null" : text.isEmpty() ? "\"\"" : "*****");
		} else {
			sb.append(prettifyJsonValue(value.serialize()));
		}
	}

	/** JSON objects and arrays indented for reading; anything else as it is. */
	public static String prettifyJsonValue(String value) {
		if (value == null) {
			return "null";
		}
		String trimmed = value.trim();
		try {
			if (trimmed.startsWith("{")) {
				return new JSONObject(trimmed).toString(2);
			}
			if (trimmed.startsWith("[")) {
				return new JSONArray(trimmed).toString(2);
			}
		} catch (JSONException e) {
			// Not JSON after all: shown as it is.
		}
		return value;
	}
}
