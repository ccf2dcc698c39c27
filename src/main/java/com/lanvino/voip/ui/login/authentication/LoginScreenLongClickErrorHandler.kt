/*
 * A shared, stateless RxJava error consumer that holds no reference to the login screen, so it can
 * be reused across subscriptions.
 */
package com.lanvino.voip.ui.login.authentication

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Errors from the long-click stream are passed to CrashInDebug under the "LoginScreen" tag.
 */
internal object LoginScreenLongClickErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = CrashInDebug.with("LoginScreen", throwable)

}
