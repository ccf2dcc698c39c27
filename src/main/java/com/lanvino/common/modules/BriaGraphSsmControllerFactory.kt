/*
 * Each call builds a new controller from four BriaGraph members read at call time; unlike some
 * factories beside it, it registers no shutdown action.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.ssm.SsmController

/**
 * Factory for the SSM controller, built from the application, settings, accounts and network
 * state.
 */
internal object BriaGraphSsmControllerFactory : () -> SsmController {
    override fun invoke(): SsmController = SsmController(BriaGraph.application, BriaGraph.settings, BriaGraph.accounts, BriaGraph.networkStateReceiver)
}
