/*
 * Stateless supplier singleton; every call reads BriaGraph.phoneCtrl afresh, and any caching is
 * left to the lazy holder that uses it.
 */
package com.lanvino.voip.ui.main.dialer.starcodes

import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.modules.BriaGraph

/**
 * Initializer of StarCodesScreen's lazy phone controller: the graph's controller.
 */
internal object StarCodesScreenPhoneControllerInitializer : () -> PhoneController {
    override fun invoke(): PhoneController = BriaGraph.phoneCtrl
}
