/*
 * Wraps a DOM NamedNodeMap so its nodes work with Kotlin collection functions.
 */
package com.lanvino.common.xml

import org.w3c.dom.NamedNodeMap
import org.w3c.dom.Node

fun NamedNodeMap.asIterable() : Iterable<Node> = NamedNodeMapIterable(this)
