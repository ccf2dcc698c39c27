/*
 * Function-typed wrapper that passes a possibly null number and name unchanged to
 * graph.findContactByNumberAndName.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.local.FindContactResult

internal class CallHeadsFindContact(
    private val graph: BriaGraph
) : (String?, String?) -> FindContactResult? {
    override fun invoke(number: String?, name: String?): FindContactResult? =
        graph.findContactByNumberAndName(number, name)
}
