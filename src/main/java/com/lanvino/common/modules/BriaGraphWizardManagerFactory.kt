/*
 * Builds a new WizardManager from the graph's application, settings, permission checker and
 * ainaAdapter on every invocation, with no shutdown registration.
 */
package com.lanvino.common.modules

import com.lanvino.common.wizard.WizardManager

internal object BriaGraphWizardManagerFactory : Function0<WizardManager> {
  override fun invoke() = WizardManager(
    BriaGraph.application,
    BriaGraph.settings,
    BriaGraph.permissionChecker,
    BriaGraph.ainaAdapter
  )
}
