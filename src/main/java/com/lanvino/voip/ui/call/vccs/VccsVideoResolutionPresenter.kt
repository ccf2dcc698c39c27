/*
 * Reads and writes the meeting video resolution for the resolution screen through the
 * collaboration controller, which is fetched from BriaGraph on each access.
 */
package com.lanvino.voip.ui.call.vccs

import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter

class VccsVideoResolutionPresenter : AbstractPresenter() {
    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    fun setVideoResolution(videoRes: Int) {
        // Comparing with the current value first means ticking the already selected box makes no
        // controller call.
        if (videoRes != videoResolution) {
            collaborationController.setVideoResolution(videoRes)
        }
    }

    val videoResolution: Int
        get() = collaborationController.getVideoResolution()

}
