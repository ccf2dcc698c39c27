/*
 * Translates call types between the local CallType enum and the integer codes of the remote call
 * history, and builds a feature bitmask for an entry. The two directions are not inverses:
 * COMPLETED_ELSEWHERE is sent as 1 and comes back as INCOMING. Any unknown code also reads as
 * INCOMING.
 */
@file:JvmName("CallTypeMapping")

package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType

// Call history types as the remote sync server stores them in the type bits of an item's state.
private const val SDK_INCOMING = 1
private const val SDK_OUTGOING = 2
private const val SDK_MISSED = 3
private const val SDK_FORWARDED = 4
private const val SDK_BLOCKED = 5
private const val SDK_CONFERENCE = 6
private const val SDK_CONFERENCE_HOSTED = 7
private const val SDK_VOICE_MAIL = 8

// Feature utilization bits of an item's state.
private const val FEATURE_CONFERENCE = 1
private const val FEATURE_CONFERENCE_HOSTED = 2
private const val FEATURE_VIDEO = 4

/**
 * The call type of a server call history type. A call completed elsewhere is stored as incoming
 * (the primary device tells them apart); unknown types read as incoming.
 */
fun fromSdkCallType(sdkCallType: Int): CallType = when (sdkCallType) {
    // SDK_INCOMING needs no branch here: 1, and any value outside 1..8 such as 0 or 9, falls to
    // the else.
    SDK_OUTGOING -> CallType.OUTGOING
    SDK_MISSED -> CallType.MISSED
    SDK_FORWARDED -> CallType.FORWARDED
    SDK_BLOCKED -> CallType.BLOCKED
    SDK_CONFERENCE -> CallType.CONFERENCE
    SDK_CONFERENCE_HOSTED -> CallType.CONFERENCE_HOSTED
    SDK_VOICE_MAIL -> CallType.VOICE_MAIL
    else -> CallType.INCOMING
}

/**
 * The extension and the plain function both compile to a static method taking one int, so a
 * distinct JVM name is required to avoid a clash.
 */
@JvmName("fromSdkCallTypeOf")
fun Int.fromSdkCallType(): CallType = fromSdkCallType(this)

/**
 * The server call history type of a call type.
 */
fun toSdkCallType(callType: CallType): Int = when (callType) {
    // Both cases map to 1, so COMPLETED_ELSEWHERE cannot be recovered from the code alone.
    CallType.INCOMING, CallType.COMPLETED_ELSEWHERE -> SDK_INCOMING
    CallType.OUTGOING -> SDK_OUTGOING
    CallType.MISSED -> SDK_MISSED
    CallType.FORWARDED -> SDK_FORWARDED
    CallType.BLOCKED -> SDK_BLOCKED
    CallType.CONFERENCE -> SDK_CONFERENCE
    CallType.CONFERENCE_HOSTED -> SDK_CONFERENCE_HOSTED
    CallType.VOICE_MAIL -> SDK_VOICE_MAIL
}

/**
 * Same JVM signature clash as fromSdkCallTypeOf, resolved the same way.
 */
@JvmName("toSdkCallTypeOf")
fun CallType.toSdkCallType(): Int = toSdkCallType(this)

/**
 * The feature utilization bits of an entry: conference, hosted conference, video.
 */
fun CallLogEntity.utilizationStateFromCallType(): Int {
    // Example: a hosted conference with video gives 1 or 2 or 4 = 7, and a plain video call gives
    // 4.
    var features = when (callType) {
        CallType.CONFERENCE -> FEATURE_CONFERENCE
        CallType.CONFERENCE_HOSTED -> FEATURE_CONFERENCE or FEATURE_CONFERENCE_HOSTED
        else -> 0
    }
    if (videoCall) features = features or FEATURE_VIDEO
    return features
}
