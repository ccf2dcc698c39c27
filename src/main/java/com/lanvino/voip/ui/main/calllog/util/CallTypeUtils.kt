/*
 * Maps a call log CallType to the drawable and the localized text shown for a call. Each function
 * has a receiver-style wrapper for callers that use extension syntax.
 */
package com.lanvino.voip.ui.main.calllog.util

import android.content.Context

import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.voip.R

fun getCallTypeIconResId(callType: CallType): Int {
    // Any type not listed here, such as OUTGOING, VOICE_MAIL, CONFERENCE or CONFERENCE_HOSTED,
    // gets the outgoing icon.
    val deviceIcon: Int = when (callType) {
        CallType.INCOMING -> R.drawable.ic_history_call_incoming
        CallType.MISSED -> R.drawable.ic_history_call_missed
        CallType.FORWARDED -> R.drawable.ic_history_call_forwarding
        CallType.COMPLETED_ELSEWHERE -> R.drawable.ic_history_call_ans_else
        CallType.BLOCKED -> R.drawable.ic_history_call_blocked
        else -> R.drawable.ic_history_call_outgoing
    }
    return deviceIcon
}


fun getCallInfoText(type: CallType, deviceName: String, context: Context): String {
    // Stays empty for any type the when statement below does not list.
    var calInfoText = ""
    when (type) {
        CallType.INCOMING -> calInfoText = string(context, R.string.comm_log_incoming_call)
        CallType.OUTGOING -> calInfoText = string(context, R.string.comm_log_outgoing_call)
        CallType.MISSED -> calInfoText = string(context, R.string.comm_log_missed_call)
        CallType.VOICE_MAIL -> calInfoText = string(context, R.string.comm_log_outgoing_call)
        CallType.CONFERENCE -> calInfoText = string(context, R.string.comm_log_vccs_call)
        CallType.FORWARDED -> calInfoText = string(context, R.string.comm_log_forwarded_call)
        // An empty deviceName gives the generic answered-elsewhere text. Otherwise the
        // other-device text is followed by a space and the name, so "Desk phone" ends up as that
        // string plus " Desk phone".
        CallType.COMPLETED_ELSEWHERE -> calInfoText = if (deviceName.isEmpty())
            string(context, R.string.comm_log_answ_else_call)
        else
            string(context, R.string.comm_log_answ_on_another_device_call) + " " + deviceName
        CallType.BLOCKED -> calInfoText = string(context, R.string.comm_log_blocked_call)
        CallType.CONFERENCE_HOSTED -> calInfoText = string(context, R.string.comm_log_vccs_hosted_call)
    }
    return calInfoText
}

/**
 * Reads a plain string with no format arguments from the context's resources.
 */
private fun string(context: Context, resId: Int): String = context.getResources().getString(resId)

/** Receiver form of [getCallTypeIconResId] the view holders call. */
@JvmName("callTypeIconResId")
fun CallType.getCallTypeIconResId(): Int = getCallTypeIconResId(this)

/** Receiver form of [getCallInfoText] the view holders call. */
@JvmName("callInfoText")
fun CallType.getCallInfoText(deviceName: String, context: Context): String = getCallInfoText(this, deviceName, context)
