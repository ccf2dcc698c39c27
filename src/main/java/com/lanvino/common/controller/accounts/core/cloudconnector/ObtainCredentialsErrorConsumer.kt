/*
 * An RxJava error consumer for obtaining credentials that passes any throwable to CrashInDebug
 * under the CloudServicesManager tag.
 */
package com.lanvino.common.controller.accounts.core.cloudconnector

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

private object ObtainCredentialsErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        CrashInDebug.with("CloudServicesManager", throwable)
    }
}
