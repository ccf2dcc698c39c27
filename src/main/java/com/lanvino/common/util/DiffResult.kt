/*
 * Holds a diff's items split into added, removed, updated and unchanged groups.
 */
package com.lanvino.common.util

class DiffResult<E>(
    val addedItems: Iterable<E>,
    val removedItems: Iterable<E>,
    val updatedItems: Iterable<E>,
    val unchangedItems: Iterable<E>
)
