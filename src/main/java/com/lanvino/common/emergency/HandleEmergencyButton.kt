/*
 * Reacts to an emergency button press, but only when the EmergencyButtonEnabled setting is on. It
 * places a call to a configured number, then sets the user's own presence to OnThePhone with a
 * localized emergency text, then posts an empty JSON body to a configured URL. The call and the
 * presence update run in order on the caller's thread. The POST is handed to
 * ThreadExecutors.scheduleWork instead of running inline. Each step reads its own settings and
 * stops early with a log line when its value is empty, which leaves the other steps unaffected.
 */
package com.lanvino.common.emergency

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.presence.OwnPresence
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.kotlin.catch_
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

private const val TAG = "HandleEmergencyButton"

fun handleEmergencyButton(
    context: Context,
    getString: (Int) -> String,
    settings: ISettingsReader<ESetting>,
    ownPresenceManager: OwnPresenceManager,
    phoneController: PhoneController
) {
    // When the feature is off, the function returns before any call, presence change or POST.
    if (!settings.getBool(ESetting.EmergencyButtonEnabled)) {
        Log.d(TAG, "Emergency button not enabled.")
        return
    }

    callEmergencyNumber(settings, phoneController)
    setEmergencyPresenceStatus(getString, ownPresenceManager)
    invokeEmergencyUrl(context, settings)
}

private fun callEmergencyNumber(settings: ISettingsReader<ESetting>, phoneController: PhoneController) {
    catch_ {
        // Falls back to the first configured emergency number when no dedicated button number is set
        val number = settings.getStr(ESetting.EmergencyButtonNumber).takeIf { !it.isNullOrEmpty() } ?: run {
            Log.d(TAG, "EmergencyButtonNumber is empty. Trying EmergencyNumbers.")
            // getList may give null or an empty list, and firstOrNull then yields null. An empty
            // first entry is also rejected, and in both cases the lambda returns without calling.
            // For example, an empty EmergencyButtonNumber with EmergencyNumbers ["112", "110"]
            // calls 112.
            settings.getList<String>(ESetting.EmergencyNumbers, String::class.java)?.firstOrNull().takeIf { !it.isNullOrEmpty() } ?: run {
                Log.w(TAG, "No EmergencyNumbers.")
                return@catch_
            }
        }

        Log.i(TAG, "Calling $number")
        phoneController.call(number, null, "")
    }
}

private fun setEmergencyPresenceStatus(getString: (Int) -> String, ownPresenceManager: OwnPresenceManager) {
    catch_ {
        val presence = OwnPresence(EPresenceStatus.OnThePhone, getString(R.string.tEmergencyButtonEmergencyStatus))
        ownPresenceManager.updateAndSavePresence(presence)
    }
}

private fun invokeEmergencyUrl(context: Context, settings: ISettingsReader<ESetting>) {
    ThreadExecutors.scheduleWork(Runnable {
        try {
            val url = settings.getStr(ESetting.EmergencyButtonUrl).takeIf { !it.isNullOrEmpty() } ?: run {
                Log.d(TAG, "EmergencyButtonUrl is empty.")
                return@Runnable
            }

            // Tokens inside the configured URL are substituted by LocalString.getBrandedString
            // before the request is built.
            val urlWithReplacedTokens = LocalString.getBrandedString(context, url)
            Log.i(TAG, "Posting to $urlWithReplacedTokens")

            // A fresh OkHttpClient is created for every button press.
            val client = OkHttpClient()

            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val body = RequestBody.create(mediaType, "")

            val request = Request.Builder()
                .url(urlWithReplacedTokens)
                .post(body)
                .build()

            // execute() blocks this Runnable until the response arrives, and the response body is
            // read in full into the log line.
            client.newCall(request).execute().let {
                Log.i(TAG, "Response successful: ${it.isSuccessful}, code: ${it.code()}, body: ${it.body()?.string()}")
            }
        } catch (e: Exception) {
            // Exceptions from reading settings, building the URL or the network go to CrashInDebug
            // instead of escaping the Runnable.
            CrashInDebug.with(TAG, e)
        }
    })
}
