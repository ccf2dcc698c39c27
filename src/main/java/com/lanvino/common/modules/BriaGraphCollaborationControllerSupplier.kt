/*
 * Supplies the collaboration controller through JavaSupplier, reading
 * BriaGraph.collaborationController each time get is called rather than holding it.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.javashims.JavaSupplier

internal object BriaGraphCollaborationControllerSupplier : JavaSupplier<CollaborationController> {
  override fun get() = BriaGraph.collaborationController
}
