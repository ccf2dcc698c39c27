/*
 * Wraps a BriaGraph so any caller that takes a (String?) -> FindContactResult? function can look
 * up contacts by number; each call goes straight to findContactByNumber.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.local.FindContactResult

/**
 * Adapts contact lookup by number to a function type; null input is passed through to the graph
 * unchanged.
 */
internal class BriaGraphShortcutManagerContactFinder(private val graph: BriaGraph) : (String?) -> FindContactResult? {
  override fun invoke(number: String?): FindContactResult? = graph.findContactByNumber(number)
}
