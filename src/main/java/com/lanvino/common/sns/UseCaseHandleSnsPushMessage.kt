/*
 * Passes a push message's key-value data straight to snsHttpApi.
 */
package com.lanvino.common.sns

class UseCaseHandleSnsPushMessage(private val snsHttpApi: SnsHttpApi) {
 
    fun handle(message: Map<String, String>) {
        snsHttpApi.handlePushMessage(message)
    }
}
