package com.lanvino.common.modules

/**
 * What the Aina responder's emergency button does: the graph's emergency handling (call, presence,
 * URL).
 */
internal class AinaAdapterCallback(private val graph: BriaGraph) : () -> Unit {
    override fun invoke() {
        graph.handleEmergencyButton()
    }
}
