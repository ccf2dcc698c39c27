/*
 * Function object that looks up a contact by the given number string through the graph's
 * findContactByNumber and returns its nullable result.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph

internal class PttCallHeadContactFinder(val graph: BriaGraph) : (String) -> FindContactResult? {
    override fun invoke(id: String): FindContactResult? = graph.findContactByNumber(id)
}
