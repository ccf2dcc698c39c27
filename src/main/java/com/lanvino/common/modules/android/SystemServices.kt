/*
 * Gives typed access to Android system services by name. Each property is a lazy delegate that
 * calls context.getSystemService on first read and casts the result; later reads return the cached
 * instance. BiometricManager comes from androidx's BiometricManager.from rather than from a
 * service name.
 */
package com.lanvino.common.modules.android

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.bluetooth.BluetoothManager
import android.hardware.SensorManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import androidx.biometric.BiometricManager

/**
 * The Android system services the app uses, each looked up once from the application context.
 */
class SystemServices(private val context: Context) {

    /**
     * Reified T lets the cast check the real class at runtime, so a null or mismatched service
     * makes the first read throw. Because lazy caches only a successful result, the lookup is
     * tried again on the next read. The default lazy is synchronized, so concurrent first reads
     * compute the value once.
     */
    private inline fun <reified T : Any> service(name: String): Lazy<T> =
        lazy { context.getSystemService(name) as T }

    val activityManager: ActivityManager by service(Context.ACTIVITY_SERVICE)
    val alarmManager: AlarmManager by service(Context.ALARM_SERVICE)
    val applicationWindowManager: WindowManager by service(Context.WINDOW_SERVICE)
    val audioManager: AudioManager by service(Context.AUDIO_SERVICE)
    val bluetoothManager: BluetoothManager by service(Context.BLUETOOTH_SERVICE)
    val downloadManager: DownloadManager by service(Context.DOWNLOAD_SERVICE)
    val keyguardManager: KeyguardManager by service(Context.KEYGUARD_SERVICE)
    val locationManager: LocationManager by service(Context.LOCATION_SERVICE)
    val powerManager: PowerManager by service(Context.POWER_SERVICE)
    val sensorManager: SensorManager by service(Context.SENSOR_SERVICE)
    val telephonyManager: TelephonyManager by service(Context.TELEPHONY_SERVICE)
    val wifiManager: WifiManager by service(Context.WIFI_SERVICE)
    val biometricManager: BiometricManager by lazy { BiometricManager.from(context) }
}
