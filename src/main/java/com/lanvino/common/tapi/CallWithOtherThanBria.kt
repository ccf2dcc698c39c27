package com.lanvino.common.tapi

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.lanvino.common.R
import com.lanvino.common.controller.phone.telecom.TelecomFramework
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

object CallWithOtherThanBria {
    /**
     * Start a dialer with provided number using an app other than Bria.
     * On Android R and newer, the number is dialed natively through the telecom framework; if that fails,
     * Intent.createChooser(intent, null) is opened as a fallback. If no app can handle it, a toast is shown.
     * On older versions, the first exported and enabled dial activity whose name does not contain "bria"
     * is started directly without any prompts. If there is none, a toast is shown.
     * @param context Any context.
     * @param number Number passed to dialer.
     */
    @JvmStatic
    fun dialWithoutChooser(context: Context, number: String) {
        val uri = Uri.fromParts("tel", number, null)
        val intent = Intent(Intent.ACTION_DIAL, uri).apply {
            // NEW_TASK is required because the context may not be an Activity; starting an
            // activity from a non-activity context without it throws.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The chooser and toasts run only when the native telecom dial reports failure; a
            // successful native dial ends here.
            if (!TelecomFramework.dialNative(context, number)) {
                // A null title leaves the chooser's default title in place.
                val intentWithChooser = Intent.createChooser(intent, null)
                try {
                    context.startActivity(intentWithChooser)
                } catch (e: ActivityNotFoundException) {
                    Log.fail(LOG_TAG, "", e)
                    Toast.makeText(
                        context,
                        String.format(
                            context.getString(R.string.tAppWasNotFoundWhenTryingToDial),
                            number
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    CrashInDebug.with(LOG_TAG, e)
                    Toast.makeText(
                        context,
                        context.getString(R.string.tSomethingWrongTryAgain),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        } else {
            // Candidates are all activities answering ACTION_DIAL for this tel URI, in the order
            // the package manager returns them.
            context.packageManager.queryIntentActivities(intent, 0)
                .filter { it.activityInfo.exported }
                .filter { it.activityInfo.enabled }
                .filter { !it.activityInfo.name.contains("bria", true) }
                .firstOrNull()
                ?.let {
                    // Setting an explicit component makes the intent go straight to the chosen
                    // activity with no prompt.
                    intent.component = ComponentName(
                        it.activityInfo.applicationInfo.packageName,
                        it.activityInfo.name
                    )
                    context.startActivity(intent)
                }
                ?: Toast.makeText(
                    context,
                    String.format(
                        context.getString(R.string.tAppWasNotFoundWhenTryingToDial), number
                    ), Toast.LENGTH_LONG
                )
                    .show()
        }
    }
}

private const val LOG_TAG = "CallWithOtherThanBria"
