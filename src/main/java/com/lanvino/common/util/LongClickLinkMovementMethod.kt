/*
 * Lets a TextView treat a quick tap on a link as a click but ignore a press held for the
 * long-press timeout or longer. On touch down and up it maps the touch point to a text offset and
 * looks up the spans there, and on down it records the time. On up over a clickable or URL span it
 * consumes the event, and calls onClick only if the press was short and a ClickableSpan is
 * present. All other events go to LinkMovementMethod. One shared instance is exposed to Java
 * callers.
 */
package com.lanvino.common.util

import android.text.Layout
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

// LinkMovementMethod modified to also support long-click on links
class LongClickLinkMovementMethod : LinkMovementMethod() {
    private var lastX: Int = 0
    private var lastY: Int = 0
    private var lastClickTime: Long = 0

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val eX = event.x.toInt()
            val eY = event.y.toInt()

            lastX = eX
            lastY = eY

            var x = eX
            var y = eY

            // Removing padding and adding scroll turns view coordinates into layout coordinates.
            // For example, a touch at x=50 with left padding 10 and scrollX 0 gives layout x=40.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val links = buffer.getSpans(off, off, ClickableSpan::class.java)
            val link = links.firstOrNull()

            val urlSpans = buffer.getSpans(off, off, LinkifyUtils.ImAdapterUrlSpan::class.java)
            val urlSpan = urlSpans.firstOrNull()

            if (action == MotionEvent.ACTION_DOWN) {
                lastClickTime = System.currentTimeMillis()
             } else if (action == MotionEvent.ACTION_UP && (link != null || urlSpan != null)) {
                 if (System.currentTimeMillis() - lastClickTime < LONG_CLICK_DELAY && link != null) {
                     link.onClick(widget)
                 }

                return true
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        private val LONG_CLICK_DELAY: Long = ViewConfiguration.getLongPressTimeout().toLong()
        private var sInstance: LongClickLinkMovementMethod? = null

        @JvmStatic
        val instanceObject: MovementMethod
            get() {
                if (sInstance == null) {
                    sInstance = LongClickLinkMovementMethod()
                }

                return sInstance as MovementMethod
            }
    }
}
