package com.lanvino.common.util

/**
 * Check whether we run by unit tests
 */
object UnitTestConfig {
    /**
     * Evaluated once, from the stack of whichever thread reads it first, and the result never
     * changes afterwards.
     */
    @JvmStatic
    val isInUnitTests: Boolean by lazy {
        Thread.currentThread().stackTrace.any { it.className.startsWith("org.junit.") }
    }
}
