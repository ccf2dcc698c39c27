/*
 * Wraps a Kotlin function for Java code that expects JavaConsumer; every value, null included, is
 * passed to the function unchanged.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.javashims.JavaConsumer

// Adapts a Kotlin function to the JavaConsumer interface.
internal class DialerScreenJavaConsumerAdapter(private val function: (Any?) -> Any) : JavaConsumer<Any?> {

    /**
     * The function's return value is discarded.
     */
    override fun accept(p: Any?) {
        function(p)
    }

}
