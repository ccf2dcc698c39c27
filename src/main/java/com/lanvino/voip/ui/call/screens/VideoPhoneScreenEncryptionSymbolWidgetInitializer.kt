/*
 * A stateless object whose invoke delegates to BriaSipGraph; calling it twice asks the graph
 * twice, so reuse depends on the lazy holder.
 */
package com.lanvino.voip.ui.call.screens

import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.ui.call.presenters.EncryptionSymbolWidget

/**
 * Initializer of the video screen's lazy encryption symbol widget: a new widget from the graph.
 */
internal object VideoPhoneScreenEncryptionSymbolWidgetInitializer : () -> EncryptionSymbolWidget {
    override fun invoke(): EncryptionSymbolWidget = BriaSipGraph.encryptionSymbolWidget()
}
