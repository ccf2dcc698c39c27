/*
 * Supplies the phone controller through JavaSupplier, reading BriaGraph.phoneCtrl each time get is
 * called.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.javashims.JavaSupplier

internal object BriaGraphPhoneControllerSupplier : JavaSupplier<PhoneController> {
  override fun get() = BriaGraph.phoneCtrl
}
