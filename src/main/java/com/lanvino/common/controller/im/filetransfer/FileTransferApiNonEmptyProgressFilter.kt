/*
 * Is a predicate that drops empty progress maps; a map with even one entry passes unchanged.
 */
package com.lanvino.common.controller.im.filetransfer

import io.reactivex.functions.Predicate

/**
 * Passes only non-empty progress maps, so empty updates are dropped.
 */
internal object FileTransferApiNonEmptyProgressFilter : Predicate<Map<Int, Int>> {
    override fun test(it: Map<Int, Int>) = it.isNotEmpty()
}
