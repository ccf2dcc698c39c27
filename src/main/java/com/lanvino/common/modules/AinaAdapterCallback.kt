/*
 * Exposes the graph's emergency button handling as a plain no-argument function that keeps only a
 * reference to the graph.
 */
package com.lanvino.common.modules

/**
 * Emergency button of the AINA responder: runs the graph's emergency handling at each press.
 */
internal class AinaAdapterCallback(private val graph: BriaGraph) : () -> Unit {
    override fun invoke() = graph.handleEmergencyButton()
}
