/*
 * An RxJava Consumer, so it fits the error argument of subscribe; one stateless object can serve
 * every subscription.
 */
package com.lanvino.common.controller.contacts.ldap

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error consumer that routes failures to CrashInDebug under the "LdapModule" tag.
 */
object LdapModuleErrorHandler : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        CrashInDebug.with("LdapModule", error)
    }
}
