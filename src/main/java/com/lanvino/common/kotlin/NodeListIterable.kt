/*
 * Lets a DOM NodeList be used in Kotlin for loops and collection operations; each iterator keeps
 * its own index and asks the list for its length on every hasNext call.
 */
package com.lanvino.common.kotlin

import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * The nodes of a DOM NodeList in order, read from the live list as the iteration goes.
 */
class NodeListIterable(private val list: NodeList) : Iterable<Node> {
    override fun iterator(): Iterator<Node> = object : Iterator<Node> {
        private var index = 0
        override fun hasNext(): Boolean = index < list.length
        override fun next(): Node {
            // Past the end it throws, as the Iterator contract requires, instead of handing on the
            // null that item gives for an index out of range.
            if (!hasNext()) throw NoSuchElementException()
            return list.item(index++)
        }
    }
}
