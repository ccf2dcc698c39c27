package com.lanvino.common.permission

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.lanvino.common.R
import com.lanvino.common.modules.BriaGraph

/**
 * Opens the system screen where the user lets this app draw over other apps; the result comes
 * back through onActivityResult with the given request code.
 */
fun Activity.showManageOverlayPermissionActivity(requestCode: Int) {
    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
    try {
        startActivityForResult(intent, requestCode)
    } catch (e: ActivityNotFoundException) {
        BriaGraph.getToaster().toastLongWhenInForeground(getString(R.string.tSomethingWrongTryAgain))
    }
}

/** Plain-function form of [showManageOverlayPermissionActivity]. */
@JvmName("showManageOverlayPermissionActivityFor")
fun showManageOverlayPermissionActivity(activity: Activity, requestCode: Int) =
    activity.showManageOverlayPermissionActivity(requestCode)
