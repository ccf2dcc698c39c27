/*
 * Formats a call's timestamp and duration in seconds into display strings for the call log views.
 */
package com.lanvino.voip.ui.main.calllog.util

import android.content.Context
import android.text.format.DateUtils

import com.lanvino.voip.R

fun getCallDate(date: Long, context: Context): String {
    // Includes weekday, date, year and time. capitalize() upper-cases only the first character.
    val dateTime = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE)
    //capitalize the first letter
    return dateTime.capitalize()
}

fun getCallDuration(durationSeconds: Int, context: Context): String {
    // For 125 seconds this gives 2 minutes and 5 seconds, which produces the plural minute text, a
    // space, then the plural second text.
    val callMinutes = durationSeconds / 60
    val callSeconds = durationSeconds % 60
    // Both 0 and 1 take the singular form.
    val minutesString = if (callMinutes <= 1)
        context.getString(R.string.logMinuteSingle, callMinutes)
    else
        context.getString(R.string.logMinutePlural, callMinutes)
    val secondsString = if (callSeconds <= 1)
        context.getString(R.string.logSecondSingle, callSeconds)
    else
        context.getString(R.string.logSecondPlural, callSeconds)
    // Under one minute only the seconds text is returned, so 45 gives just the plural seconds
    // string.
    return if (callMinutes > 0) {
        minutesString + " " + secondsString
    } else {
        secondsString
    }
}

/** Receiver form of [getCallDate] the view holders call. */
@JvmName("callDate")
fun Long.getCallDate(context: Context): String = getCallDate(this, context)

/** Receiver form of [getCallDuration] the view holders call. */
@JvmName("callDuration")
fun Int.getCallDuration(context: Context): String = getCallDuration(this, context)
