/*
 * Builds the phone controller. The Genband flag picks GenbandPhoneController or PhoneController,
 * and both get the same graph members plus a video check wrapped in JavaFunction1. Whichever
 * controller is built is registered with one shared shutdown action.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.genband.GenbandPhoneController
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.javashims.JavaFunction1

/**
 * Factory for the phone controller; the Genband setting picks which controller class is built.
 */
internal object BriaGraphPhoneCtrlFactory : () -> PhoneController {
  /**
   * Inside with(BriaGraph), the bare names are graph members, so the device, audio and network
   * dependencies are read before either constructor runs.
   */
  override fun invoke(): PhoneController = with(BriaGraph) {
    // The setting is read once, when the factory runs, so later changes to it do not swap an
    // already built controller.
    when (settings.getBool(ESetting.FeatureGenband)) {
      // Both branches take the same arguments and differ only in the class and in the callback
      // object passed in.
      true -> GenbandPhoneController(application,
        settings,
        deviceFeatures,
        systemServices.audioManager,
        JavaFunction1(BriaGraphPhoneCtrlGenbandCanUseVideo(BriaGraph)),
        device,
        networkStateReceiver)
      // Both branches must fit the PhoneController return type and the single shutdown action, so
      // GenbandPhoneController has to be a PhoneController subtype.
      false -> PhoneController(application,
        settings,
        deviceFeatures,
        systemServices.audioManager,
        JavaFunction1(BriaGraphPhoneCtrlCanUseVideo(BriaGraph)),
        device,
        networkStateReceiver)
    }.registerForShutdown(BriaGraphPhoneCtrlShutdown)
  }
}
