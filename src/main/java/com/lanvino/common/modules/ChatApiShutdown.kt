/*
 * A shutdown action whose only step is calling destroy on the chat API it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.ChatApi

/**
 * Shutdown action of [ChatApi]: destroys the chat API.
 */
internal object ChatApiShutdown : (ChatApi) -> Unit {
    override fun invoke(value: ChatApi) {
        value.destroy()
    }
}
