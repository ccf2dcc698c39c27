/*
 * Tracks the screen orientation by listening for display changes and mapping the display rotation
 * to a VideoData orientation, then reports each change to an optional listener. At construction it
 * works out whether the device's unrotated shape is landscape, which the rotation mapping depends
 * on, and then records the initial orientation. Callers pair enableListener with disableListener
 * or destroy. Display-change callbacks arrive on the main thread and go through updateOrientation,
 * which notifies the listener only when the value actually changes.
 */
package com.lanvino.common.controller.video

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Display
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager

import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Log

/**
 * Detects phone orientation.
 */
class VideoOrientationManager(val context: Context,
                              private val mListener: IOrientationChangedListener?)
{
    private var mOrientationEventListener: OrientationEventListener? = null

    private var mDisplayListener: DisplayManager.DisplayListener? = null

    /**
     * Last known orientation; it stays null if the rotation at construction was not one of the
     * four Surface values.
     */
    var orientation: VideoData.EOrientation?
        private set
    private var mOrientationHandler: IOrientationHandler? = null
    var isNaturalOrientationLandscape: Boolean = false
        internal set

    init {
        // Must run before the handler is queried, since the rotation mapping reads
        // isNaturalOrientationLandscape.
        initNaturalOrientation()
        mOrientationHandler = OrientationHandlerSystemDisplay()
        orientation = mOrientationHandler!!.initialOrientation
        mDisplayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {
                // do nothing
            }
            override fun onDisplayRemoved(displayId: Int) {
                // do nothing
            }
            override fun onDisplayChanged(displayId: Int) {
                // The angle is ignored by OrientationHandlerSystemDisplay, which reads the display
                // rotation instead.
                updateOrientation(0)
            }
        }
    }

    fun destroy() {
        Log.d(LOG_TAG, "destroy()")
        // Unregisters while mDisplayListener is still set; after destroy the handler is null, so
        // updateOrientation and setInitialOrientation throw.
        disableListener()
        mOrientationEventListener = null
        mDisplayListener = null
        mOrientationHandler = null
    }

    fun initNaturalOrientation() {
        val display = windowManager.defaultDisplay
        val displayRotation = display.rotation
        val screenSize = AndroidUtils.Screen.getScreenSize(context)
        // A taller-than-wide screen while rotated 90 or 270 degrees, or a wider-than-tall screen
        // at 0 or 180, means the unrotated shape is landscape; for example, a 1920x1080 size at
        // ROTATION_0 gives true, and a square screen gives false.
        if (screenSize.y > screenSize.x && (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) ||
                screenSize.y < screenSize.x && (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180))
            isNaturalOrientationLandscape = true
        else
            isNaturalOrientationLandscape = false
    }

    fun setInitialOrientation() {
        val newOrientation = mOrientationHandler!!.initialOrientation
        // Null results are ignored, and the listener hears only real changes.
        if (newOrientation != null && newOrientation != orientation) {
            orientation = newOrientation
            if (mListener != null)
                mListener.onOrientationChanged(orientation!!)
        }
    }

    fun enableListener() {
        // Callbacks are posted on the main looper, so orientation updates happen on the main
        // thread.
        Log.d(LOG_TAG, "enableListener()")
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).registerDisplayListener(mDisplayListener, Handler(Looper.getMainLooper()))
    }

    fun disableListener() {
        Log.d(LOG_TAG, "disableListener()")
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).unregisterDisplayListener(mDisplayListener)
    }

    fun interface IOrientationChangedListener {
        fun onOrientationChanged(orientation : VideoData.EOrientation)
    }

    inner class OrientationHandlerSystemDisplay : IOrientationHandler {
        private var mDisplay: Display? = null

        override fun getOrientation(angle: Int): VideoData.EOrientation? {
            // keep the display as a member and refresh it once it is no longer valid
            if (mDisplay != null) {
                if (!mDisplay!!.isValid)
                    mDisplay = windowManager.defaultDisplay
            } else
                mDisplay = windowManager.defaultDisplay

            // Rotation is interpreted relative to the natural shape: a natural-portrait device at
            // ROTATION_90 reports Landscape, while a natural-landscape device at ROTATION_90
            // reports PortariatRreverse.
            val rotation = mDisplay!!.rotation
            if (rotation == Surface.ROTATION_0)
                return if (isNaturalOrientationLandscape) VideoData.EOrientation.Landscape else VideoData.EOrientation.Portariat
            if (rotation == Surface.ROTATION_90)
                return if (isNaturalOrientationLandscape) VideoData.EOrientation.PortariatRreverse else VideoData.EOrientation.Landscape
            if (rotation == Surface.ROTATION_180)
                return if (isNaturalOrientationLandscape) VideoData.EOrientation.LandscapeReverse else VideoData.EOrientation.PortariatRreverse
            if (rotation == Surface.ROTATION_270)
                return if (isNaturalOrientationLandscape) VideoData.EOrientation.Portariat else VideoData.EOrientation.LandscapeReverse

            // Reached only for a rotation outside the four Surface constants; callers skip the
            // null.
            return null
        }

        override val initialOrientation: VideoData.EOrientation?
            get() = getOrientation(0)
    }

    interface IOrientationHandler {
        fun getOrientation(angle: Int): VideoData.EOrientation?
        val initialOrientation: VideoData.EOrientation?
    }

    private val windowManager: WindowManager
        get() = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Reads the system auto-rotate setting, treating a missing value as disabled.
     */
    private val isSystemScreenRotationEnabled: Boolean
        get() = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1 // 1 = enabled


    // ------------------------------------------------------------------------------

    internal fun updateOrientation(angle: Int) {
        // Follows the same rule as setInitialOrientation: a null result is dropped, and only a
        // changed value reaches the listener.
        val newOrientation = mOrientationHandler!!.getOrientation(angle)
        if (newOrientation != null && newOrientation != orientation) {
            orientation = newOrientation
            if (mListener != null)
                mListener.onOrientationChanged(orientation!!)
        }
    }

    companion object {
        private const val LOG_TAG = "VideoOrientationManager"
        private const val USE_ACCELEROMETER = false
    }

}
