/*
 * Adapts the graph's string lookup to an (Int) -> String function that holds only the graph.
 */
package com.lanvino.common.modules

/**
 * String lookup of the biometric prompt: the graph's resources, read at each call.
 */
internal class BiometricAuthenticationCallback(private val graph: BriaGraph) : (Int) -> String {
    override fun invoke(resourceId: Int): String = graph.getString(resourceId)
}
