/*
 * Vertical index strip that draws one letter per cluster in equal-height slots and, on touch,
 * scrolls an attached LinearLayoutManager to the item where the touched letter starts. Clusters
 * come in through updateClusters, either ready-made or computed from items with a selector. The
 * slot height is the view height divided by the cluster count. It is recomputed both on resize and
 * on every cluster update, so either may happen first. Without a layout manager, touches only log
 * the letter.
 */
package com.lanvino.common.customelements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.util.Log
import kotlin.math.max
import kotlin.math.min

class IndexLettersAZ : View {
    private var clusters = emptyList<Cluster>()
    private var heightPerCluster: Float = 0F
    private var letterHeight: Float = 0F
    private lateinit var paint: Paint
    private var recyclerLayoutManager: LinearLayoutManager? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * Only context is used; the other parameters let every constructor share this call.
     */
    private fun init(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) {
        paint = Paint().apply {
            textAlign = Paint.Align.CENTER
            color = 0xFFFF00FF.toInt()
            textSize = 16f * context.resources.displayMetrics.scaledDensity
            measureText("A", 0, 1)
            // The height of "A" is used as the height for every letter when centring text in its
            // slot.
            Rect().apply { getTextBounds("A", 0, 1, this) }.also { letterHeight = it.height().toFloat() }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The max with 1 prevents division by zero when there are no clusters. This is recomputed
        // on resize and when the clusters change.
        heightPerCluster = h / max(clusters.size, 1).toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        clusters.indices.forEach {
            // The baseline centres the letter in its slot: with slot height 10 and letter height
            // 6, cluster 2 gets 20 + 2 + 6 = 28.
            val pos = it * heightPerCluster + (heightPerCluster - letterHeight) / 2f + letterHeight
            canvas.drawText(clusters[it].letter, 0, clusters[it].letter.length, x, pos, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        // Returning true consumes the gesture, so move events also arrive and dragging along the
        // strip keeps scrolling.
        if (clusters.isEmpty()) return true
        // The y position picks the slot and is clamped to valid indices: y=35 with slot height 10
        // gives cluster 3. A drag past either edge sticks to the first or last cluster.
        val pos = min(max((event.y / heightPerCluster).toInt(), 0), clusters.size - 1)
        val cluster = clusters[pos]
        Log.w(TAG, cluster.letter)
        recyclerLayoutManager?.scrollToPositionWithOffset(cluster.index, 0)
        return true
    }

    fun setRecyclerLayoutManager(recyclerLayoutManager: LinearLayoutManager) {
        this.recyclerLayoutManager = recyclerLayoutManager
    }

    fun <T> updateClusters(items: List<T>, selector: T.() -> String) {
        updateClusters(calcClusters(items, selector))
    }

    fun <T> updateClusters(items: Sequence<T>, selector: T.() -> String) {
        updateClusters(calcClusters(items, selector))
    }

    fun updateClusters(clusters: List<Cluster>) {
        this.clusters = clusters
        // Height may still be 0 before layout; onSizeChanged then sets the real value.
        heightPerCluster = height / max(clusters.size, 1).toFloat()
        invalidate()
    }

    /**
     * Holds an index, which is the list position of the first item starting with this letter.
     */
    class Cluster(val letter: String, val index: Int)

}
