/*
 * A function object bound to one graph that looks a contact up by number alone, unlike the call
 * presenter's finder, which also passes a name. The result may be null.
 */
package com.lanvino.voip.ui.call.vccs

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph

/**
 * Wraps the graph lookup as a plain function so it can be passed where a (String) ->
 * FindContactResult is expected.
 */
internal class VccsParticipantListPresenterContactFinder(private val graph: BriaGraph) : (String) -> FindContactResult? {
    override fun invoke(p1: String): FindContactResult? {
        return graph.findContactByNumber(p1)
    }
}
