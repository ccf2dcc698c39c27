package com.lanvino.common.controller.collaboration.rx.impl

import io.reactivex.functions.Function

/** Adapts a Kotlin function to an RxJava [Function]. */
internal class ReactiveCollabApiImplSamIoReactivexFunctionsFunctionClosure0(private val function: (Any?) -> Any?) : Function<Any?,Any?> {
    /**
     * Passes the value through unchanged, nulls included.
     */
    override fun apply(t: Any?): Any? = function.invoke(t)
}
