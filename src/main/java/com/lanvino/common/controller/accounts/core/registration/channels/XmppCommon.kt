/*
 * Turns an integer XMPP error code into a user-facing message read from the Context's string
 * resources. Code 1 yields null. Codes 2 to 16 each map to a fixed string. Any other value is
 * reported through CrashInDebug and falls back to a generic login-error text with the code
 * appended.
 */
package com.lanvino.common.controller.accounts.core.registration.channels

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.util.CrashInDebug

object XmppCommon {
    private const val TAG = "XmppCommon"

    fun getXmppErrorDescription(context: Context, errorCode: Int): String? {
        return when (errorCode) {
            // Code 1 produces no message, so callers get null instead of a string.
            1 -> null
            2 -> context.getString(com.lanvino.common.R.string.msgNoHandlerSet)
            3 -> context.getString(R.string.msgIOError)
            4 -> context.getString(R.string.msgDNSError)
            5 -> context.getString(R.string.tUnknownHost)
            6 -> context.getString(R.string.msgConnectionRefused)
            7 -> context.getString(R.string.msgAlreadyEnabled)
            8 -> context.getString(R.string.msgNotEnabled)
            9 -> context.getString(R.string.msgAlreadyConnected)
            10 -> context.getString(R.string.msgNotConnected)
            11 -> context.getString(R.string.msgParseError)
            12 -> context.getString(R.string.msgStreamError)
            13 -> context.getString(R.string.msgTLSFailed)
            14 -> context.getString(R.string.msgCompressionFailed)
            15 -> context.getString(R.string.msgNoSupportedAuth)
            16 -> context.getString(R.string.msgFailedToAuthenticate)
            else -> {
                // Unknown codes still return usable text: for code 42 the result is the
                // tLoginError string followed directly by "42", with no separator added here.
                CrashInDebug.with(TAG, "Unknown error: $errorCode")
                context.getString(R.string.tLoginError) + errorCode
            }
        }
    }
}
