/*
 * Function-typed wrapper that forwards a possibly null phone number to graph.findContactByNumber
 * and returns its result.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.local.FindContactResult

internal class BriaServerControllerFindContact(
    private val graph: BriaGraph
) : (String?) -> FindContactResult? {
    override fun invoke(phoneNumber: String?): FindContactResult? =
        graph.findContactByNumber(phoneNumber)
}
