/*
 * Holds the custom login and logout intent action strings.
 */
package com.lanvino.common.modules

object ExportedReceiverIntent {
    const val ACTION_LOGIN = "custom.intent.action.LOGIN"
    const val ACTION_LOGOUT = "custom.intent.action.LOGOUT"
}
