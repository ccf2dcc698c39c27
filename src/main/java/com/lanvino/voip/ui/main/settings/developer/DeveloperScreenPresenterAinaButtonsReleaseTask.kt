/*
 * A stateless object, so the same Runnable instance can be posted again and again; each run clears
 * the adapter's held-button state.
 */
package com.lanvino.voip.ui.main.settings.developer

import com.lanvino.common.modules.BriaGraph

/**
 * Singleton Runnable object which reports to the Aina adapter that no button is pressed
 */
internal object DeveloperScreenPresenterAinaButtonsReleaseTask : Runnable {

    override fun run() {
        // An empty set means no Aina button is held.
        BriaGraph.ainaAdapter.handleAinaButtons(emptySet())
    }
}
