/*
 * Builds a non-cancelable AlertDialog that explains why the app wants certain permissions, reading
 * its inputs from a Bundle under the keys declared here. The title joins the app name with
 * readable labels for the permissions to explain, mapped by getFromDictionary. The message appends
 * fixed reconsider and show-never strings to an optional caller message. OK requests a separate
 * set, the permissions to request, with the bundle's request code; Cancel hands that code to the
 * activity's explanationDialogCancelled. Both buttons log and send an analytics event before
 * acting.
 */
package com.lanvino.common.permission

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.lanvino.common.R
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.ui.CreateDialogThreadCheck
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

object PermissionExplanationDialogBuilder {

    /**
     * Bundle key for an optional text placed before the fixed message; when it is absent the
     * prefix is empty, so the message then starts with a space.
     */
    const val MESSAGE = "MESSAGE"

    /* Bundle key for the permissions to explain. */
    const val PERMISSIONS_TO_EXPLAIN = "PERMISSIONS_TO_EXPLAIN"

    /* Bundle key for the permissions to request. */
    const val PERMISSIONS_TO_REQUEST = "PERMISSIONS_TO_REQUEST"

    /**
     * Bundle key for the request code; Bundle.getInt gives 0 when the key is absent.
     */
    const val REQUEST_CODE = "REQUEST_CODE"

    /**
     * Returns null, after reporting through CrashInDebug, when either permission array is missing
     * or empty; otherwise returns a created dialog that the caller still has to show.
     */
    fun build(activity: AbstractActivity, bundle: Bundle): Dialog? {

        val permissionsToExplain = bundle.getStringArray(PERMISSIONS_TO_EXPLAIN)
        if (permissionsToExplain.isNullOrEmpty()) {
            CrashInDebug.with(TAG, "No permissions to explain.")
            return null
        }

        val permissionsToRequest = bundle.getStringArray(PERMISSIONS_TO_REQUEST)
        if (permissionsToRequest.isNullOrEmpty()) {
            CrashInDebug.with(TAG, "No permissions to request.")
            return null
        }

        val requestCode = bundle.getInt(REQUEST_CODE)

        val appName = activity.getString(R.string.app_name)
        val wantsTo = activity.getString(R.string.tWantsTo)

        // Example: READ_CONTACTS and CAMERA become the contact label and the camera label joined
        // by ", ".
        val permissionsToExplainString =
            permissionsToExplain.joinToString(", ") { androidPermission -> getFromDictionary(activity, androidPermission) }

        val title = appName + " " + wantsTo + " " + permissionsToExplainString

        val messagePrefix = bundle.getString(MESSAGE, "")
        val reconsider = activity.getString(R.string.tReconsiderPermission)
        val showNever = activity.getString(R.string.tShowNever)

        val dialogMessage = messagePrefix + " " + reconsider + " " + showNever

        CreateDialogThreadCheck.check()

        // Not cancelable, so the dialog closes only through one of the two buttons, and one of
        // their callbacks always runs.
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(dialogMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.tOk, object : DialogInterface.OnClickListener {

                override fun onClick(dialog: DialogInterface, which: Int) {

                    Log.d(TAG, "Explanation accepted for $permissionsToExplainString")
                    sendAnalyticsForExplanationDialog(true, permissionsToExplain)
                    // The permissions requested here may differ from those explained; the outcome
                    // comes back through the activity's permission result callback with this
                    // requestCode.
                    ActivityCompat.requestPermissions(activity, permissionsToRequest, requestCode)
                }
            })
            .setNegativeButton(R.string.tCancel, object : DialogInterface.OnClickListener {

                override fun onClick(dialog: DialogInterface, which: Int) {

                    Log.d(TAG, "Explanation not accepted for $permissionsToExplainString")
                    sendAnalyticsForExplanationDialog(false, permissionsToExplain)
                    activity.explanationDialogCancelled(requestCode)
                }
            })
            .create()
    }

    /**
     * Maps known permission strings to localized labels; any other string loses the
     * android.permission. prefix, e.g. android.permission.SEND_SMS becomes SEND_SMS, and strings
     * without that prefix pass through unchanged.
     */
    private fun getFromDictionary(context: Context, androidPermission: String): String {
        return when (androidPermission) {
            Manifest.permission.READ_CONTACTS -> context.getString(R.string.tPermReadContact)
            Manifest.permission.WRITE_CONTACTS -> context.getString(R.string.tPermWriteContact)
            Manifest.permission.RECORD_AUDIO -> context.getString(R.string.tPermMicrophone)
            Manifest.permission.CAMERA -> context.getString(R.string.tPermCamera)
            Manifest.permission.ACCESS_FINE_LOCATION -> context.getString(R.string.tPermLocation)
            Manifest.permission.READ_PHONE_STATE -> context.getString(R.string.tPermReadPhoneState)
            Manifest.permission.READ_EXTERNAL_STORAGE -> context.getString(R.string.tPermReadExternalStorage)
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> context.getString(R.string.tPermUseExternal)

            else -> if (androidPermission.contains(ANDROID_PERMISSION_PREFIX)) {
                androidPermission.replace(ANDROID_PERMISSION_PREFIX, "")
            } else {
                androidPermission
            }
        }
    }

    private fun sendAnalyticsForExplanationDialog(accepted: Boolean, permissions: Array<String>) {
        // Any Throwable from building or sending the event is swallowed, so an analytics failure
        // cannot stop the permission request or the cancel handling that follows.
        try {
            val bundle = Bundle()
            bundle.putBoolean("accepted", accepted)
            // Joined by a bare comma, e.g.
            // "android.permission.CAMERA,android.permission.RECORD_AUDIO".
            bundle.putString("permissions", permissions.joinToString(","))
            Analytics.send("permission_explanation_outcome", bundle)
        } catch (_: Throwable) {
            // Left empty
        }
    }

    private const val TAG = "PermissionExplanationDialogBuilder"
    private const val ANDROID_PERMISSION_PREFIX = "android.permission."
}
