/*
 * Opens the system location source settings screen for a result under the caller's request code,
 * and shows a long toast instead when no activity can handle the intent.
 */
package com.lanvino.common.permission

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import com.lanvino.common.R
import com.lanvino.common.modules.BriaGraph

fun Activity.showLocationSourceSettings(requestCode: Int) {

    val intent = Intent()
    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS

    try {
        startActivityForResult(intent, requestCode)
    } catch (e: ActivityNotFoundException) {
        BriaGraph.getToaster().toastLongWhenInForeground(this.getString(R.string.tSomethingWrongTryAgain))
    }
}

private const val TAG = "ShowLocationSourceSettings"
