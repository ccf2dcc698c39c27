/*
 * Helpers for sending SIP instant messages through the push server over HTTP. createJson wraps the
 * message fields in a publicPushRequest object. postJsonRequest posts that body with a Base64
 * credential built from the push server key and secret, making up to two attempts. parseErrorCode
 * reads errorCode from the same wrapper in the reply, and getTransportType gives the numeric
 * transport codes that the sender maps back to names.
 */
@file:JvmName("SendSipImOverHttpKt")

package com.lanvino.common.messagingandpresence

import android.text.TextUtils

import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.registration.channels.public_push.PublicPushUtils
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.ESipTransportType
import com.lanvino.common.util.Base64
import com.lanvino.common.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.net.HttpURLConnection

internal const val TAG: String = "SendSipImOverHttp"

/**
 * Maps the account's SIP transport to 4 for TLS, 3 for TCP, and 2 for UDP or any other value. Null
 * account data gives -1.
 */
fun AccountData?.getTransportType(): Int {
    if (this == null) return -1
    return when (getEnum(EAccountSetting.SipTransport, ESipTransportType::class.java)) {
        ESipTransportType.TLS -> 4
        ESipTransportType.TCP -> 3
        ESipTransportType.UDP -> 2
        else -> 2
    }
}

fun createJson(transportType: String,
               accountUuid: String,
               applicationId: String,
               pushToken: String,
               fromDisplayName: String,
               fromAddress: String,
               toDisplayName: String,
               toAddress: String,
               imId: String,
               message: String,
               sipMessageType: SipMessageType): JsonObject {
    val jsonObject = JsonObject()

    val publicPushRequest = JsonObject()
    publicPushRequest.addProperty("method", "sendIm")
    publicPushRequest.addProperty("sipTransport", transportType)
    publicPushRequest.addProperty("accountUUID", accountUuid)
    publicPushRequest.addProperty("applicationId", applicationId)
    publicPushRequest.addProperty("token", pushToken)
    publicPushRequest.addProperty("pushType", "gcm")
    publicPushRequest.addProperty("sandbox", false)
    publicPushRequest.addProperty("from", fromDisplayName.formatEndpoint(fromAddress))
    publicPushRequest.addProperty("to", toDisplayName.formatEndpoint(toAddress))
    publicPushRequest.addProperty("imID", imId)
    publicPushRequest.addProperty("contentType", "text/plain")
    publicPushRequest.addProperty("contents", message)
    publicPushRequest.addProperty("messagetype", sipMessageType.format())

    jsonObject.add("publicPushRequest", publicPushRequest)

    return jsonObject
}

/**
 * Quotes the receiver as the display name and puts the address in angle brackets, so display name
 * X and address Y give "X"<Y>.
 */
private fun String.formatEndpoint(address: String): String {
    return "\"$this\"<$address>"
}

/**
 * Returns null when the reply is not a JSON object, has no publicPushRequest wrapper or no
 * errorCode, or has an errorCode that cannot be read as an int. Each exception is logged and
 * swallowed.
 */
fun parseErrorCode(jsonString: String): Int? {
    try {
        val jsonElement = JsonParser.parseString(jsonString)
        return jsonElement.asJsonObject.getAsJsonObject("publicPushRequest")?.getAsJsonPrimitive("errorCode")?.asInt
    } catch (e: Exception) {
        Log.e(TAG, "", e)
        return null
    }
}

internal fun postJsonRequest(settings: ISettingsReader<ESetting>, pushToken: String, pushServerUrl: String, jsonBody: String): String? {
    if (TextUtils.isEmpty(pushToken)) {
        Log.e(TAG, "Push token is null or empty.")
        return null
    }

    if (TextUtils.isEmpty(pushServerUrl)) {
        Log.e(TAG, "Push server url not configured.")
        return null
    }

    // Key and secret are joined as key:secret before Base64 encoding, and the result is passed to
    // PublicPushUtils.post on every attempt.
    val s = (settings.getStr(ESetting.PushServerKey) + ":" + settings.getStr(ESetting.PushServerSecret)).toByteArray()
    val authCode = Base64.encodeBytes(s)

    // There are two attempts in all. When attempt 1 fails, attempt++ yields 1, so the loop sleeps
    // 2000 ms and doubles the delay. When attempt 2 fails, attempt++ yields 2, which equals
    // retryCount, and the loop breaks.
    var retryDelay: Long = 2000
    var attempt = 1
    val retryCount = 2

    while (true) {
        Log.d(TAG, "attempt #$attempt")
        try {
            val postResponse = PublicPushUtils.post(pushServerUrl, authCode, jsonBody, settings)
            Log.d(TAG, "result = ${postResponse.responseCode}: ${postResponse.response}")
            // Only HTTP 200 returns the body. Any other status or an exception falls through to
            // the retry logic.
            if (postResponse.responseCode == HttpURLConnection.HTTP_OK) {
                return postResponse.response
            }
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }

        Log.e(TAG, "failed on attempt $attempt/$retryCount")

        if (attempt++ == retryCount)
            break

        try {
            Thread.sleep(retryDelay)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag that catching InterruptedException cleared, then gives
            // up without a further attempt.
            Thread.currentThread().interrupt()
            Log.e(TAG, "Interrupted.")
            break
        }

        retryDelay *= 2
    }

    Log.e(TAG, "Failure.")

    return null
}

fun SipMessageType.format(): String {
    return when (this) {
        SipMessageType.IM -> "im"
        SipMessageType.Sms -> "sms"
    }
}
