package com.lanvino.voip.ui.main.calllog.master

import io.reactivex.functions.Predicate

internal object CallLogMasterPresenterOnCreateClosure4 : Predicate<Int> {
    /**
     * Lets through only positive counts; zero and negatives are dropped.
     */
    override fun test(it: Int) = it > 0
}
