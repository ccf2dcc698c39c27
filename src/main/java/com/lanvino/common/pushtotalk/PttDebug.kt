/*
 * Collects push-to-talk service state for a debug view and renders it as one multi-line text in
 * getDebugInfos. The state covers settings, service events, discovered endpoints and the Aina
 * driver, buttons and state. Callers assign the event and settings properties directly.
 * handlePttEndpointListEvent, setAinaButtons and setAinaState also push a GenericSignal through a
 * serialized PublishProcessor. The signal carries no data, so observers of getFlowableSignal
 * re-read getDebugInfos to refresh, and a plain property assignment does not notify them.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.pushtotalk.aina.IAinaPttVoiceResponder
import com.lanvino.common.rx.GenericSignal
import com.rendator.sdk.pb.PushToTalk
import com.rendator.sdk.pb.nano.Pushtotalk
import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

class PttDebug {
    /**
     * Replaced only when an endpoint list event carries a local identity; its address is used to
     * keep the local entry out of the remote list.
     */
    var localEndpoint: PushToTalk.PttIdentity? = null
    /**
     * Serialized so signals sent from different threads reach subscribers one at a time; a
     * PublishProcessor replays nothing, so a subscriber sees only signals sent after it
     * subscribes.
     */
    private val publishProcessor: FlowableProcessor<GenericSignal> =
        PublishProcessor.create<GenericSignal>().toSerialized()
    var serviceStartedEvent = PushToTalk.PushToTalkEvents.PttServiceStartedEvent()
    var serviceStatusEvent = PushToTalk.PushToTalkEvents.PttServiceStatusChangedEvent()
    /**
     * Nano-form identities appended by each endpoint list event.
     */
    var endpoints: MutableList<Pushtotalk.PttIdentity> = mutableListOf()
    var pushToTalkServiceSettings = PushToTalk.PushToTalkServiceSettings()
    var operationMode = PttOperationMode.Lan
    var ainaDriver = ""
    private var ainaButtons: Set<IAinaPttVoiceResponder.Button> = emptySet()
    private var ainaState = ""

    /**
     * Converts to the nano message so both identity forms share one formatter.
     */
    private fun formatIdentity(
        identity: PushToTalk.PttIdentity
    ): String = formatIdentity(identity.nano)

    private fun formatIdentity(
        identity: Pushtotalk.PttIdentity
    ): String {
        var ret = "  " + when (identity.identityType) {
            0 -> "SIP"
            1 -> "XMPP"
            else -> "Unknown: " + identity.identityType
        } + " " + identity.userName + "\n    (" + identity.displayName + ")"
        if (identity.ipAddress.isNotEmpty()) {
            ret += System.lineSeparator() + "    " + identity.ipAddress
        }
        return ret
    }

    fun getDebugInfos(): String {
        // Each unicast range becomes one indented "start - end" line.
        val unicastIpRanges = pushToTalkServiceSettings.unicastIpRangesList.map { "    ${it.ipAddrStart} - ${it.ipAddrEnd}" }.joinToString(System.lineSeparator())
        val knownEndpoints = pushToTalkServiceSettings.nano.localIdentities.map { formatIdentity(it) }.joinToString(System.lineSeparator())
        // Entries whose address equals the local endpoint's address are dropped; with no local
        // endpoint, each address is compared with null instead.
        val remoteEndpoints = endpoints.
            filter { it.ipAddress != localEndpoint?.ipAddress }.
            map { formatIdentity(it) }.joinToString(System.lineSeparator())
        val localEndpoint = localEndpoint?.let { formatIdentity(it) } ?: "N/A"

        // The total count printed is the endpoint list size minus one, so a list of 5 entries
        // shows 4.
        return """
                """.trimIndent() +
                "\nOperation mode:       $operationMode" +
                "\n                " +
                "\nUnicast port:         ${pushToTalkServiceSettings.unicastPort}" +
                "                " +
                "\nKeep alive:           ${pushToTalkServiceSettings.keepAliveEnabled}" +
                "                " +
                "\nLocal identities:" + "\n" + knownEndpoints +
                "                " +
                "\nUnicast IP ranges:             " + "\n" + unicastIpRanges +
                "                " +
                "\n" +
                "\nAuth service address: " + "\n  ${pushToTalkServiceSettings.authServiceAddress}" +
                "\nAuth service API key: " + "\n  ${pushToTalkServiceSettings.authServiceApiKey}" +
                "\nConf service address: " + "\n  ${pushToTalkServiceSettings.confServiceAddress}" +
                "\nUsername:             " + "\n  ${pushToTalkServiceSettings.username}" +
                "\n                " +
                "\nDisc req sent:        ${serviceStartedEvent.discoveryRequestsSent}" +
                "\nDisc resp rcvd:       ${serviceStartedEvent.discoveryResponsesReceived}" +
                "\n" +
                "\nService status:       ${serviceStatusEvent.serviceStatus}" +
                "\n     transport:       ${serviceStatusEvent.transport}" +
                "\n        reason:       ${serviceStatusEvent.serviceReason}" +
                "\n   description:       ${serviceStatusEvent.statusDescription}" +
                "\n" +
                "\nLocal endpoint:" + "\n" + localEndpoint +
                "\n" +
                "\nTotal endpoint count: ${endpoints.size - 1}" +
                "\nRemote endpoints: " + "\n" + remoteEndpoints +
                "\n" +
                "\nAina implementation:  $ainaDriver" +
                "\nAina state:           $ainaState" +
                "\nAina buttons:         ${ainaButtons.map { it.name }.joinToString(", ")}" +
                "\n            "
    }

    fun handlePttEndpointListEvent(
        evt: PushToTalk.PushToTalkEvents.PttEndpointListEvent
    ) {
        // Adds to the entries from earlier events rather than replacing them, so the list and the
        // printed count grow with each event.
        endpoints.addAll(evt.endpointsList)
        // A missing local identity keeps the previous one.
        if (evt.localIdentity != null) localEndpoint = evt.localIdentity
        publishProcessor.onNext(GenericSignal)
    }

    /**
     * Typed as Flowable, so callers see only the stream side of the processor.
     */
    fun getFlowableSignal(): Flowable<GenericSignal> =
        publishProcessor

    fun setAinaButtons(buttons: Set<IAinaPttVoiceResponder.Button>) {
        ainaButtons = buttons
        publishProcessor.onNext(GenericSignal)
    }

    fun setAinaState(state: String) {
        ainaState = state
        publishProcessor.onNext(GenericSignal)
    }
}
