package com.lanvino.common.controller.im.remotestorage.xmppsync

import com.rendator.sdk.SipRemoteSyncApi

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound property reference to XmppSyncModule.api
internal class XmppSyncModuleApiPropertyReference(module: XmppSyncModule) : MutablePropertyReference0Impl(
        module, XmppSyncModule::class.java, "api", "getApi()Lcom/rendator/sdk/SipRemoteSyncApi;", 0
) {

    /**
     * Reads and writes go straight to the module's api property on the bound receiver, so this
     * reference always reflects its current value.
     */
    override fun get(): Any? = (receiver as XmppSyncModule).api

    /**
     * api is lateinit and can hold no null: a null value throws, as a plain assignment would.
     */
    override fun set(value: Any?) {
        (receiver as XmppSyncModule).api = value as SipRemoteSyncApi
    }
}
