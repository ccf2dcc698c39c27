/*
 * Immutable adapter that lets Java code expecting JavaFunction2 call a Kotlin two-argument
 * function; it adds no behaviour beyond delegation.
 */
package com.lanvino.voip.ui.main.im;

import com.lanvino.common.javashims.JavaFunction2;

import kotlin.jvm.functions.Function2;

/** Adapts a Kotlin two-argument function to {@link JavaFunction2}. */
public final class ConvAdapterKotlinFunctionWrapper implements JavaFunction2 {
    /**
     * Held as a raw Function2, so argument and return types are not checked here.
     */
    private final Function2 function;

    /**
     * No null check is made, so a null function only surfaces as a NullPointerException when apply
     * runs.
     */
    public ConvAdapterKotlinFunctionWrapper(Function2 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object first, Object second) {
        // Arguments pass through in order and the Kotlin function's result is returned unchanged.
        return function.invoke(first, second);
    }
}
