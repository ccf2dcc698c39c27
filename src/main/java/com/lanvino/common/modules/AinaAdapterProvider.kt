/*
 * Assembles an AinaPttVoiceResponderAdapter from shared BriaGraph services. It wires in the three
 * ainaPttVoiceResponder instances alongside push-to-talk, PTT conversations, PTT debug, settings,
 * system services and the permissions observable.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderAdapter

internal object AinaAdapterProvider : () -> AinaPttVoiceResponderAdapter {
    override fun invoke(): AinaPttVoiceResponderAdapter {
        // A new adapter is built on each call. The emergency-button handler is an
        // AinaAdapterCallback bound to BriaGraph, so button handling reaches back into the graph.
        return AinaPttVoiceResponderAdapter(
            settings = BriaGraph.settings,
            systemServices = BriaGraph.systemServices,
            ainaPttVoiceResponderBespokeLe = BriaGraph.ainaPttVoiceResponderBespokeLe,
            ainaPttVoiceResponderSpp = BriaGraph.ainaPttVoiceResponderSpp,
            ainaPttVoiceResponderRxLe = BriaGraph.ainaPttVoiceResponderRxLe,
            pushToTalk = BriaGraph.pushToTalk,
            pttConversations = BriaGraph.pttConversations,
            pttDebug = BriaGraph.pttDebug,
            permissionsObservable = BriaGraph.permissionsObservable,
            handleEmergencyButton = AinaAdapterCallback(BriaGraph),
        )
    }
}
