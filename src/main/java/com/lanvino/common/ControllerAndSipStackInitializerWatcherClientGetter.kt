/*
 * Wraps the static getInstance lookup as a function, so each call reads the current instance and
 * not one captured earlier.
 */
package com.lanvino.common

import com.lanvino.common.sdkwrapper.PresenceWatcherSubsClient

/**
 * Hands the buddy requests the Genband watcher client once the Genband module has created it;
 * null until then.
 */
internal object ControllerAndSipStackInitializerWatcherClientGetter : () -> PresenceWatcherSubsClient? {
    override fun invoke(): PresenceWatcherSubsClient? = PresenceWatcherSubsClient.getInstance()
}
