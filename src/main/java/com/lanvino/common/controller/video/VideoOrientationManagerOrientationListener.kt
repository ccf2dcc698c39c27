/*
 * Adapter from the system orientation sensor listener to the manager; rate is the sensor delay.
 */
package com.lanvino.common.controller.video

import android.content.Context
import android.view.OrientationEventListener

/**
 * Detector of any angle
 */
class VideoOrientationManagerOrientationListener(private val manager: VideoOrientationManager, context: Context, rate: Int) : OrientationEventListener(context, rate)
{
    /**
     * Forwards the raw sensor angle in degrees, which the system-display handler does not use.
     */
    override fun onOrientationChanged(orientation: Int) {
        // Angles arrive as 0 to 359 degrees, or -1 when the device lies flat, and are passed on
        // unchanged.
        manager.updateOrientation(orientation)
    }

}
