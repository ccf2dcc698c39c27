/*
 * Function object bound to one BriaGraph instance, so code that expects a nullable-string lookup
 * can call the graph's contact search; its result, null included, is returned unchanged.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph

/**
 * Bound reference to BriaGraph.findContactByNumber that takes one argument, with the graph held as
 * receiver.
 */
internal class ConvPresenterFindContactByNumberReference(
        private val graph: BriaGraph
) : (String?) -> FindContactResult? {

    /**
     * Nullable number passes straight through to the graph lookup.
     */
    override fun invoke(p1: String?): FindContactResult? {
        return graph.findContactByNumber(p1)
    }
}
