package com.lanvino.common.xml

import com.lanvino.common.kotlin.asIterable
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Finds the first child element whose tag name matches [tag].
 */
fun Node.findElement(tag : String) : Element? {
    // Only direct children are searched, not deeper descendants; returns null when none match.
    return childNodes
            .asIterable()
            .filterIsInstance<Element>()
            .firstOrNull { it.tagName == tag }
}

/**
 * Depth-first search for a nested node matching the [predicate].
 */
fun Node.findNode(predicate: (Node) -> Boolean) : Node? {
    // The node itself is tested first, so it can be the result.
    if (predicate(this)) return this
    // Children are searched in document order and the first match found is returned.
    childNodes.asIterable().forEach {
        val result = it.findNode(predicate)
        if (result != null) return result
    }
    return null
}
