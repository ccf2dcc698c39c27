/*
 * Supplies the license controller through JavaSupplier, reading BriaGraph.licenseController on
 * each get and typing it as ILicenseCtrlActions.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.license.ILicenseCtrlActions
import com.lanvino.common.javashims.JavaSupplier

internal object BriaGraphLicenseControllerSupplier : JavaSupplier<ILicenseCtrlActions> {
  override fun get(): ILicenseCtrlActions = BriaGraph.licenseController
}
