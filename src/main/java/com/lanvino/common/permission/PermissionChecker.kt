/*
 * Answers whether permissions are granted by passing the context and the permission string to
 * PermissionHandler.checkPermission, for enum values and raw strings alike; camera and recordAudio
 * are checked again on every read. The inner SpecialPermissions groups checks that sit outside the
 * runtime grant model: overlay drawing through Settings, and whether location services are on
 * through the location manager from SystemServices.
 */
package com.lanvino.common.permission

import android.Manifest
import android.content.Context
import android.provider.Settings
import androidx.core.location.LocationManagerCompat
import com.lanvino.common.modules.android.SystemServices

class PermissionChecker(private val context: Context, private val systemServices: SystemServices) {

    val specialPermissions = SpecialPermissions()

    fun isPermissionGranted(permission: Permission): Boolean {
        return isPermissionGranted(permission.code)
    }

    fun isPermissionGranted(permission: String): Boolean {
        return PermissionHandler.checkPermission(context, permission)
    }

    val camera
        get() = isPermissionGranted(Manifest.permission.CAMERA)

    val recordAudio
        get() = isPermissionGranted(Manifest.permission.RECORD_AUDIO)

    /**
     * Inner class so it can read the outer context and systemServices.
     */
    inner class SpecialPermissions {

        fun canDrawOverlays() = Settings.canDrawOverlays(context)

        val locationServicesEnabled
            get() = LocationManagerCompat.isLocationEnabled(systemServices.locationManager)
    }
}
