package com.lanvino.common.util

/**
 * Compares this list (the old state) with [newItems], matching items by [key]: new keys are
 * added, missing keys removed, and items of a kept key are unchanged when equal, updated otherwise.
 * Added, updated and unchanged items are taken from [newItems].
 */
fun <E, K> List<E>.diff(newItems: List<E>, key: (E) -> K): DiffResult<E> {
    val oldByKey = associateBy(key)
    val newKeys = newItems.mapTo(HashSet(), key)
    val added = mutableListOf<E>()
    val updated = mutableListOf<E>()
    val unchanged = mutableListOf<E>()
    newItems.forEach { item ->
        val old = oldByKey[key(item)]
        when {
            old == null && !oldByKey.containsKey(key(item)) -> added.add(item)
            old == item -> unchanged.add(item)
            else -> updated.add(item)
        }
    }
    val removed = filter { !newKeys.contains(key(it)) }
    return DiffResult(added, removed, updated, unchanged)
}
