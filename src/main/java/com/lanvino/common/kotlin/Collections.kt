/*
 * Set helpers that add an element when absent and remove it when present.
 */
package com.lanvino.common.kotlin

fun <E> MutableSet<E>.toggle(e: E) = invertMembership(e)

fun <E> MutableSet<E>.invertMembership(e: E) {
    if (contains(e)) remove(e)
    else add(e)
}
