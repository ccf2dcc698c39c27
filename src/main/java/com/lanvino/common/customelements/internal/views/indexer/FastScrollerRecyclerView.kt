/*
 * RecyclerView that draws a letter index bar over its children and turns touches on the bar into
 * jumps to adapter sections. draw() paints the bar after the list, with one equal slot per
 * section. Touches that start on the bar are intercepted, and onTouchEvent maps their y to a
 * section through scrollToSectionAt. The touching and currentSection fields, shared by both paths,
 * decide whether draw() shows the preview box. Without a SectionIndexer adapter, nothing is drawn
 * and touches behave as in a plain list.
 */
package com.lanvino.common.customelements.internal.views.indexer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView with an A-Z index bar along its right edge: the letters are the sections of
 * its adapter (when the adapter is a SectionIndexer); touching or dragging over a letter scrolls
 * to that section and shows the letter in a preview box in the middle of the list.
 */
class FastScrollerRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private val density = resources.displayMetrics.density
    /**
     * Text sizes are given in sp and scaled by this factor; bar width and margin are used as
     * pixels.
     */
    private val scaledDensity = resources.displayMetrics.scaledDensity

    /** Size of the index letters, in sp. */
    var indexTextSize: Int = 12
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The default is 20 dp in pixels, but setIndexbarWidth and setIndexbarMargin take raw pixels
     * as given.
     */
    private var indexbarWidth = 20 * density
    private var indexbarMargin = 0f
    /**
     * In dp; draw() multiplies it by density.
     */
    private var indexBarCornerRadius = 0
    private var indexBarColor = Color.TRANSPARENT
    private var indexBarTextColor = Color.BLACK
    private var previewTextSize = 50
    private var previewTextColor = Color.WHITE
    private var previewColor = Color.DKGRAY
    private var typeface: Typeface = Typeface.DEFAULT
    private var indexerVisible = true

    /**
     * -1 means no section is chosen; it returns to -1 when the finger lifts.
     */
    private var currentSection = -1
    private var touching = false
    private val barRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
        invalidate()
    }

    fun setIndexBarColor(color: Int) {
        indexBarColor = color
        invalidate()
    }

    fun setIndexBarCornerRadius(radius: Int) {
        indexBarCornerRadius = radius
        invalidate()
    }

    fun setIndexbarMargin(margin: Float) {
        indexbarMargin = margin
        invalidate()
    }

    fun setIndexbarWidth(width: Float) {
        indexbarWidth = width
        invalidate()
    }

    fun setIndexBarTextColor(color: Int) {
        indexBarTextColor = color
        invalidate()
    }

    /** Size of the letter in the preview box, in sp. */
    fun setPreviewTextSize(size: Int) {
        previewTextSize = size
        invalidate()
    }

    fun setPreviewTextColor(color: Int) {
        previewTextColor = color
        invalidate()
    }

    fun setPreviewColor(color: Int) {
        previewColor = color
        invalidate()
    }

    /** Shows or hides the index bar (e.g. hidden while a search filters the list). */
    fun setAlphabetIndexerVisibility(visible: Boolean) {
        indexerVisible = visible
        invalidate()
    }

    /**
     * Read on every call, so an adapter change shows on the next draw.
     */
    private val sections: Array<out Any?>
        get() = (adapter as? SectionIndexer)?.sections ?: emptyArray()

    override fun draw(canvas: Canvas) {
        // Children are drawn first, so the bar and the preview overlay the list items.
        super.draw(canvas)
        val sections = sections
        if (!indexerVisible || sections.isEmpty()) return

        barRect.set(width - indexbarMargin - indexbarWidth, indexbarMargin, width - indexbarMargin, height - indexbarMargin)
        paint.color = indexBarColor
        canvas.drawRoundRect(barRect, indexBarCornerRadius * density, indexBarCornerRadius * density, paint)

        paint.color = indexBarTextColor
        paint.typeface = typeface
        paint.textSize = indexTextSize * scaledDensity
        paint.textAlign = Paint.Align.CENTER
        // Equal slots: a 1040 px tall bar with 26 sections gives each letter 40 px.
        val sectionHeight = barRect.height() / sections.size
        // Ascent is negative, so with ascent -28 and descent 7 the baseline sits (40 + 21) / 2 =
        // 30.5 px into the slot.
        val baseline = (sectionHeight - (paint.descent() + paint.ascent())) / 2
        sections.forEachIndexed { i, section ->
            canvas.drawText(section.toString(), barRect.centerX(), barRect.top + sectionHeight * i + baseline, paint)
        }

        // The range check guards against a section list that shrank since the touch began.
        if (touching && currentSection in sections.indices) {
            paint.textSize = previewTextSize * scaledDensity
            val letter = sections[currentSection].toString()
            val boxSize = paint.textSize * 1.6f
            val left = (width - boxSize) / 2
            val top = (height - boxSize) / 2
            paint.color = previewColor
            canvas.drawRoundRect(RectF(left, top, left + boxSize, top + boxSize), 8 * density, 8 * density, paint)
            paint.color = previewTextColor
            canvas.drawText(letter, width / 2f, top + (boxSize - (paint.descent() + paint.ascent())) / 2, paint)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Taking the gesture at DOWN keeps child items from getting it; the rest of that gesture
        // then goes to onTouchEvent.
        if (e.action == MotionEvent.ACTION_DOWN && isOnIndexBar(e)) return true
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Touches that start off the bar, and later events of gestures the bar did not start, go
        // to normal list scrolling.
        if (e.action == MotionEvent.ACTION_DOWN && !isOnIndexBar(e) && !touching) return super.onTouchEvent(e)
        if (!touching && e.action != MotionEvent.ACTION_DOWN) return super.onTouchEvent(e)
        when (e.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                touching = true
                scrollToSectionAt(e.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                currentSection = -1
                invalidate()
            }
        }
        return true
    }

    private fun isOnIndexBar(e: MotionEvent): Boolean =
        indexerVisible && sections.isNotEmpty() && e.x >= width - indexbarMargin - indexbarWidth

    private fun scrollToSectionAt(y: Float) {
        val sections = sections
        val indexer = adapter as? SectionIndexer ?: return
        if (sections.isEmpty()) return
        val barHeight = height - 2 * indexbarMargin
        // With no margin, a 1000 px view and 26 sections, y = 500 gives 13; drags past either end
        // clamp to the first or last section.
        val section = (((y - indexbarMargin) / barHeight) * sections.size).toInt().coerceIn(0, sections.size - 1)
        // The list scrolls only when the section changes, but the view redraws on every move.
        if (section != currentSection) {
            currentSection = section
            val position = indexer.getPositionForSection(section)
            val manager = layoutManager
            // scrollToPositionWithOffset puts the section's first item at the top; other layout
            // managers only bring it into view.
            if (manager is LinearLayoutManager) manager.scrollToPositionWithOffset(position, 0)
            else scrollToPosition(position)
        }
        invalidate()
    }
}
