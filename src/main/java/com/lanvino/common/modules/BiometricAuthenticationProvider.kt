/*
 * Builds BiometricAuthentication from settings and system services. It uses an executor obtained
 * by calling the graph's single-thread executor factory once per instance, and looks up strings
 * through a BiometricAuthenticationCallback bound to BriaGraph.
 */
package com.lanvino.common.modules

import com.lanvino.common.authentication.BiometricAuthentication

internal object BiometricAuthenticationProvider : () -> BiometricAuthentication {
    override fun invoke(): BiometricAuthentication {
        return BiometricAuthentication(
            settings = BriaGraph.settings,
            systemServices = BriaGraph.systemServices,
            executor = BriaGraph.singleThreadScheduledAndLoggedExecutorFactory(),
            getString = BiometricAuthenticationCallback(BriaGraph)
        )
    }
}
