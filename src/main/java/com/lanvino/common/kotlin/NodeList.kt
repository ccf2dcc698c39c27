/*
 * Wraps a DOM NodeList as an Iterable, so it works in for loops.
 */
package com.lanvino.common.kotlin

import org.w3c.dom.Node
import org.w3c.dom.NodeList

fun NodeList.asIterable(): Iterable<Node> = NodeListIterable(this)
