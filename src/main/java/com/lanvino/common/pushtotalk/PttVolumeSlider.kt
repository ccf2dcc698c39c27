/*
 * A vertical volume control whose level is the thumb's bottom margin in the track, taken as a
 * fraction of the track height. Touches map the finger's y position to that margin and keep the
 * active track's height equal to it. The optional callback hears adjusting during a drag and
 * adjusted on release. Setting a volume from code writes the same margin, but retries every 50 ms
 * until the track is laid out, because before layout its height is zero.
 */
package com.lanvino.common.pushtotalk

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanvino.common.R
import com.lanvino.common.util.Log
import kotlin.math.max
import kotlin.math.min

/**
 * Custom volume slider.
 */
class PttVolumeSlider : FrameLayout {

    /**
     * Its bottom margin stores the current level; get and setSeekPosition cast its layout params
     * to ConstraintLayout's, so the layout must keep it in a ConstraintLayout.
     */
    private val thumb: View
    private val trackBackground: View
    /**
     * Kept the same height as the thumb's bottom margin, so it fills the track from the bottom up
     * to the thumb.
     */
    private val trackActive: View

    /**
     * Optional; when it is null, events are dropped.
     */
    var callback: Callback? = null

    /**
     * User is manually dragging the seek bar and has not released his finger yet. We need this state
     * to determine whether updating UI makes sense or not.
     */
    internal var sliding: Boolean = false

    /**
     * All three constructors repeat the same inflation and touch setup so the non-null view fields
     * are assigned on every path.
     */
    constructor(context: Context) : super(context) {
        val container = FrameLayout.inflate(context, R.layout.volume_slider, null)
        thumb = container.findViewById(R.id.volume_slider_thumb)
        trackBackground = container.findViewById(R.id.volume_slider_track_background)
        trackActive = container.findViewById(R.id.volume_slider_track_active)
        addView(container)

        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        sliding = true
                        // The down event itself moves the thumb, so a tap jumps straight to the
                        // tapped level.
                        handleSeekInContainer(event.y.toInt())
                    }
                    // Moves are ignored after a cancel until the next down.
                    MotionEvent.ACTION_MOVE -> if (sliding) handleSeekInContainer(event.y.toInt())
                    MotionEvent.ACTION_UP -> {
                        sliding = false
                        callback?.adjusted(getVolumeZeroToOne())
                    }
                    // Cancel ends the drag without reporting adjusted; the thumb stays where the
                    // last move put it.
                    MotionEvent.ACTION_CANCEL -> sliding = false
                }
                // Consuming every event keeps the rest of the gesture coming to this view after
                // the down.
                return true
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val container = FrameLayout.inflate(context, R.layout.volume_slider, null)
        thumb = container.findViewById(R.id.volume_slider_thumb)
        trackBackground = container.findViewById(R.id.volume_slider_track_background)
        trackActive = container.findViewById(R.id.volume_slider_track_active)
        addView(container)

        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        sliding = true
                        handleSeekInContainer(event.y.toInt())
                    }
                    MotionEvent.ACTION_MOVE -> if (sliding) handleSeekInContainer(event.y.toInt())
                    MotionEvent.ACTION_UP -> {
                        sliding = false
                        callback?.adjusted(getVolumeZeroToOne())
                    }
                    MotionEvent.ACTION_CANCEL -> sliding = false
                }
                return true
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val container = FrameLayout.inflate(context, R.layout.volume_slider, null)
        thumb = container.findViewById(R.id.volume_slider_thumb)
        trackBackground = container.findViewById(R.id.volume_slider_track_background)
        trackActive = container.findViewById(R.id.volume_slider_track_active)
        addView(container)

        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        sliding = true
                        handleSeekInContainer(event.y.toInt())
                    }
                    MotionEvent.ACTION_MOVE -> if (sliding) handleSeekInContainer(event.y.toInt())
                    MotionEvent.ACTION_UP -> {
                        sliding = false
                        callback?.adjusted(getVolumeZeroToOne())
                    }
                    MotionEvent.ACTION_CANCEL -> sliding = false
                }
                return true
            }
        })
    }

    /**
     * Converts a y in this view to a margin measured up from the track's bottom: with track top 20
     * and height 200, y 70 gives desired 50, margin 150 and volume 0.75, while a y above the track
     * clamps to full and one below it clamps to zero.
     */
    internal fun handleSeekInContainer(containerY: Int) {
        // Before layout the height is zero, and every position would clamp to zero.
        if (trackBackground.height == 0) return
        val desired = max(0, containerY - trackBackground.top)
        val clamped = min(trackBackground.height, desired)
        setSeekPosition(trackBackground.height - clamped)
        callback?.adjusting(getVolumeZeroToOne())
    }

    private fun getSeekPosition(): Int {
        val p: ConstraintLayout.LayoutParams = thumb.layoutParams as ConstraintLayout.LayoutParams
        return p.bottomMargin
    }

    private fun setSeekPosition(value: Int) {
        val p: ConstraintLayout.LayoutParams = thumb.layoutParams as ConstraintLayout.LayoutParams
        p.bottomMargin = value
        thumb.layoutParams = p

        val pactive: ConstraintLayout.LayoutParams = trackActive.layoutParams as ConstraintLayout.LayoutParams
        pactive.height = value
        trackActive.layoutParams = pactive
    }

    /**
     * Divides by the track height, so before layout the result is not a finite number.
     */
    fun getVolumeZeroToOne(): Float = getSeekPosition() / trackBackground.height.toFloat()

    /**
     * Initially we assume that both the container layout and the external caller may not be ready
     * when setting volume. Height is the only known indicator to establish readiness.
     */
    fun setVolumeZeroToOne(value: Float) {
        // The retry has no limit; it reposts every 50 ms for as long as the height stays zero.
        if (trackBackground.height == 0) {
            Log.inDebug(TAG3, "Not ready. Delaying.")
            postDelayed(object : Runnable {
                override fun run() {
                    this@PttVolumeSlider.setVolumeZeroToOne(value)
                }
            }, 50)
        } else {
            Log.inDebug(TAG3, "New volume $value")
            // Truncates toward zero: 0.5 on a 201-pixel track gives margin 100, which reads back
            // as about 0.4975.
            val newSeekPosition = (value * trackBackground.height).toInt()
            Log.inDebug(TAG3, "track height ${trackBackground.height}")
            Log.inDebug(TAG3, "container height ${height}")
            Log.inDebug(TAG3, "New seek position $newSeekPosition")
            setSeekPosition(newSeekPosition)
        }
    }

    // region CALLBACK

    interface Callback {
        /**
         * Notification when user is sliding the seek bar.
         */
        fun adjusting(volumeZeroToOne: Float)

        /**
         * Notification when user has completed dragging the seek bar and has raised his finger.
         */
        fun adjusted(volumeZeroToOne: Float)
    }

    companion object {
        private const val TAG3 = "PttVolumeSlider"
    }
    // endregion
}
