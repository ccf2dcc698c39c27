/*
 * Creates a CollaborationController from the app scope, accounts, settings, activity resolver,
 * phone controller and remote debug controller. It then passes the controller, together with
 * CollaborationControllerShutdown, through BriaGraph.registerForShutdown and returns the result.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.collaboration.CollaborationController

internal object CollaborationControllerProvider: () -> CollaborationController {

    override fun invoke(): CollaborationController {
        return BriaGraph.registerForShutdown(
                CollaborationController(
                        BriaGraph.appScope,
                        BriaGraph.accounts,
                        BriaGraph.settings,
                        BriaGraph.activityResolver,
                        BriaGraph.phoneCtrl,
                        BriaGraph.remoteDebugController
                ),
                CollaborationControllerShutdown
        )
    }
}
