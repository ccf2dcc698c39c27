package com.lanvino.common.modules

/**
 * String lookup for the biometric prompt: the graph's resources, read at each call.
 */
internal class BiometricAuthenticationCallback(private val graph: BriaGraph) : (Int) -> String {
    override fun invoke(id: Int): String = graph.getString(id)
}
