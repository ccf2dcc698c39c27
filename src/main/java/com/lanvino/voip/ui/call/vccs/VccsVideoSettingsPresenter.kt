/*
 * Reads and sets the meeting video layout for the layout screen through the collaboration
 * controller taken from BriaGraph.
 */
package com.lanvino.voip.ui.call.vccs

import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.rendator.sdk.pb.VccsConference.VideoLayout

class VccsVideoSettingsPresenter : AbstractPresenter() {
    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    fun setVideoLayout(videoLayout: VideoLayout) {
        collaborationController.setVideoLayout(videoLayout)
    }

    /**
     * Returns a plain integer, which the screen compares with each VideoLayout's value.
     */
    fun getVideoLayout(): Int {
        return collaborationController.getVideoLayout()
    }

}
