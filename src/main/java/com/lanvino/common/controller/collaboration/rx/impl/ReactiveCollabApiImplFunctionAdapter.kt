package com.lanvino.common.controller.collaboration.rx.impl

import io.reactivex.functions.Function

/** Adapts a Kotlin function to an RxJava [Function]. */
internal class ReactiveCollabApiImplFunctionAdapter(private val function: (Any?) -> Any?) : Function<Any, Any> {
    /**
     * Passes the value through the function; RxJava carries no nulls, so a null result is an error.
     */
    override fun apply(t: Any): Any = function.invoke(t)
            ?: throw NullPointerException("The mapper function returned a null value.")
}
