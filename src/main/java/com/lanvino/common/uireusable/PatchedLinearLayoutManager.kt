package com.lanvino.common.uireusable

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.util.Log

/**
 * LinearLayoutManager that survives RecyclerView's "Inconsistency detected" crash, which happens
 * when the adapter's data changes between a notify call and the next layout: the layout pass is
 * logged and dropped, and the next one lays the list out from the new data.
 */
class PatchedLinearLayoutManager @JvmOverloads constructor(
    context: Context,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w(TAG, "Inconsistent adapter data during layout", e)
        }
    }

    /** Predictive animations need consistent old and new positions, which the patch can't promise. */
    override fun supportsPredictiveItemAnimations(): Boolean = false

    private companion object {
        const val TAG = "PatchedLinearLayoutManager"
    }
}
