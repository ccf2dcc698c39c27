/*
 * Starts a background thread that calls SettingsStringEncoder.touch, so that work runs off the
 * caller's thread.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.settings.core.utils.SettingsStringEncoder
import kotlin.concurrent.thread

object InitializerForSlowComponentsNeededEarly {
    @JvmStatic fun initialize() {
        // The daemon flag means this thread never keeps the process alive.
        thread(name = "InitializerForSlowComponentsNeededEarly", isDaemon = true) {
            SettingsStringEncoder.touch()
        }
    }
}
