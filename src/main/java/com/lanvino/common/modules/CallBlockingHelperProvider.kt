/*
 * Builds a new CallBlockingHelper from settings and accounts on each call, without registering any
 * shutdown cleanup.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.phone.CallBlockingHelper

internal object CallBlockingHelperProvider : () -> CallBlockingHelper {
    override fun invoke(): CallBlockingHelper = CallBlockingHelper(
        settings = BriaGraph.settings,
        accounts = BriaGraph.accounts,
    )
}
