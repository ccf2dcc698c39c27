package com.lanvino.common.util

import android.app.Application
import android.graphics.PixelFormat
import android.graphics.PointF
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import com.lanvino.common.R
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.permission.PermissionChecker
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * This software is managing rendering of UI elements in the floating overlay during
 * ongoing screen sharing.
 * From UI perspective it is just rendering the floating overlay button, to allow immediate
 * switching of screen sharing OFF.
 */
class ScreenRecorderUI(
        private val application: Application,
        private val permissionChecker: PermissionChecker,
        private val systemServices: SystemServices
) {
    private val windowManager: WindowManager
        get() = systemServices.applicationWindowManager

    private var overlayView: ViewGroup? = null

    /**
     * Held so the touch listener can invoke it on a tap; stays set after the button is hidden.
     */
    private var stopRecording: (() -> Boolean)? = null


    fun showStopButtonInOverlay(stopRecording: () -> Boolean) {
        Log.d(TAG, "Showing the overlay.")

        // Without overlay permission, addView for an overlay window would fail, so nothing is
        // shown or stored.
        if (!permissionChecker.specialPermissions.canDrawOverlays()) {
            Log.i(TAG, "Cannot draw overlays.")
            return
        }

        // Save the stopRecording lambda.
        this.stopRecording = stopRecording

        // Remove a view left from an earlier call before replacing the reference.
        overlayView?.let { windowManager.removeView(it) }

        // Inflate the overlay view from a layout.
        overlayView = LayoutInflater.from(application)
                .inflate(R.layout.screen_recording_overlay, null, false) as ViewGroup
        // Each call inflates a new view; any earlier view was removed above.
        overlayView?.setOnTouchListener(OverlayTouchListener())

        // Create the params for the view we're going to display.
        val params = createLayoutParams()

        // Finally show the overlay button in the window.
        windowManager.addView(overlayView, params)
    }

    private fun createLayoutParams(): WindowManager.LayoutParams {
        // Not focusable, so key input keeps going to the app underneath while the button floats on
        // top.
        return WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                // Use the overlay type introduced in Android O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        ).apply {
            windowAnimations = R.style.WindowFadeAnimationTransition
            // START or TOP makes x and y offsets from the top-left corner, matching the raw screen
            // coordinates used when dragging.
            gravity = Gravity.START or Gravity.TOP
            x = 50  // FIXME: these should probably be some sorta constants
            y = 100
        }
    }

    fun hideStopButton() {
        Log.d(TAG, "Hiding the button.")
        if (overlayView == null) {
            Log.w(TAG, "Nothing to hide.")
            return
        }
        // overlayView is cleared, so a second call finds nothing to hide.
        windowManager.removeView(overlayView)
        overlayView = null
    }

    private inner class OverlayTouchListener : View.OnTouchListener {
        private val mTouchSlop: Int

        /**
         * Null until the first event of a gesture; stays set afterwards, so later gestures reuse
         * the down position recorded in ACTION_DOWN.
         */
        private var mStartPoint: PointF? = null // set on ACTION_DOWN
        private var mIsMoving = false
        private var mStartTime = System.currentTimeMillis()

        init {
            val configuration = ViewConfiguration.get(application)
            mTouchSlop = configuration.scaledTouchSlop
        }

        private fun distance(point: PointF, nextX: Float, nextY: Float): Float {
            return sqrt((point.x - nextX).toDouble().pow(2.0) + (point.y - nextY).toDouble().pow(2.0)).toFloat()
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mStartTime = System.currentTimeMillis()
                    mStartPoint = PointF(event.rawX, event.rawY)
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Figure out if the event is a drag.
                    if (mStartPoint == null) {
                        mStartTime = System.currentTimeMillis()
                        mStartPoint = PointF(event.rawX, event.rawY)
                    }
                    // A gesture only counts as a drag once it leaves the touch slop radius, so
                    // small finger jitter does not move the button.
                    if (!mIsMoving && distance(mStartPoint!!, event.rawX, event.rawY) > mTouchSlop) {
                        mIsMoving = true
                    }

                    // Update the position of the overlay.
                    if (mIsMoving) {
                        val params = v.layoutParams as WindowManager.LayoutParams
                        // Centres the view under the finger; e.g. rawX 300 with width 100 gives x
                        // = 250.
                        params.x = (event.rawX - v.width / 2).roundToInt()
                        params.y = (event.rawY - v.height / 2).roundToInt()
                        // The params object was changed in place, so passing v.layoutParams
                        // applies the new x and y.
                        windowManager.updateViewLayout(v, v.layoutParams)
                    }

                    return true
                }

                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    // Check if the click was actually a drag. If it was, then ignore the click.
                    if (mStartPoint == null) {
                        mStartTime = System.currentTimeMillis()
                        mStartPoint = PointF(event.rawX, event.rawY)
                    }

                    // A tap must end within 150 ms of the down event and stay within one view
                    // width of where it started.
                    val isTapWithDuration = System.currentTimeMillis() - mStartTime < 150
                    val isDisplacementLessThanDiameter =
                            distance(mStartPoint!!, event.rawX, event.rawY) < v.width
                    // Reset here so the next gesture starts as a potential tap rather than a drag.
                    mIsMoving = false

                    // Check if it really was a tap event.
                    if (isTapWithDuration && isDisplacementLessThanDiameter) {
                        stopRecording?.invoke()
                    }

                    return true
                }
                else -> {
                    // Other actions are not consumed.
                    return false
                }
            }
        }
    }

    companion object {
        private const val TAG = "ScreenRecorderUI"
    }
}
