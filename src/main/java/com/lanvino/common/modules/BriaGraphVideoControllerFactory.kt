/*
 * Builds a VideoController from the graph's application, settings, accounts and network state
 * receiver, plus suppliers that read the license, collaboration and phone controllers from the
 * graph when called. The controller is passed to registerForShutdown with
 * BriaGraphVideoControllerShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.video.VideoController
import com.lanvino.common.javashims.JavaFunction1

internal object BriaGraphVideoControllerFactory : Function0<VideoController> {
  override fun invoke() = BriaGraph.registerForShutdown(
    VideoController(
      BriaGraph.application,
      BriaGraph.settings,
      BriaGraph.accounts,
      BriaGraph.networkStateReceiver,
      BriaGraphLicenseControllerSupplier,
      BriaGraphCollaborationControllerSupplier,
      JavaFunction1(BriaGraphCanUseVideoWithAccount(BriaGraph)),
      BriaGraphPhoneControllerSupplier
    ),
    BriaGraphVideoControllerShutdown
  )
}
