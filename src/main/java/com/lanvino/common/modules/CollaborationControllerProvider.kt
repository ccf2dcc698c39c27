package com.lanvino.common.modules

import com.lanvino.common.controller.collaboration.CollaborationController

internal object CollaborationControllerProvider: () -> CollaborationController {

    override fun invoke(): CollaborationController {
        return BriaGraph.registerForShutdown(
                CollaborationController(
                        BriaGraph.application,
                        BriaGraph.settings,
                        BriaGraph.accounts,
                        BriaGraph.phoneCtrl,
                        BriaGraph.networkStateReceiver,
                        BriaGraph.coordinatedEventAggregatorPublishSide
                ),
                CollaborationControllerShutdown
        )
    }
}
