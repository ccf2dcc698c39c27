/*
 * Turns a resource id into its string through the given graph, as an (Int) -> String.
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.modules.BriaGraph

/**
 * The graph's string lookup, handed to the PTT connection status for its texts.
 */
internal class PttCallScreenStringLookup(private val graph: BriaGraph) : (Int) -> String {
    override fun invoke(resId: Int): String = graph.getString(resId)
}
