/*
 * The PTT service factory registers this; it calls destroy on the service it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PttService

/**
 * Shutdown action of [PttService]: stops the push-to-talk service.
 */
internal object BriaGraphPttServiceShutdown : (PttService) -> Unit {
    override fun invoke(value: PttService) {
        value.destroy()
    }
}
