/*
 * Builds index clusters from the first character of each item's selector string. For each
 * character, only its first position is kept, so ["Anna","Alex","Ben"] yields A at 0 and B at 2.
 */
@file:JvmName("IndexLettersAZKt")

package com.lanvino.common.customelements

internal const val TAG = "IndexLettersView"

fun <T> calcClusters(items: List<T>, selector: T.() -> String): List<IndexLettersAZ.Cluster> =
        calcClusters(items.asSequence(), selector)
fun <T> calcClusters(items: Sequence<T>, selector: T.() -> String): List<IndexLettersAZ.Cluster> =
        items
                .map { it.selector() }
                .map { it.take(1) }
                .mapIndexed { i, s -> IndexLettersAZ.Cluster(s, i) }
                .distinctBy { it.letter }
                .toList()
