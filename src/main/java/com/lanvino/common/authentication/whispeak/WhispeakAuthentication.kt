/*
 * speaker is read from a private preferences file each time it is asked for. Neither public action
 * writes that file, so speaker returns whatever is already stored under that file and key, or an
 * empty string.
 */
package com.lanvino.common.authentication.whispeak

import android.content.Context
import com.lanvino.common.util.Log

/**
 * Voice-biometric login through the Whispeak service: the user enrolls a voice print (a speaker)
 * once, then logs in by voice. The enrolled speaker id is kept in the app's preferences. This
 * build has no Whispeak service address or client library, so enrollment and authentication are
 * refused (logged) and no speaker is ever enrolled.
 */
class WhispeakAuthentication(context: Context) {

    /**
     * Takes the application context, so keeping this object alive does not hold on to an Activity.
     */
    private val preferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The enrolled speaker id, empty until an enrollment succeeded. */
    val speaker: String
        get() = preferences.getString(KEY_SPEAKER, "") ?: ""

    /** Starts enrolling the user's voice in the given language ("en" ...). */
    fun createEnrollment(language: String) {
        Log.w(TAG, "createEnrollment($language): no Whispeak service in this build, not enrolled")
    }

    /** Verifies the user's voice against the enrolled speaker. */
    fun performAuthentication() {
        Log.w(TAG, "performAuthentication(): no Whispeak service in this build, speaker $speaker not verified")
    }

    private companion object {
        const val TAG = "WhispeakAuthentication"
        /**
         * The file name and the key must match wherever the speaker id is written, or speaker will
         * not find it.
         */
        const val PREFS = "whispeak"
        const val KEY_SPEAKER = "speaker"
    }
}
