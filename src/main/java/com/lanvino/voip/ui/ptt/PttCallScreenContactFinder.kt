/*
 * Wraps the given graph as a (String) -> FindContactResult? function; the result, null included,
 * passes through unchanged.
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph

/**
 * Adapts the graph's contact lookup into a plain function value.
 */
internal class PttCallScreenContactFinder(private val graph: BriaGraph): (String) -> FindContactResult? {
    override fun invoke(number: String): FindContactResult? {
        return graph.findContactByNumber(number)
    }
}
