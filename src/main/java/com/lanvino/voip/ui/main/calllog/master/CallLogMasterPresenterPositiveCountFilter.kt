/*
 * Predicate for an Int stream: 0 and -1 are dropped, and 1 or more passes.
 */
package com.lanvino.voip.ui.main.calllog.master

import io.reactivex.functions.Predicate

internal object CallLogMasterPresenterPositiveCountFilter : Predicate<Int> {
    /**
     * Lets through only positive counts; zero and negatives are dropped.
     */
    override fun test(it: Int) = it > 0
}
