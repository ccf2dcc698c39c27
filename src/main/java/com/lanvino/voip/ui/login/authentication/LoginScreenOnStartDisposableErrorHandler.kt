/*
 * A shared, stateless error consumer with the same behaviour and tag as the other login screen
 * error handlers; only its name tells them apart.
 */
package com.lanvino.voip.ui.login.authentication

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Errors from the onStart disposable are passed to CrashInDebug under the "LoginScreen" tag.
 */
internal object LoginScreenOnStartDisposableErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = CrashInDebug.with("LoginScreen", throwable)

}
