/*
 * Adapts a DOM NamedNodeMap to Kotlin's Iterable so attributes can be looped over with for; each
 * iterator keeps its own index.
 */
package com.lanvino.common.xml

import org.w3c.dom.NamedNodeMap
import org.w3c.dom.Node

/**
 * The nodes of an attribute map in index order, read from the live map as the iteration goes.
 */
class NamedNodeMapIterable(private val map: NamedNodeMap) : Iterable<Node> {
    override fun iterator(): Iterator<Node> = object : Iterator<Node> {
        private var index = 0
        // length is read on every call, so the iteration follows changes made to the map in the
        // meantime.
        override fun hasNext(): Boolean = index < map.length
        override fun next(): Node {
            if (!hasNext()) throw NoSuchElementException()
            return map.item(index++)
        }
    }
}
