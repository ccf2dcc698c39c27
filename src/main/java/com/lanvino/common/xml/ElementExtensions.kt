/*
 * Extension helpers that turn DOM attribute maps and child-node lists into Kotlin iterables and
 * sequences, keeping only Attr or Element nodes so text and comment nodes are skipped.
 */
package com.lanvino.common.xml

import com.lanvino.common.kotlin.asIterable
import org.w3c.dom.Attr
import org.w3c.dom.Element

fun Element.hasAttributeWithValue(attributeValue: String) : Boolean {
    return attributes().any { it.value == attributeValue }
}

fun Element.attributes() : Iterable<Attr> = attributes.asIterable().filterIsInstance<Attr>()

/**
 * A lazy sequence of descendants.
 */
fun Element.descendantElements() : Sequence<Element> {
    // Pre-order depth-first: each child element comes before its own descendants, and recursion
    // happens only as the sequence is consumed.
    return childNodes.asIterable()
            .asSequence()
            .filterIsInstance<Element>()
            .flatMap { sequenceOf(it) + it.descendantElements()}
}

fun Element.childElements() : Iterable<Element> = childNodes.asIterable().filterIsInstance<Element>()
