/*
 * A shutdown action whose only step is calling destroy on the video controller it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.video.VideoController

/**
 * Shutdown action of [VideoController]: destroys the video controller.
 */
internal object BriaGraphVideoControllerShutdown : (VideoController) -> Unit {
    override fun invoke(value: VideoController) {
        value.destroy()
    }
}
